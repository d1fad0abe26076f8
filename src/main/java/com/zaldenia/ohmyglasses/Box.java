/*
 * Axis-aligned rectangle; collide reads X2 and Y2, so call update after changing position or size.
 */
package com.zaldenia.ohmyglasses;

public class Box {
	public float X=0,Y=0,W=0,H=0,X2=0,margin=0;
	float Y2=0;
	public void update() {X2=(X+W);Y2=(Y+H);}
	public boolean collide(Box B) {
		return (X2-W*margin>=B.X+W*margin)&&(X+W*margin<=B.X2-W*margin)&&(Y2-H*margin>=B.Y+H*margin)&&(Y+H*margin<=B.Y2-H*margin);
	}
}
