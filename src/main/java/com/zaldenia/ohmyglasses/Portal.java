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
		// A stored value of 0 means visible.
		return visible == 0;
	}
	
	public int X(){
		int aux = 0;
		if(rand != 0)
			aux = new Random().nextInt(rand);
		return toPosX + aux;
	}
	
	public int Y(){
		return toPosY;
	}
	
}
