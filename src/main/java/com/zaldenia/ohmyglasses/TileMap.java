/*
 * A record of seven ints for one map tile; set overwrites all seven in place, so the array created
 * by the constructor is reused.
 */
package com.zaldenia.ohmyglasses;

public class TileMap
{
    int[] Param=new int[7];

    
    public TileMap(int p1, int p2, int p3, int p4, int p5, int p6, int p7)
    {
        Param[0] = p1;
        Param[1] = p2;
        Param[2] = p3;
        Param[3] = p4;
        Param[4] = p5;
        Param[5] = p6;
        Param[6] = p7;
    }

    public void set(int p1, int p2, int p3, int p4, int p5, int p6, int p7){
        Param[0] = p1;
        Param[1] = p2;
        Param[2] = p3;
        Param[3] = p4;
        Param[4] = p5;
        Param[5] = p6;
        Param[6] = p7;
    }
}
