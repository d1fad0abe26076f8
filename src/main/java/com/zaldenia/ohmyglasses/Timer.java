/*
 * A frame clock for animations. refresh adds elapsed time and, for each full interval, advances
 * cFrame, wrapping to 0 after frames and counting passes in aCicles. isTime tells whether the last
 * refresh advanced a frame. Holds stored per frame in especial stretch single frames. A positive
 * cicles limit disables the timer once that many passes are done, while 0 means no limit.
 */
package com.zaldenia.ohmyglasses;

public class Timer {
	private int		frames		= 0;
	private int		interval	= 0;
	private int		cFrame		= 0;
	private int		timer		= 0;
	private int		espCounter	= 0;
	private int		cicles		= -1;
	private int		aCicles		= 0;
	private boolean	istime		= false;
	boolean			enabled;
	int[]			especial;
	
	public Timer(int _frames, int _interval){
		interval = _interval;
		frames = _frames;
		enabled = true;
		especial = new int[_frames];
		cicles = 0;
		aCicles = 0;
	}
	
	public Timer(int _frames, int _interval, int _cicles){
		interval = _interval;
		frames = _frames;
		enabled = true;
		especial = new int[_frames];
		cicles = _cicles;
		aCicles = 0;
	}
	
	int getFrames(){
		return frames;
	}

	int getInterval(){
		return interval;
	}
	
	void refresh( int _ds ){
		istime = false;
		if(enabled){
			timer+=_ds;
			// interval must be positive or this loop never ends; a large _ds advances several
			// steps in one call.
			while (timer >= interval){
				timer-=interval;
				if(especial[cFrame] > 0 && espCounter < especial[cFrame] ){
					espCounter++;
				}else if (especial[cFrame] == -1){
					cFrame++;
					aCicles++;
					istime = true;
				}else{
					espCounter = 0;
					cFrame++;
					istime = true;
				}
				if(cFrame >= frames){
					aCicles++;	
					cFrame = 0;
				}
				if(cicles > 0 && aCicles >= cicles)
					enabled = false;
			}
		}
	}
	
	void setInterval( int _interval ){
		interval = _interval;
		timer = 0;
	}
	
	void setTime( int _frame, int _time ){
		if(_frame < especial.length && _frame >= 0 ){
			// Stored as time-1 extra intervals, so setTime(2, 3) keeps frame 2 showing for 3
			// intervals.
			especial[_frame] = _time-1;
		}
	}
	
	void reset(){
		cFrame = 0;
		timer = 0;
		aCicles = 0;
		istime = false;
	}
	
	int getCurrentFrame(){
		return cFrame;
	}
	
	boolean isTime(){
		return istime;
	}
	
	void setCicles( int _cicles ){
		cicles = _cicles;
		aCicles = 0;
	}
	
	void addFrame(){
		cFrame++;
		// Wraps at frames, as refresh does.
		if(cFrame >= frames){
			aCicles++;	
			cFrame = 0;
		}
	}
	
	void setFrames( int _frames ){
		frames = _frames;
		// The new array drops any holds set earlier by setTime.
		especial = new int[_frames];
		reset();
	}
	
}
