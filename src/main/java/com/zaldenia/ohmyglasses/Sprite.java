/*
 * A plain data holder for an on-screen object's position, velocity, size, style and state flags,
 * with no behavior; other code reads and writes the fields directly.
 */
package com.zaldenia.ohmyglasses;

public class Sprite {
    float X = 0;
    float Y = 0;
    float deltaX = 0;
    float deltaY = 0;
    boolean enabled = true;
    boolean locked = false;
    int cStatus = 0;
    float upperBound = 0;
    float cPosOnBounds = 0;
    float deltaOnBounds = 0;
    int W = 0;
    int H = 0;
    int Width = 0;
    int Height = 0;
    int style = 0;
    int extraParam = 0;
    boolean crusheable = false;
    int wakeUp = 0;
}
