package com.zaldenia.ohmyglasses;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class World  extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    private Bitmap bmpShadow, bmpGlasses, bmpBoss;
    /**
     * Every slot of these pools must hold a Sprite, because the drawing loops read enabled on each
     * entry without a null check.
     */
    private Sprite []tBlock = new Sprite[16];
    private Sprite []tEnemy = new Sprite[12];
    private Sprite []tPlatform = new Sprite[8];
    private Sprite []tCollect = new Sprite[16];
    private Sprite []tFloor = new Sprite[8];
    private Sprite []tMisc = new Sprite[10];
    private Sprite []tAnim = new Sprite[8];
    byte gameState = 0;
    private float cameraPos = 0;
    private int scrHeight = 0, iSlot = 0;
    private Paint paint  = new Paint();
    private int bonus = 0, points = 0, lifes = 0, cLevel = 0, cDeco = 0, starsCount = 0;
    /**
     * tm_monster animates flames, crows, fireballs and the boss; tm_Platform animates rats, worms
     * and moving platforms.
     */
    private Timer tm_monster = new Timer(3,72);
    private Timer tm_Platform = new Timer(2,100);
    private ArrayList<StageInfo> stages = new ArrayList<>();
    private float scrVar = 0;
    private int virtualWidth = 0;
    private Rect elSrc = new Rect();
    private Rect elDst = new Rect();
    private Player player;
    private Map mapa;
    private Bitmap background, bmpFlr, bmpAlphaFlr, bmpSign, bmpBlocks, bmpSpring, 
            bmpPlatform, bmpBlueCrow, bmpRedCrow, bmpRat, bmpSpikes, bmpFireball, bmpFlame,
            bmpWorm, bmpPiranha, bmpToad, bmpMisc; 
    private Rect bgDst;
    private Rect bgSrc;
    /**
     * Static, so shared by all instances; drawPlayer receives true only when it is 1.
     */
    public static int helmet = 0;
    
    /**
     * Draws one frame in layers: background, decorations, collectables, floors, player, blocks,
     * enemies, platforms, effects, then the HUD. Later layers cover earlier ones, so blocks paint
     * over the player, and reordering changes what overlaps. Positions are world units scaled by
     * scrVar, with cameraPos added to Y; the block loops step 10 units per iSlot-pixel tile.
     */
    private void doDrawPlaying(Canvas canvas) {
        drawBackground(mapa.getCurrentPos());
        canvas.drawBitmap(background, bgSrc, bgDst, null);
        for(int i = 0;i < this.tMisc.length;i++) {
            // Skips sprites whose span Y..Y+H, shifted by cameraPos, lies wholly above 0 or at or
            // below scrHeight.
            if((tMisc[i].enabled) && (tMisc[i].Y + cameraPos < scrHeight) && (tMisc[i].Y + tMisc[i].H + cameraPos > 0))
                switch (tMisc[i].style) {
                    case 0:
                        // sign with its symbol
                        canvas.drawBitmap(bmpSign, tMisc[i].X * scrVar, (tMisc[i].Y + cameraPos + 1) * scrVar + iSlot / 10, null);
                        // The last argument is true when the player is to the right of the sign.
                        this.drawSymbol(canvas, tMisc[i].extraParam, (int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + iSlot / 10,player.X > tMisc[i].X);
                        break;
                    case 1:
                        break;
                    case 2:
                        // top part, then a part stretched by extraParam slots
                        elSrc.set(0, 0, 3 * iSlot, 4 * iSlot);
                        // All four offsets are 1, the same one-unit downward shift the other
                        // decorations use.
                        int p1=1;
                        int p2=p1;
                        int p3=p1;
                        int p4=p1;
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + p1) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + p2) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        // The lower piece spans extraParam slots below the top part; extraParam 0
                        // gives a zero-height target, so only the top part shows.
                        elSrc.set(0, 4 * iSlot, 3 * iSlot, 5 * iSlot);
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + p3) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + p4) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10 + tMisc[i].extraParam * iSlot);
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        break;
                    case 3:
                        elSrc.set(3 * iSlot, 0, 5 * iSlot, 4 * iSlot);
                        int sy=1;
                        int sy2=sy;
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + sy) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + sy2) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        break;
                    case 4:
                        // row of slots: left end, middle pieces, right end
                        for (int k = 0 ;k < tMisc[i].Width ;k++) {
                            // Width 1 draws only the left end, and width 2 only both ends with no
                            // middle piece.
                            if(k == 0) elSrc.set(0, 5 * iSlot, iSlot, 6 * iSlot);
                            else if(k == tMisc[i].Width-1) elSrc.set(2 * iSlot, 5 * iSlot, 3 * iSlot, 6 * iSlot);
                            else elSrc.set(iSlot, 5 * iSlot, 2 * iSlot, 6 * iSlot);
                            int next=k+1;
                            elDst.set((int) (tMisc[i].X * scrVar) + iSlot*k, (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + iSlot*next, (int) ((tMisc[i].Y + cameraPos + 1) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                            canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        }
                        break;
                    case 5:
                        elSrc.set(3 * iSlot, 4 * iSlot, 5 * iSlot, 6 * iSlot);
                        int sx=1;
                        int sx2=sx;
                        elDst.set((int) (tMisc[i].X * scrVar), (int) ((tMisc[i].Y + cameraPos + sx) * scrVar) + iSlot / 10, (int) (tMisc[i].X * scrVar) + tMisc[i].Width * iSlot, (int) ((tMisc[i].Y + cameraPos + sx2) * scrVar) + tMisc[i].Height * iSlot + iSlot / 10);
                        canvas.drawBitmap(bmpMisc, elSrc, elDst, null);
                        break;
                    case 6:
                        // shadow
                        canvas.drawBitmap(bmpShadow, tMisc[i].X * scrVar, (tMisc[i].Y + cameraPos + 1) * scrVar, null);
                        break;
                    case 7:
                        // glasses
                        canvas.drawBitmap(bmpGlasses, tMisc[i].X * scrVar, (tMisc[i].Y + cameraPos + 1) * scrVar, null);
                        break;

                }
        }

        for(int i = 0;i < this.tCollect.length;i++) {
            if((tCollect[i].enabled) && (tCollect[i].Y + cameraPos < scrHeight) && (tCollect[i].Y + tCollect[i].H + cameraPos > 0)) {
                if(tCollect[i].style == 0) {
                    // Frame 9 when extraParam is 1, frame 0 otherwise.
                    if (tCollect[i].extraParam == 1)
                        drawCollectable(canvas, 9, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                    else
                        drawCollectable(canvas, 0, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                } else if(tCollect[i].style == 4) {
                    // life item
                    if(tCollect[i].extraParam == 0) {
                        // Drawn only while extraParam is 0; any other value hides it.
                        drawCollectable(canvas, tCollect[i].style, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                    }
                } else if(tCollect[i].style == 11) {
                    // life item with X3 label
                    drawCollectable(canvas, 4, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                    drawString(canvas,"X3", (int) (tCollect[i].X * scrVar + iSlot * 2),(int) ((tCollect[i].Y + cameraPos) * scrVar + iSlot * 2), 5, 1);
                } else if((tCollect[i].style != 5) && (tCollect[i].style != 6) && (tCollect[i].style != 1)) {
                    // The || short-circuits, so Global.portal is indexed only for style 2, and
                    // then extraParam must be a valid portal index.
                    if((tCollect[i].style != 2) || (Global.portal[tCollect[i].extraParam].Visible()))
                        drawCollectable(canvas, tCollect[i].style, (int) (tCollect[i].X * scrVar), (int) ((tCollect[i].Y + cameraPos) * scrVar));
                }
            }
        }
        
        for(int i = 0; i < this.tFloor.length;i++) {
            // Style 6 floors are never drawn.
            if ((tFloor[i].enabled) && (tFloor[i].style != 6)) {
                int k =0;
                // Floor tiles are 20 units square (two slots). The loops stop at the first row
                // below Global.HEIGHT or column past x 320, and tiles whose far edge is still
                // before 0 are skipped. With X = -30, column 0 ends at -10 and is skipped; column
                // 1 ends at 10 and is drawn.
                for (int m = 0; (m < tFloor[i].Height) && !(tFloor[i].Y + cameraPos + 1 + m * 2 * 10 > Global.HEIGHT); m++) {
                    if(tFloor[i].Y + cameraPos + 1 + (m + 1) * 2 * 10 >= 0) {
                        int l =0;
                        while( (l < tFloor[i].Width) && !(tFloor[i].X + l * 20 > 320)) {
                            if (tFloor[i].X + (l + 1) * 20 >= 0) {
                                // Style 4 reads the same layout two slots lower in the sheet; with
                                // iSlot 24 its top row comes from source y 48–96 instead of 0–48.
                                int m1= tFloor[i].style == 4 ? (2 * iSlot) : 0;
                                // Column 0 takes the left cap, the last column the right cap, and
                                // others the middle; a width of 1 shows only the left cap.
                                if(l == 0) elSrc.set(0, k * iSlot + m1, 2 * iSlot, (2 + k) * iSlot + m1);
                                else if(l == tFloor[i].Width - 1) elSrc.set(4 * iSlot, k * iSlot + m1, 6 * iSlot, (2 + k) * iSlot + m1);
                                else elSrc.set(2 * iSlot, k * iSlot + m1, 4 * iSlot, (2 + k) * iSlot + m1);
                                elDst.set((int) (tFloor[i].X * scrVar + iSlot * 2 * l), (int) ((tFloor[i].Y + cameraPos + 1) * scrVar + iSlot * 2 * m), (int) (tFloor[i].X * scrVar + iSlot * 2 * l + iSlot * 2), (int) ((tFloor[i].Y + cameraPos + 1) * scrVar + iSlot * 2 * (m + 1)));
                                // styles 2 and 4 use the alpha floor bitmap
                                if((tFloor[i].style == 2) || (tFloor[i].style == 4))
                                    canvas.drawBitmap(bmpAlphaFlr, elSrc, elDst, null);
                                else
                                    canvas.drawBitmap(bmpFlr, elSrc, elDst, null);
                            }
                            l++;
                        }
                    }
                    // Set after every row, even rows skipped off-screen, so only row 0 uses the
                    // top-edge tiles (source rows 0–2 slots) and every later row repeats the body
                    // tiles (rows 2–4 slots).
                    k = 2;
                }
            }
        }

        // At speed 3 two copies with alpha 0x50 are drawn at (oX2, oY2) and then (oX1, oY1),
        // beneath the opaque player. The paint is set back to opaque afterwards.
        if(player.getSpeed() == 3) {
            paint.setColor(0x50000000);
            drawPlayer(canvas,(int) (player.oX2 * scrVar), (int) ((player.oY2 + cameraPos + 1) * scrVar), player.getState(), helmet == 1, paint);
            drawPlayer(canvas,(int) (player.oX1 * scrVar), (int) ((player.oY1 + cameraPos + 1) * scrVar), player.getState(), helmet == 1, paint);
            paint.setColor(0xFF000000);
        }
        drawPlayer(canvas,(int) (player.X * scrVar), (int) ((player.Y + cameraPos + 1) * scrVar), player.getState(), helmet == 1, null);
  
        // Set once for all blocks, so every block tile in the frame uses column cDeco of
        // bmpBlocks.
        elSrc.set(iSlot * cDeco, 0, (cDeco + 1) * iSlot, iSlot);
        for(int i = 0; i < this.tBlock.length;i++) {
            if(tBlock[i].enabled) {
                for (int m = 0; (m < tBlock[i].Height) && !(tBlock[i].Y + cameraPos + 1 + m * 10 > Global.HEIGHT); m++) {
                    if(tBlock[i].Y + cameraPos + 1 + (m + 1) * (10) >= 0) {
                        for (int k = 0; (k < tBlock[i].Width) && !(tBlock[i].X + k * 10 > 320); k++) {
                            if (tBlock[i].X + (k + 1) * 10 >= 0) {
                                // Reset for every tile because the previous tile may have left the
                                // shared paint translucent.
                                paint.setColor(0xFF000000);
                                if (tBlock[i].locked) {
                                    // Locked blocks turn translucent when the player is near. The
                                    // reach ahead is (int)(speed*3)*30 units, so 90 at speed 1 and
                                    // 270 at speed 3, while the reach behind and the vertical
                                    // reach stay 90.
                                    if ((player.X + ((int) (player.getSpeed() * 3)) * 30 >= tBlock[i].X) && (player.X - 90 <= (tBlock[i].X + tBlock[i].W)) && (player.Y + 90 >= tBlock[i].Y) && (player.Y - 90 <= (tBlock[i].Y + tBlock[i].H))) {
                                        paint.setColor(0x50000000);
                                    }
                                }
                                elDst.set((int) (tBlock[i].X * scrVar + iSlot * k), (int) ((tBlock[i].Y + cameraPos + 1) * scrVar + iSlot * m), (int) (tBlock[i].X * scrVar + iSlot * (k + 1)), (int) ((tBlock[i].Y + cameraPos + 1) * scrVar + iSlot * (m + 1)));
                                canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
                            }
                        }
                    }
                }
            }
        }

        for(int i = 0; i < this.tEnemy.length;i++) {
            if((tEnemy[i].enabled) && (tEnemy[i].Y + cameraPos < scrHeight) && (tEnemy[i].Y + tEnemy[i].H + cameraPos > 0)) {
                // Each enemy sheet holds its frames side by side; a frame index from tm_monster or
                // tm_Platform times the frame width picks the source column. Styles with no case
                // draw nothing.
                switch(tEnemy[i].style) {
                    case 1:
                       // flame
                       elSrc.set(iSlot * 2 * tm_monster.getCurrentFrame(), 0, iSlot * 2 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 2, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpFlame, elSrc, elDst, null);
                       break;
                    case 2:
                       // red crow
                       elSrc.set(iSlot * 3 * tm_monster.getCurrentFrame(), 0, iSlot * 3 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 3, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpRedCrow, elSrc, elDst, null);
                       break;
                    case 3:
                       // blue crow
                       elSrc.set(iSlot * 3 * tm_monster.getCurrentFrame(), 0, iSlot * 3 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 3, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpBlueCrow, elSrc, elDst, null);
                       break;
                    case 4:
                       // piranha, frame chosen by direction
                       if (tEnemy[i].deltaOnBounds < 0) {
                          elSrc.set(0,0,2*iSlot,3*iSlot);
                       } else {
                          elSrc.set(2*iSlot,0,4*iSlot,3*iSlot);
                       }
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 2, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 3);
                       canvas.drawBitmap(bmpPiranha, elSrc, elDst, null);
                       break;
                    case 5:
                       // rat
                       elSrc.set(iSlot * tm_Platform.getCurrentFrame() * 4, tEnemy[i].extraParam*iSlot*2, iSlot * (tm_Platform.getCurrentFrame() + 1) * 4, (tEnemy[i].extraParam + 1)*iSlot*2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 4, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpRat, elSrc, elDst, null);
                       break;
                    case 6:
                       // toad
                       elSrc.set(iSlot * 3 * tEnemy[i].extraParam, 0, iSlot * 3 * (tEnemy[i].extraParam + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 3, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpToad, elSrc, elDst, null);
                      break;
                    case 9: case 10: case 11: case 12:
                       // spikes, one tile per slot
                       elSrc.set(iSlot * (tEnemy[i].style-9), 0, iSlot * (tEnemy[i].style - 9 + 1), iSlot);
                       for(int k1 = 0 ;k1 < tEnemy[i].Width;k1++) {
                          for(int sy = 0;sy < tEnemy[i].Height;sy++) {
                             if((k1 > 320) || (iSlot + k1 < 0) || (sy < 0)) continue;
                             elDst.set((int)( tEnemy[i].X * scrVar + iSlot * k1),(int)((tEnemy[i].Y + cameraPos + 1) * scrVar + iSlot * sy),(int)(tEnemy[i].X*scrVar + iSlot * (k1 + 1)),(int)((tEnemy[i].Y + cameraPos + 1)*scrVar + iSlot*(sy+1)));
                             canvas.drawBitmap(bmpSpikes, elSrc, elDst, null);
                          }
                       }
                       break;
                    case 0:
                       // worm
                       if (tEnemy[i].cStatus == 2) {
                          // While cStatus is 2 the animated frames start at column 1, leaving
                          // frame 0 as the still pose shown otherwise.
                          elSrc.set((tm_Platform.getCurrentFrame()+1) * 4 * iSlot, 0, (tm_Platform.getCurrentFrame() + 2) * 4 * iSlot, iSlot * 2);
                       } else {
                          elSrc.set(0,0,iSlot*4,iSlot*2);
                       }
                       elDst.set((int)(tEnemy[i].X * scrVar), (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar), (int)(tEnemy[i].X*scrVar) + iSlot*3, (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar) + iSlot*2);
                       canvas.drawBitmap(bmpWorm, elSrc, elDst, null);
                       break;
                    case 13:
                       // flame
                       elSrc.set(iSlot * 2 * tm_monster.getCurrentFrame(), 0, iSlot * 2 * (tm_monster.getCurrentFrame() + 1), iSlot * 2);
                       elDst.set((int) (tEnemy[i].X * scrVar), (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar), (int) (tEnemy[i].X * scrVar) + iSlot * 2, (int) ((tEnemy[i].Y + 1 + cameraPos) * scrVar) + iSlot * 2);
                       canvas.drawBitmap(bmpFlame, elSrc, elDst, null);
                       break;
                    case 7: case 8:
                       // fireball
                       if(tEnemy[i].style == 7)
                          elSrc.set(iSlot * tm_monster.getCurrentFrame(), 0, iSlot * (tm_monster.getCurrentFrame() + 1), iSlot);
                       else
                          elSrc.set(iSlot * tm_monster.getCurrentFrame(), 0, iSlot * (tm_monster.getCurrentFrame() + 1), iSlot);
                       elDst.set((int)(tEnemy[i].X*scrVar), (int)((tEnemy[i].Y+1+cameraPos)*scrVar), (int)(tEnemy[i].X*scrVar)+iSlot, (int)((tEnemy[i].Y+1+cameraPos)*scrVar)+iSlot);
                       canvas.drawBitmap(bmpFireball, elSrc, elDst, null);
                       break;
                    case 17:
                       // boss
                       elSrc.set(iSlot * 4 * tm_monster.getCurrentFrame(), 0, iSlot * 4 * (tm_monster.getCurrentFrame() + 1), iSlot * 4);
                       elDst.set((int)(tEnemy[i].X * scrVar), (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar), (int)(tEnemy[i].X*scrVar) + iSlot * 4, (int)((tEnemy[i].Y + 1 + cameraPos)*scrVar) + iSlot * 4);
                       canvas.drawBitmap(bmpBoss, elSrc, elDst, null);
                 }
            }
        }

        for(int i = 0; i < this.tPlatform.length;i++) {
            if ((tPlatform[i].enabled) && (tPlatform[i].Y + cameraPos < scrHeight) && (tPlatform[i].Y + tPlatform[i].H + cameraPos > 0)) {
                // style 2 is a spring
                if(tPlatform[i].style == 2) {
                    // A locked spring shows its second frame.
                    if(!tPlatform[i].locked) elSrc.set(0,0,iSlot*2,iSlot*2);
                    else elSrc.set(iSlot*2,0,iSlot*4,iSlot*2);
                    elDst.set((int)(tPlatform[i].X * scrVar), (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar), (int)(tPlatform[i].X*scrVar) + iSlot * 2, (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar) + iSlot * 2);
                    canvas.drawBitmap(bmpSpring, elSrc, elDst, null);
                } else {
                    elSrc.set(tm_Platform.getCurrentFrame() * 3 * iSlot, 0, (tm_Platform.getCurrentFrame() + 1) * 3 * iSlot, iSlot * 2);
                    elDst.set((int)(tPlatform[i].X * scrVar), (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar), (int)(tPlatform[i].X*scrVar) + iSlot * 3, (int)((tPlatform[i].Y + 1 + cameraPos)*scrVar) + iSlot * 2);
                    canvas.drawBitmap(bmpPlatform, elSrc, elDst, null);
                }
            }
        }

        for(int i = 0; i < this.tAnim.length;i++) {
            if(tAnim[i].enabled && (tAnim[i].Y + cameraPos < scrHeight) && (tAnim[i].Y + tAnim[i].H + cameraPos > 0))
                drawAnimation(canvas, tAnim[i].style , (int) (tAnim[i].X * scrVar), (int) ((tAnim[i].Y + cameraPos) * scrVar),tAnim[i].extraParam);
        }

        // A dizzy player replaces the whole HUD for that frame; otherwise the HUD is drawn only
        // while gameState is 1.
        if(player.isDizzy) {
            drawAnimation(canvas, 11, (int) (player.X * scrVar), (int) ((player.Y + cameraPos) * scrVar),0);
        } else if(gameState == 1) {
            // draw LIFE icon in top left
            drawCollectable(canvas, 4, iSlot, iSlot);
            // draw LIFE number count
            drawString(canvas," X" +lifes, (iSlot * 2), (iSlot * 2), 1, 1);
            
            if(!mapa.bossMode) {
                // draw player energy: "E" for jumps left, "F" for used ones
                int p3 = player.getEnergy() - player.getJumpsLeft();
                String cNRG = "";
                for(int i =0;i < player.getEnergy();i++) {
                    if (i >= p3)
                        cNRG = cNRG + "E";
                    else
                        cNRG = cNRG + "F";
                }
                drawString(canvas, cNRG, (int) ((iSlot * 3) + (iSlot * 3)), iSlot * 2, 1, 1.0f);
           }

           // draw collected points in top right corner 
           if(stages.get(cLevel).Param[5] != 2) {
               // virtualWidth counts slots: with 32 the icon sits at slot 24, the count at 25 and
               // the pause button at 29.
               drawCollectable(canvas, 0, (virtualWidth - 8) * iSlot, 0);
               drawString(canvas," X" + points, (virtualWidth - 7) * iSlot, iSlot, 1, 1); 
           }
           
           // draw level stars, collected ones opaque
           for(int k = 0; k < stages.get(cLevel).Param[2];k++) {
              if (starsCount > k) {
                 paint.setColor(0xFF000000);
                 drawCollectable(canvas, 3, (k*2+1) * iSlot, iSlot*3, paint);
              } else {
                 paint.setColor(0x40000000);
                 drawCollectable(canvas, 10, (k*2+1) * iSlot, iSlot*3,paint);
              }
           }

           if (bonus != 0) {
               drawString(canvas,"bonus",iSlot, 0, 0, 1);
           } else {
               drawString(canvas,"level "+ Integer.toString(cLevel),iSlot, 0, 0, 1);
           }
           // draw game pause button in top right corner
           drawButton(canvas, (virtualWidth -3)*iSlot, 0, "P", 2, 2, 0xFFFFE26D, 0xFFFFFFFF);
        }
        
    }
}
