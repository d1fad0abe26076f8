/*
 * Holds a destination level and position. Visible is true only when the flag is 0. When rand is
 * nonzero, X adds a fresh random offset from 0 to rand-1 on every call.
 */
package com.zaldenia.ohmyglasses;

import java.util.Random;

public class Portal {
	private int toLevel, toPosX, toPosY, visible;
	private int rand;

	public Portal(int _toLevel, int _toPosX, int _toPosY, int _visible, int _rand){
		toLevel = _toLevel;
		toPosX = _toPosX;
		toPosY = _toPosY;
		visible = _visible;
		rand = _rand;
	}
	
	public int Level(){
		return toLevel;
	}
	
	public boolean Visible(){
		return visible == 0;
	}
	
	public int X(){
		int offset = 0;
		if(rand != 0)
			offset = new Random().nextInt(rand);
		return toPosX + offset;
	}
	
	public int Y(){
		return toPosY;
	}
	
}
