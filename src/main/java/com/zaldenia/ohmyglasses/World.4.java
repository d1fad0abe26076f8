package com.zaldenia.ohmyglasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

public class World extends SurfaceView implements Runnable, 
                                                    SurfaceHolder.Callback {

	byte gameState = 0;

	//Pointers
	private int                 scrWidth = 0;     //Screen dimensions
	private int                 scrHeight = 0;
	
	/**
	 * Slot size in pixels; background element sizes are multiples of it.
	 */
	private int                 iSlot = 0;

	private ArrayList<BackgroundElement> bgs = new ArrayList<BackgroundElement>();
	/**
	 * Gives smoke, roofs and pillars a different shape each time the background is built.
	 */
	private Random rand = new Random();
	
	/**
	 * Factor from virtual to screen coordinates.
	 */
	private float scrVar = 0;
	private int virtualWidth = 0;
	private int virtualHeight = 0;
		
	private Context context;
	private Bitmap background;
	private Rect bgDst;
	private Rect bgSrc;
	
	//Draws the current game state
	public void drawGame (Canvas c)
	{
		// Overlay states draw the playing scene first so the overlay lands on top; unknown states
		// draw nothing.
		switch (gameState)
		{
		
		//Init
		case 0:
	    	doDrawPlaying (c);
	    	doDrawStart (c);
	    	break;
	    	
	    //Playing
		case 1:
			doDrawPlaying (c);
			break;
			
		//Game over
		case 2:  
			doDrawPlaying (c);
			doDrawGameOver (c);
			break;
		
		//Player loses a life
		case 3:
			doDrawPlaying (c);
			doDrawPlayerLost (c);
			break;
				
		//Next stage
		case 4:
			doDrawPlaying (c);
			doDrawNextLevel (c);
			break;
			
		
		//Paused
		case 5:
			doDrawPaused (c);
			break;

		case 6:
			doDrawMenuStage (c);
			break;
			
		//Title screen
		case 7:
			doDrawMainMenu (c);
			break;
			
		//Logo
		case 8:
			doDrawLogo (c);
			break;
			
		//Erase
		case 9:
			doDrawErase (c);
			break;
			
		//Script
		case 10:
			doDrawPlaying (c);
			doDrawScript (c);
			
			break;
		
		case 11:
			doDrawPlaying (c);
			doDrawRewind (c);
			break;
			
		case 12:
			doDrawCinematic (c);
			break;
			
        case 13:
        	doDrawStageInfo (c);
        	break;
		}
    }


	private void prepareBackground (Bitmap destBg, int bg, int col, boolean clearAll)
	{
    	//Main bg
        Path path = new Path ();
        int color = col;
        Paint mainPaint = new Paint();
        bgDst = new Rect (0, 0, scrWidth, scrHeight);
        Bitmap b = background;
        // Everything is drawn into the background field's bitmap, which must be mutable for Canvas
        // to accept it.
        Canvas ca = new Canvas (b);
        
        // col carries no alpha byte; subtracting one alpha step makes it opaque, as mod does.
        mainPaint.setColor (color - 0x01000000);
        ca.drawRect(0, 0, ca.getWidth(), scrHeight, mainPaint);
        
        // clearAll skips the lower gradient and draws a frame at the end instead.
        if (clearAll == false)
        {
	        // Integer division happens before the float conversion: a height of 10 gives 2.0, not
	        // 2.5.
	        float heightF = background.getHeight() / 4;
	        
	        mainPaint.setShader (new LinearGradient(0, heightF, 0, background.getHeight(), color - 0x01000000, 0xffffffff, Shader.TileMode.MIRROR));
	        ca.drawRect(0, background.getHeight() / 4, background.getWidth(), background.getHeight(), mainPaint); 
	        
	        mainPaint.setShader (null);
        }
    
        //Draw shapes to the background bitmap
        bgs.clear ();

        // With bg == -1 nothing is loaded, so only the fill (and frame) remain.
        if (bg != -1)
        {
            droidFile.loadBackground ( bgs, bg, context );
	
	        //Scale each element's position to screen coordinates
	        for (int c = 1; c < bgs.size (); c++)
	        {
	            // Scaled values are written back into the element. bgs is cleared and reloaded on
	            // every call, so they are not scaled twice. Param[2] is flipped so larger values
	            // sit higher: 2 becomes Global.HEIGHT + 1 - 20.
	            bgs.get (c).Param [1] = (int) (bgs.get (c).Param [1] * 10.0f);
	            bgs.get (c).Param [2] = (int) (Global.HEIGHT + 1.0f - bgs.get (c).Param [2] * 10.0f);
	            float x = bgs.get (c).Param [1] * scrVar;
	            float y = bgs.get (c).Param [2] * scrVar;
	            // Param[5] and Param[6] are sizes in slots: 3 slots of 16 px give w = 48.
	            float w = iSlot * bgs.get(c).Param [5];
	            float h = iSlot * bgs.get(c).Param [6];
	            
	            RectF arc = new RectF (0, 0, 0, 0);
	            path.reset ();
	
	            // Param[3] picks the shape and Param[4] the blend op passed to mod; unknown shapes
	            // draw nothing.
	            switch (bgs.get(c).Param [3])
	            {
		            //Two-tone kite
	                case 0:
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {Color.WHITE, mod (0xf1bf35, color, bgs.get (c).Param[4]), mod (0xf1bf35, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	// Left half uses the gradient, right half a flat darker tone; both
	                	// triangles share the centre line.
	                	path.moveTo (x + (w / 2) , y);
	                	path.lineTo (x , y + h - (h / (float)5) );
	                	path.lineTo (x + (w / 2) , y + h);     
	                	path.lineTo (x + (w / 2) , y);
	
	                	ca.drawPath(path, mainPaint);
	
	                	mainPaint.setColor (mod (0xcfa535, color, bgs.get (c).Param[4]));
	                	mainPaint.setShader (null);
	
	                	path.reset ();
	                	path.moveTo (x + (w / 2) , y);
	                	path.lineTo (x + (w) , y + h - (h / (float)5) );
	                	path.lineTo (x + (w / 2) , y + h);     
	                	path.lineTo (x + (w / 2) , y);
	                	
	                	ca.drawPath(path, mainPaint);
	
	                break;
	
	                //Rounded hump
	                case 1:
	                	path.moveTo (x, y + h);
	                	path.quadTo (x + w / 2, y - h, x + w, y + h);
	                	path.lineTo (x, y + h);  
	    
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {Color.WHITE, mod (0x4a5a69, color, bgs.get (c).Param[4]), mod (0x4a5a69, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	ca.drawPath(path, mainPaint);
	                break;
	
	            	//Dome
	                case 2:
	                	// The arc uses w for both sides, so the cap is a half circle w/2 tall.
	                	// With forceMoveTo, the contour starts at the arc's right end, and the
	                	// fill closes from the bottom edge back there.
	                	arc.set (x, y, x + w, y + w);                                    
	
	                	path.moveTo (x + w, y + w);
	              
	                	path.arcTo (arc, 0, -180, true);
	                	path.lineTo (x , y  + h);                
	                	path.lineTo (x + w, y  + h); 
	
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {Color.WHITE, mod (0x66d334, color, bgs.get (c).Param[4]), mod (0x66d334, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	ca.drawPath(path, mainPaint);
	
	                break;
	
	                //Column with rounded cap
	                case 3:
	                	mainPaint.setShader (new LinearGradient(x, y, x, y + h, new int[] {mod (0xd59f40, color, bgs.get (c).Param[4]), mod (0xd59f40, color, bgs.get (c).Param[4]), mod (0x77571f, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	// Body is inset iSlot/4 per side; the one-slot rounded cap is drawn after
	                	// it so it covers the top.
	                	ca.drawRect(x + iSlot / 4, y, x + w - iSlot / 4, y + h, mainPaint);
	                	mainPaint.setShader (new LinearGradient(x, y, x, y + iSlot, new int[] {mod (0xa0ff60, color, bgs.get (c).Param[4]), mod (0x43c221, color, bgs.get (c).Param[4]), mod (0x43c221, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	ca.drawRoundRect (new RectF (x, y, x + w, y + iSlot), iSlot/4, iSlot/4, mainPaint);
	                break;
	
	                //Cloud with highlight
	                case 4:
	                	// The cloud is sized from w alone, 3w wide by 2w tall; h is not used.
	                	float aux = w * 2;
                        float aux2 = w * 3;
                        
                        mainPaint.setColor (mod (0xc8eaf1, color, bgs.get (c).Param[4]));
                        path.moveTo (x,y + aux);
                        path.cubicTo(x, y + aux / 2, (x + (aux2 / 12 * 3)), y + (aux / 2), (x + (aux2 / 12 * 3)), y + aux / 4 * 3);
                        path.cubicTo (x + (aux2 / 12 * 3), y, x + (aux2 / 3 * 2), y, x + (aux2 / 3 * 2),  y + aux / 2);
                        path.cubicTo (x + (aux2 / 3 * 2), y + aux / 4, x + aux2, y + aux / 4, x + aux2, y + aux);
                        path.lineTo (x + 0, y + aux);   
                        ca.drawPath (path, mainPaint);
                        path.reset ();
                        
                        //Highlights
                        mainPaint.setShader (new LinearGradient(x, y + iSlot / 2, x, y + aux, new int[] {mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xc8eaf1, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	// Highlight repeats the outline inset by 2 px.
	                	path.moveTo (x + 2, y + aux - 2);
	                	path.cubicTo(x + 2, y + (aux / 2), (x + (aux2 / 12 * 3)), y + (aux / 2), (x + (aux2 / 12 * 3)), y + aux / 4 * 3 + 2);
	                	path.cubicTo (x + (aux2 / 12 * 3), y, x + (aux2 / 3 * 2), y + 2, x + (aux2 / 3 * 2),  y + aux / 2 + 2);
	                	path.cubicTo (x + (aux2 / 3 * 2), y + aux / 4, x + aux2, y + aux / 4, x + aux2 - 2, y + aux - 2);
	                	path.lineTo (x + 2, y + aux - 2);
	                	ca.drawPath (path, mainPaint);
	                    
	                break;
	                
	                //Plain dome
	                case 5:
	                	mainPaint.setColor (mod (0xffffff, color, bgs.get (c).Param[4]));
	                	arc.set (x, y, x + w, y + w);                                    
		
		                path.moveTo (x + w, y + w);
		              
		                path.arcTo (arc, 0, -180, true);
		                path.lineTo (x , y  + h);                
		                path.lineTo (x + w, y  + h); 

		                ca.drawPath (path, mainPaint);
		                path.reset();
	                	break;
	                
	                //Smoke
	                case 6:
	                	mainPaint.setColor (mod (0x205f18, color, bgs.get (c).Param[4]));
	                	// Param[5] counts puffs, spaced 3 slots apart. w * 3 in the base spans all
	                	// of them.
	                	for (int s = 0; s < bgs.get (c).Param[5]; s++)
		                {
		                    int tmpx = (int) x + (s * iSlot * 3);
		                    // rnd is 0 to 3 eighths of a slot, so each call gives a different
		                    // outline.
		                    int rnd = ( ( iSlot / 8) * rand.nextInt ( 4 ) );
		                    
		                    path.reset ();
		                    path.moveTo  (tmpx + (int) (iSlot * 1.5), y + rnd);
		                    path.quadTo  (tmpx - iSlot + rnd, y + iSlot * 2, tmpx + (int) (iSlot * 1.5), y + iSlot - iSlot / 5);
		                    path.quadTo  (tmpx - iSlot * 2, y + iSlot * 3, tmpx + (int) (iSlot * 1.5), y + iSlot * 2);
		                    path.lineTo  (tmpx + (int) (iSlot * 1.5), y + iSlot * 2);
		                    path.quadTo  (tmpx + iSlot * 5, y + iSlot * 3, tmpx + (int) (iSlot * 1.5), y + iSlot - iSlot / 5);
		                    path.quadTo  (tmpx + iSlot * 4 - rnd, y + iSlot * 2, tmpx + (int) (iSlot * 1.5), y + rnd);
		                	
		                	ca.drawPath (path, mainPaint);
		                }
	                	
	                	//Base below the puffs
	                	if (h > 1)
	                		ca.drawRect (x, y + (iSlot * 2), x + (w * 3), y + ((h - 1) * 2), mainPaint);
	                break;
	                
	                //Block with curved top
	                case 7:
	                	mainPaint.setShader (new LinearGradient(x, y, x, y + h, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	// The curve's peak sits at a random eighth of w, 1 to 7, so each call
	                	// gives a different roof.
	                	int roof = (int)((w / (float)8 * ( rand.nextInt ( 7 ) + 1 )));
	                	 
	                	path.moveTo (x, y + iSlot / 2);
	                	path.quadTo (x + roof, y - iSlot / 2, x + w, y + iSlot / 2);
	                	path.lineTo (x + w, y + h);
	                	path.lineTo (x, y + h);
	                	path.lineTo (x, y + iSlot / 2);
	                	                
	                	ca.drawPath(path, mainPaint);
	                break;
	
	                //Spike
	                case 8:
	                	mainPaint.setShader (new LinearGradient(x, y, x + iSlot, y + h, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                    
	                	// Spike width is always the middle half of one slot, whatever w is.
	                	path.moveTo (x + (iSlot / 4), y + h);
	                	path.quadTo (x + (iSlot / 2), y - iSlot, x + ((iSlot / 4) * 3), y + h);
	                	path.lineTo (x + (iSlot / 4), y + h);
	                	                
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Hanging spike
	                case 9:
	                	mainPaint.setShader (new LinearGradient(x, y + h, x + w, y, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                       
	                	path.moveTo (x + (iSlot / 4), y);
	                	path.quadTo (x + (iSlot / 2), y + h + iSlot, x + ((iSlot / 4) * 3), y);
	                	path.lineTo (x + (iSlot / 4), y);
	                	                
	                	ca.drawPath(path, mainPaint);
	                	
	                	if (h > 1)	
	                		ca.drawRect (x, y - 3 * iSlot - iSlot / 4, x + w, y - 3 * (h - 1) + iSlot / 4, mainPaint);
	                	
	                break;
	                
	                //Dome
	                case 0x0A:
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xe8c422, color, bgs.get (c).Param[4]), mod (0xe8c422, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	arc.set (x, y, x + w, y + w);                                    
	
	                	path.moveTo (x + w, y + w);
	              
	                	path.arcTo (arc, 0, -180, true);
	                	path.lineTo (x , y  + h);                
	                	path.lineTo (x + w, y  + h);                    
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Dome
	                case 0x0B:
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y + h, new int[] {mod (0xffffff, color, bgs.get (c).Param[4]), mod (0xca3b03, color, bgs.get (c).Param[4]), mod (0xca3b03, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	arc.set (x, y, x + w, y + w);                                    
	
	                	path.moveTo (x + w, y + w);
	              
	                	path.arcTo (arc, 0, -180, true);
	                	path.lineTo (x , y  + h);                
	                	path.lineTo (x + w, y  + h);                    
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Curved pillar
	                case 0x0C:
	                	mainPaint.setShader (new LinearGradient(x, y, x + w, y, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR));
	                	                       
	                    // Offset is 0, 1 or 2 eighths of a slot; the pillar spans 2w by 3h.
	                    int roof2 = (iSlot / 8) * ( rand.nextInt ( 3 ) );
	                	path.moveTo  (x, y);
	                	path.quadTo  (x + w - roof2, y + h * 3 / 2, x, y + h * 3);
	                	path.lineTo(x + w * 2, y + h * 3);
	                	path.quadTo  (x + w + roof2, y + h * 3 / 2, x + w * 2, y);
	                	path.lineTo  (x, y);	                   
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Block with curved bottom
	                case 0x0D:
	                	// Gradient runs from y - h to y.
	                	mainPaint.setShader (new LinearGradient(x, y - h, x, y, new int[] {mod (0x746548, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4]), mod (0x665638, color, bgs.get (c).Param[4])}, null, Shader.TileMode.MIRROR)); 
	                	               	 
	                	int roof3 = (int)((w / (float)8 * ( rand.nextInt ( 7 ) + 1 )));
	                	 
	                	path.moveTo (x, y + h - iSlot / 2);
	                	path.quadTo (x + roof3, y + h + iSlot / 2, x + w, y + h - iSlot / 2);
	                	path.lineTo (x + w, y);
	                	path.lineTo (x, y);
	                	path.lineTo (x, y + h - iSlot / 2);
	                	                
	                	ca.drawPath(path, mainPaint);
	                break;
	                
	                //Trunk with rounded crown
	                case 0x0E:
	                	mainPaint.setColor (mod (0x916421, color, bgs.get (c).Param[4]));
	                	// Trunk fills the middle half of w; the crown is the top half of h.
	                	ca.drawRect (x + w / 4, y, x + (w / 4) * 3, y + h, mainPaint);
	                	
	                	mainPaint.setColor (mod (0xff66d334, color, bgs.get (c).Param[4]));
	                	ca.drawRoundRect (new RectF (x, y, x + w, y + h / 2), h / 2, h / 2, mainPaint);
	                	
	                	mainPaint.setColor (mod (0xff4fa81a, color, bgs.get (c).Param[4]));
	                	// Second crown is inset iSlot/4 and drawn over the first for shading.
	                	ca.drawRoundRect (new RectF (x + iSlot / 4, y + iSlot / 4, x + w, y + h / 2), h / 2, h / 2, mainPaint);
	                break;
	            }
	
	            // A leftover shader would override the next element's setColor, so it is cleared
	            // after every shape.
	            mainPaint.setShader (null);
	        }
        }
        
        //Draw border if needed
        if (clearAll == true)
        {
        	drawFrame (ca, 0, 0, virtualWidth, virtualHeight, 0, false, false); 
        }
	
        // Elements are not kept between calls; bgs is empty outside this method.
        bgs.clear();
	}
	
	//Blends src towards col by op/8 per channel; op outside 1..7 leaves src unchanged
	private int mod (int src, int col, int op)
	{
	    if (op < 1 || op > 7)
	      return ( src - 0x01000000);
	 
	    // Strips the alpha byte. An 0xFF alpha shifts to -1, so this adds 0x01000000 and wraps to
	    // 0x00RRGGBB.
	    int tmp = src - ((src >> 24) * 0x01000000);
	    	
	    int sr = (int) (tmp / 65536);
	    tmp = tmp - (sr * 65536);
	
	    int sg = (int) (tmp / 256);
	    int sb = tmp - (sg * 256);
	
	    
	    // col must be 0x00RRGGBB; with an alpha byte it is negative and the red channel comes out
	    // wrong.
	    tmp = col;
	    int cr = (int) (tmp / 65536);
	    tmp = tmp - (cr * 65536);
	   
	    int cg = (int) (tmp / 256);
	    int cb = tmp - (cg * 256);
	
	    // Each channel moves (s - c) / 8 * op toward col, divided before multiplying. Subtracting
	    // 0x01000000 sets alpha to 0xFF. Example: src 0xf1bf35, col 0, op 4 gives red 241 - 30*4 =
	    // 121, green 191 - 23*4 = 99, blue 53 - 6*4 = 29, so 0xFF79631D.
	    return ( (sr - (((sr - cr)/ 8) * op)) * 0x010000 - 0x01000000) + ((sg - (((sg - cg) / 8) * op)) * 0x0100) + sb - (((sb - cb) / 8) * op);
	}
	
    private void drawBackground (int scrollX)
    {
        // Clamped so the scrWidth-wide window starts no further than scrWidth; negative values
        // pass through.
        if (scrollX >= scrWidth)
        {
        	scrollX = scrWidth;
        }
        
        // bgSrc must already exist; this only moves it.
        bgSrc.set (scrollX, 0, scrollX + scrWidth, scrHeight);
    }
}
