/*
 * Offers a draw method that leaves the given canvas untouched.
 */
package com.zaldenia.ohmyglasses;

import android.graphics.Canvas;

public class Entity_Animation
{
	public void draw(Canvas canvas, int cw, int ch) {}
}
