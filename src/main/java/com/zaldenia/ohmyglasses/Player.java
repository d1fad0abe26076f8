/*
 * Models the player's vertical movement as a small state machine that update advances once per
 * frame: State 0 is on the ground, 1 is rising, 3 is falling, and 4 is set after a dizzy fall
 * drops far enough. jump and forceJump start a rise, using jumpPower as a budget of frames; update
 * spends that budget and then switches to falling, while fall or forcedFall cut the rise short. Y
 * grows downward, so rising subtracts from Y. Ordinary jumps spend energy, which addEnergy or
 * setEnergy refill.
 */
package com.zaldenia.ohmyglasses;

import java.util.ArrayList;

public class Player {
	
	private float	deltaY		= 0;
	private byte	State		= 0;
	private int 	scrHeight	= 0;
	private int		energy		= 0;
	boolean			isDizzy		= false;
	boolean			idle		= false;
	private int 	standOver	= -1;
	private float	speed		= 0;
	private float 	lspeed		= 0;
	int				cliff		= 0;
	private int		jumpsLeft	= 0;
	private float	jumpPower	= 0;
	float 			X			= 0;
	float 			Y			= 0;
	private float	minJump		= 0;
	private boolean	jumpForced	= false;
	float			oX1			= 0;
	float			oX2			= 0;
	float			oY1			= 0;
	float			oY2			= 0;

	/**
	 * Only screenHeight is kept; setPos uses it to count y up from the bottom of the screen.
	 */
	public Player(float gr, int screenHeight){
		scrHeight = screenHeight;	
	}
	
	public void reload(int x, int y){
		Y = y;
		X = x;
		jumpPower = 0;
		deltaY = 0;
		State = 0;
		isDizzy = false;
		energy = 10;
		cliff = 0;
		standOver = -1;
		jumpForced = false;
	}
	
	/**
	 * Grid cells are 10 units, so with a screen height of 480, setPos(2, 3) gives X 20 and Y 450.
	 */
	public void setPos( int x, int y ){
		X = x*10;
		Y = scrHeight-y*10;		
	}
	
	public void setAbsPos( int x, int y ){
		X = x*10;
		Y = y*10;		
	}
	
	public void update(float cameraPos){
        // Keeps the two previous positions for the trail: oX1 is X shifted 6 left, and oX2 the
        // previous oX1 shifted 6 more.
        oX2 = oX1 - 6;
        oY2 = oY1;
        oX1 = X - 6;
        oY1 = Y;
        
		switch(State){
		case 0:
			// Standing on the ground refills the three jumps on every frame.
			jumpsLeft = 3;
			deltaY = 0;	
			break;
		case 1:
			deltaY = -2.3f;
			Y+=deltaY;
			// jumpPower counts the rising frames still left, and minJump counts the frames already
			// risen, which fall reads.
			jumpPower--;
			minJump++;
			if(jumpPower <=0 ){
				jumpForced = false;
				State = 3;
				// A tiny positive deltaY makes isPlayerFalling true at once, instead of the player
				// looking like it is running.
				deltaY = 0.000001f;
			}
			break;
		case 3:
            Y+=deltaY;
            // Gravity adds 0.192 per frame; starting near 0, the speed stops growing at about 3.65
            // after 19 frames.
            if(deltaY < 3.5f) deltaY+=0.192f;
            
            // cliff is set to 1 below and becomes 2 on the next update, so the value 1 lasts for
            // one frame.
            if(cliff == 1) cliff = 2;
            
            if(Y >Global.HEIGHT )
            	isDizzy = true;

            if(isDizzy){
                if(Y > Global.HEIGHT - cameraPos && cliff == 0) cliff = 1;

                if(Y > Global.HEIGHT*2.0f - cameraPos) State = 4;
            }
			break;			
		}
	}
	
	/**
	 * Returns -1 when out of energy with jumps still left, 1 when a jump starts, and 0 otherwise.
	 * jumpPower is jumpsLeft*10, so the three jumps rise for 30, 20 and 10 frames; at 2.3 per
	 * frame the first climbs 69, the value maxJump returns.
	 */
	public int jump( boolean keepEnergy ){
		if(energy <= 0 && !isDizzy && jumpsLeft > 0) return -1;
		if(isPlayerJumping()) return 0;
		idle = false;
		standOver = -1;
		if(speed != 3.0f) speed = 1.5f;
		if(isDizzy || cliff != 0) return 0;
		if(jumpsLeft > 0){
			jumpPower = (jumpsLeft*10);
			
			State = 1;
			if(!keepEnergy) energy--;
			jumpsLeft--;
			minJump = 0;
			return 1;
		}
		return 0;
	}
	
	public int maxJump(){
		return 69;
	}
	
	public int getEnergy(){
		return energy;
	}
	
	public int getJumpsLeft(){
		return jumpsLeft;
	}
	
	public void setEnergy(int _energy){
		energy = _energy;
	}
	
	public void addEnergy(int _energy){
		energy += _energy;
		// Any value above 15 becomes 16: 15 stays 15, while 14 plus 6 gives 16.
		if(energy > 15) energy = 16;
	}
	
	public void forceJump( int force ){
		if(force >= 0){
			// The rise length grows with force and with the current fall speed: force 2 while
			// running gives 9.6 frames, and at deltaY 3.5 it gives 14.7 + 9.6 = 24.3.
			jumpPower = deltaY*2.1f*force + force*0.16f*10*3;
		}else{
			jumpPower = 15;
		}
		jumpForced = true;
		State = 1;
		jumpsLeft = 2;
	}
	
	public void fall(){
		if(jumpForced)
			return;
		// A fall that starts with all three jumps unspent leaves only one.
		if(jumpsLeft == 3) jumpsLeft=1;
		idle = false;
		if(State!= 3){
			// Releasing early still gives at least 8 rising frames; after 3 frames have risen, 5
			// more remain.
			if(minJump < 8 && State == 1 ){
				jumpPower = 8-minJump;
			}
			else{
				State = 3;
				jumpPower = 0;
			}
			deltaY = 0.00001f;
		}
	}
	
	public void forcedFall(){
		idle = false;
		State = 3;
		jumpPower = 0;
		deltaY = 0.00001f;
	}
	
	public void crash(){
		isDizzy = true;
		speed = 0;
	}
	
	public void run(){
		deltaY = 0;
		State = 0;
		standOver = -1;
	}
	
	public void setIdle(){
		idle = isPlayerRunning();
	}
	
	public byte getState(){
		return State;
	}

	public int getDeltaY(){
		return (int)deltaY;
	}
	
	public boolean dizzy(){
		return isDizzy;
	}	

	public float getPosX(){
		return X;
	}

	public float getPosY(){
		return Y;
	}
	
	/**
	 * Holds five values in order: energy, jumps left, jump power and Y (both truncated to ints),
	 * then cliff.
	 */
	public ArrayList<Integer> getDataForBundle(){
    	ArrayList<Integer> data = new ArrayList<Integer>();
    	
    	data.add( energy );
    	data.add( jumpsLeft );
    	data.add( (int) jumpPower );
    	data.add( (int) Y );
    	data.add( cliff );
    	
    	return data;
    }
	
	
	void setData( float _deltaY, byte _State, float _X, boolean _isDizzy, int _energy, int _jumpQuant , int _jumpPower, float _Y, int _cliff ){
		deltaY = _deltaY;
		State = _State;
		X = _X;
		isDizzy = _isDizzy;
		energy = _energy;
		jumpsLeft = _jumpQuant;
		jumpPower = _jumpPower;
		Y = _Y;
		cliff = _cliff;
	}
	
	void setStandOver(int _standOver){
		standOver = _standOver;
	}
	
	int getStandOver(){
		return standOver;
	}
	
	float getSpeed(){
		return speed;
	}
	
	float getLastSpeed(){
		return lspeed;
	}
	
	void setSpeed( float _speed ){
		// Only one earlier speed is remembered, and setLastSpeed restores it.
		lspeed = speed;
		speed = _speed;
	}
	
	void setLastSpeed(){
		speed = lspeed;
	}
	
	boolean isPlayerRunning(){
		return deltaY == 0 && State == 0;
	}
	
	boolean isPlayerJumping(){
		return deltaY < 0 || State == 1;
	}
	
	boolean isPlayerFalling(){
		return !isPlayerRunning() && deltaY > 0; 
	}

}
