/*
 * A serializable record of six ints; the array constructor copies the first six entries of p, so a
 * shorter array throws.
 */
package com.zaldenia.ohmyglasses;

import java.io.Serializable;

public class StageInfo implements Serializable{
    
	private static final long serialVersionUID = 1L;
	int[] Param = new int[6];
    
    
    public StageInfo(int p1, int p2, int p3, int p4, int p5, int p6){
    	Param[0] = p1;
    	Param[1] = p2;
    	Param[2] = p3;
    	Param[3] = p4;
    	Param[4] = p5;
    	Param[5] = p6; 
    }
    
    public StageInfo(int[] p){
        for(int i=0;i<Param.length;i++)
            Param[i] = p[i];
    }
}
