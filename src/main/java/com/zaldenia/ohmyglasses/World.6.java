package com.zaldenia.ohmyglasses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Game surface. Most positions are in slot units: a coordinate counted in
 * virtualWidth/virtualHeight slots is multiplied by iSlot to get pixels.
 */
public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    // GAME STATE
    byte gameState = 0;

    // SPRITES
    private Sprite[] tAnim = new Sprite[8];

    private Bitmap bmpTutorial;

    private float cameraPos = 0;
    private int scrWidth = 0;
    private int scrHeight = 0;

    private Map mapa;
    private Player player;

    private int iSlot = 0;

    private Paint paint = new Paint();


    private int bonus = 0;
    private int tmpStars = 0;

    private int cLevel = 0;
    private int starsCount = 0;


    private Bitmap bmpMessage;

    private Timer tm_blink = new Timer(2, 240);
    private Timer tm_sleep = new Timer(10, 50, 1);
    private Timer tm_LongClick = new Timer(48, 80);

    private ArrayList<StageInfo> stages = new ArrayList<>();

    private float scrVar = 0;

    private int virtualWidth = 0;
    private int virtualHeight = 0;

    private Rect elSrc = new Rect();
    private Rect elDst = new Rect();

    private boolean stSound = false;
    private int cScriptLine = 0;
    private int cScript = 0;
    private byte cLanguage;

    /**
     * Level-complete screen. Stars are revealed one at a time after the sleep timer ends, and the
     * buttons appear only when every star is out.
     */
    private void doDrawNextLevel(Canvas canvas) {
        String tmpRstars = "";

        // tmpStars counts stars still to reveal, so tmpStars1 is how many are already shown; the
        // string gets one glyph per star slot (Param[2]).
        int tmpStars1 = starsCount - tmpStars;
        for (int i = 0; i < stages.get(cLevel).Param[2]; i++) {
            if (i < tmpStars1) {
                tmpRstars += "G";
            } else {
                tmpRstars += "C";
            }
        }
        // The <= 25 bound keeps 250 - frame * 10 between 250 and 0; past frame 25 the alpha would
        // go negative.
        if (tm_sleep.getCurrentFrame() <= 25 && tm_sleep.enabled) {
            // fade-in: alpha shrinks as the sleep timer advances
            paint.setColor(((250 - tm_sleep.getCurrentFrame() * 10)) << 24);

            // Leaves 2 * iSlot at top and bottom, which the black bars below cover anyway.
            canvas.drawRect(0, iSlot * 2, scrWidth, scrHeight - iSlot * 2, paint);
        }

        if (!tm_sleep.enabled) {
            drawFrame(canvas, 0, 0,
                    this.virtualWidth, this.virtualHeight, -2131116793, true, false);
            if (!tAnim[0].enabled) {
                if (tmpStars > 0) {
                    // stSound alternates each idle frame, so a new star starts at most every other
                    // frame once the previous animation has finished.
                    if (!stSound) {
                        playSound(7);
                        stSound = true;
                        tmpStars--;
                        tmpStars1 = starsCount - tmpStars;
                        // Turns the glyphs to "C" so the string keeps its length; only that length
                        // is used for the position below.
                        for (int i = 0; i < stages.get(cLevel).Param[2]; i++) {
                            if (i < tmpStars1) {
                                tmpRstars = tmpRstars.replaceFirst("G", "C");
                            }
                        }
                        // Centres the row and picks the new star's slot: with virtualWidth 20,
                        // three slots and tmpStars1 1, X is (10 + 0) * iSlot - (2 * iSlot / 2) = 9
                        // * iSlot, so the slots sit at 9, 10 and 11, centred on 10.
                        UpdateSprites.loadAnimation(tAnim[0],
                                (((this.virtualWidth / 2) + tmpStars1 - 1) * iSlot) - ((tmpRstars.length() - 1) * iSlot / 2),
                                ((this.virtualHeight / 2) + 1) * iSlot, 9);

                    } else {
                        stSound = false;

                    }
                }
            }
            if (bonus == 0) {
                drawString(canvas, "level " + (cLevel),
                        (this.virtualWidth / 2 - 0) * iSlot,
                        (this.virtualHeight / 2 - 3) * iSlot,
                        5, 1.0F);
            } else
                drawString(canvas, "bonus level",
                        (this.virtualWidth / 2 - 0) * iSlot,
                        (this.virtualHeight / 2 - 3) * iSlot,
                        5, 1.0F);


            // The banner is an 18 x 2 slot strip of bmpMessage; this screen uses rows 4 to 6, the
            // lost screen rows 0 to 2.
            elSrc.set(0, (iSlot * 4), (iSlot * 18), (iSlot * 6));
            elDst.set((this.virtualWidth / 2 - 9) * iSlot, (this.virtualHeight / 2 - 2) * iSlot, (this.virtualWidth / 2 + 9) * iSlot, (this.virtualHeight / 2) * iSlot);
            canvas.drawBitmap(bmpMessage, elSrc, elDst, null);
        }

        if (bonus == 0) {
            drawString(canvas, 1, tmpRstars,
                    (this.virtualWidth / 2 - 0) * iSlot,
                    (this.virtualHeight / 2 - 0) * iSlot,
                    4, 1.0F);
        }

        // Bars are drawn after the content so anything reaching into the top or bottom 2 slots is
        // hidden.
        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, scrWidth, (2 * iSlot), paint);
        canvas.drawRect(0, scrHeight - (2 * iSlot), scrWidth, (scrHeight), paint);


        // The animation is drawn, then advanced with the world time; while it runs, the buttons
        // stay hidden.
        if (tAnim[0].enabled) {
            drawAnimation(canvas, tAnim[0].style, (int) tAnim[0].X, (int) tAnim[0].Y, tAnim[0].extraParam);
            UpdateSprites.updateAnimation(tAnim[0], mapa.getWorldTime(), 0, 0);
        } else {
            if (tmpStars == 0 && !tm_sleep.enabled) {
                if (bonus == 0) {
                    drawButton(canvas, 2 * iSlot, (this.virtualHeight / 2 - 1) * iSlot, "Ú", 4, 2, -7571, -1, tm_blink.getCurrentFrame(), false);
                    drawButton(canvas, 25 * iSlot + iSlot, (this.virtualHeight / 2 - 1) * iSlot, "Á", 4, 2, -7571, -1, tm_blink.getCurrentFrame(), false);
                }
                drawAnimation(canvas, 12, (virtualWidth / 2 + 1) * iSlot, (this.virtualHeight - 6) * iSlot, 62);
            }
        }
        mapa.externalRefreshTime();


    }

    /**
     * Lost screen: banner, map percentage and one button, shown once the sleep timer has ended.
     */
    private void doDrawPlayerLost(Canvas canvas) {


        if (!tm_sleep.enabled) {
            drawFrame(canvas, 0, 0,
                    this.virtualWidth, this.virtualHeight, -1605020331, true, false);
            // stSound stays true afterwards, so the sound plays once until something clears the
            // flag.
            if (!stSound) {
                playSound(4);
                stSound = true;

            }
            drawButton(canvas, 2 * iSlot, (this.virtualHeight / 2 - 1) * iSlot, "Á", 4, 2, -7571, -1, tm_blink.getCurrentFrame(), false);

            elSrc.set(0, 0, (iSlot * 18), (iSlot * 2));
            elDst.set((this.virtualWidth / 2 - 9) * iSlot, (this.virtualHeight / 2 - 1) * iSlot, (this.virtualWidth / 2 + 9) * iSlot, (this.virtualHeight / 2 + 1) * iSlot);
            canvas.drawBitmap(bmpMessage, elSrc, elDst, null);
            drawString(canvas, 2, mapa.getMapPercent() + "%",
                    (this.virtualWidth / 2 - 0) * iSlot,
                    (this.virtualHeight / 2 + 2) * iSlot,
                    5, 1.0F);
        }

        paint.setColor(Color.BLACK);
        if (tm_sleep.getCurrentFrame() <= 10 && tm_sleep.enabled) {
            paint.setColor((25 * tm_sleep.getCurrentFrame()) << 24);

        }
        paint.setColor(Color.BLACK);

        canvas.drawRect(0, 0, scrWidth, (2 * iSlot), paint);
        canvas.drawRect(0, scrHeight - (2 * iSlot), scrWidth, (scrHeight), paint);
        drawString(canvas, "level " + (cLevel),
                (this.virtualWidth / 2 - 0) * iSlot,
                (this.virtualHeight / 2 - 3) * iSlot,
                4, 1.0F);


        if (!tm_sleep.enabled) {
            drawAnimation(canvas, 12, (virtualWidth / 2 + 1) * iSlot, (this.virtualHeight - 5) * iSlot, 218);
        }

    }


    /**
     * Plays scene script cScript line by line. Anywhere but the end-of-script branch, cScript must
     * be a valid index and cScriptLine in range, since both index SCENE_SCRIPT directly.
     */
    private void doDrawScript(Canvas canvas) {
        // script finished while in script state: back to in-game
        if (cScriptLine >= Global.SCENE_SCRIPT[cScript].length && gameState == 10) {
            gameState = 1;
            player.idle = false;
            // From here cScript is -1, so this method must not run again until a script is chosen.
            cScript = -1;
            player.run();
            // -1 marks the tutorial anchor as unset; see the check on tutoX and tutoY below.
            mapa.tutoY = -1;
            mapa.tutoX = -1;
        } else {
            if (Global.SCENE_SCRIPT[cScript][cScriptLine].startsWith("{") &&
                    Global.SCENE_SCRIPT[cScript][cScriptLine].endsWith("}")) {
                // Only lines longer than "{}" run; the post-increment moves past the command
                // before substring reads it back through cScriptLine - 1.
                if (Global.SCENE_SCRIPT[cScript][cScriptLine].length() > 2) {

                    rScript(Global.SCENE_SCRIPT[cScript][cScriptLine++].substring(1,
                            Global.SCENE_SCRIPT[cScript][cScriptLine - 1].length() - 1));
                }
            } else {
                // Text lines are not advanced here. The part before "/" is the caption; any
                // further part only turns on the illustration.
                String[] textTut = Global.SCENE_SCRIPT[cScript][cScriptLine].split("/");
                if (!stSound) {
                    playSound(2);
                    stSound = true;

                }
                // "$n" refers to a translated label
                if (textTut[0].startsWith("$")) {
                    // The text after "$" must be a number or parseInt throws; the label is picked
                    // by cLanguage.
                    drawString(canvas, Global.LABELS[Integer.parseInt(textTut[0]
                                    .substring(1))][cLanguage],
                            this.virtualWidth / 2 * iSlot,
                            iSlot * 4,
                            4, 1.0F);
                } else {
                    drawString(canvas, textTut[0],
                            this.virtualWidth / 2 * iSlot,
                            iSlot * 4,
                            4, 0.0F);
                }

                if (textTut.length > 1) {
                    // Half-transparent black, used by drawPlayer and the bitmap at 298 for the
                    // ghost hand and player.
                    paint.setColor(0x88000000);
                    int tutoPixX = (virtualWidth / 2 - 5) * iSlot;
                    int tutoPixY = iSlot * 6;
                    // When the map gives an anchor, it is converted from map units with scrVar,
                    // and the camera offset applies to Y only.
                    if (mapa.tutoX != -1 && mapa.tutoY != -1) {
                        tutoPixX = (int) (this.mapa.tutoX * this.scrVar) + iSlot * 3;
                        tutoPixY = (int) ((this.mapa.tutoY + cameraPos + 1) * this.scrVar) - iSlot * 2;
                    }
                    // Only scripts 1, 8, 9 and 12 have an illustration; others show the caption
                    // alone.
                    switch (cScript) {
                        case 1:

                            elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                            elDst.set((tutoPixX + iSlot * 3), (tutoPixY + iSlot * 7), (tutoPixX + iSlot * 4), (tutoPixY + iSlot * 9));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                            drawPlayer(canvas,
                                    (tutoPixX + iSlot * 4),
                                    (tutoPixY + iSlot * 4),
                                    1, false, paint);
                            drawAnimation(canvas, 15, (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 6), 62);
                            break;
                        case 12:
                            elSrc.set(0, 0, (iSlot * 2), (iSlot * 3));
                            elDst.set((tutoPixX - iSlot), tutoPixY + iSlot * 4, tutoPixX + iSlot, tutoPixY + iSlot * 7);
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);


                            elSrc.set(iSlot, 0, (iSlot * 2), (iSlot));
                            elDst.set((tutoPixX + iSlot), (tutoPixY + iSlot * 3), (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 4));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);

                            elSrc.set(iSlot, 0, (iSlot * 2), (iSlot));
                            elDst.set((tutoPixX + iSlot * 2), (tutoPixY + iSlot * 2), (tutoPixX + iSlot * 3), (tutoPixY + iSlot * 3));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);

                            drawPlayer(canvas, (tutoPixX + iSlot * 3), (tutoPixY + (iSlot * -1)), 1, false, paint);
                            drawAnimation(canvas, 14, (tutoPixX - iSlot * 2), (tutoPixY + iSlot * 4), 62);
                            break;
                        case 8:

                            // Three phases of the timer: frames 0-15, 16-31 and 32 on. The tap
                            // animation shows only in each phase's first 8 frames (0-7, 16-23,
                            // 32-39).
                            if (tm_LongClick.getCurrentFrame() >= 32) {
                                elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                                elDst.set((tutoPixX + iSlot), (tutoPixY + iSlot * 3 + (int) (((this.cameraPos + 1) * this.scrVar))), (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 5 + (int) (((this.cameraPos + 1) * this.scrVar))));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                                drawPlayer(canvas, (tutoPixX + iSlot * 2), tutoPixY + (int) (((this.cameraPos + 1) * this.scrVar)), 1, false, paint);
                                if (tm_LongClick.getCurrentFrame() < 40) {
                                    drawAnimation(canvas, 15, (tutoPixX + iSlot), tutoPixY + iSlot * 9 + (int) (((this.cameraPos + 1) * this.scrVar)), 62);
                                }
                            } else if (tm_LongClick.getCurrentFrame() < 32 && tm_LongClick.getCurrentFrame() >= 16) {
                                elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                                elDst.set((tutoPixX), (tutoPixY + iSlot * 5), (tutoPixX + iSlot), (tutoPixY + iSlot * 7));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                                drawPlayer(canvas, (tutoPixX + iSlot),
                                        tutoPixY + iSlot * 2, 1, false, paint);
                                if (tm_LongClick.getCurrentFrame() < 24) {
                                    drawAnimation(canvas, 15, (tutoPixX + iSlot),
                                            tutoPixY + iSlot * 9 + (int) (((this.cameraPos + 1) * this.scrVar)), 62);
                                }
                            } else if (tm_LongClick.getCurrentFrame() < 16) {
                                elSrc.set((iSlot), 0, (iSlot * 2), (iSlot));
                                elDst.set((tutoPixX - iSlot), (tutoPixY + iSlot * 7), (tutoPixX), (tutoPixY + iSlot * 8));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                                elSrc.set(0, 0, (iSlot * 2), (iSlot * 3));
                                elDst.set((tutoPixX - iSlot * 3), (tutoPixY + iSlot * 8), (tutoPixX - iSlot), (tutoPixY + iSlot * 11));
                                canvas.drawBitmap(bmpTutorial, elSrc, elDst, paint);
                                drawPlayer(canvas, (tutoPixX),
                                        (tutoPixY + iSlot * 5),
                                        1, false, paint);
                                if (tm_LongClick.getCurrentFrame() < 8) {
                                    drawAnimation(canvas, 15, (tutoPixX + iSlot), (tutoPixY + iSlot * 9 + (int) (((this.cameraPos + 1) * this.scrVar))), 62);
                                }
                            }
                            break;
                        case 9:
                            elSrc.set(0, (iSlot), (iSlot), (iSlot * 3));
                            elDst.set((tutoPixX + iSlot), (tutoPixY + iSlot * 3), (tutoPixX + iSlot * 2), (tutoPixY + iSlot * 5));
                            canvas.drawBitmap(bmpTutorial, elSrc, elDst, null);
                            drawAnimation(canvas, 0, tutoPixX + (int) (iSlot * 2.5), (tutoPixY + (iSlot * -2)), (6 * 300));
                            drawPlayer(canvas,
                                    (tutoPixX + iSlot * 2),
                                    tutoPixY,
                                    1, false, paint);
                            break;
                    }
                }
                // Bars again after the illustration so its overflow is covered.
                paint.setColor(Color.BLACK);

                canvas.drawRect(0, 0, scrWidth, (2 * iSlot), paint);
                canvas.drawRect(0, scrHeight - (2 * iSlot), scrWidth, (scrHeight), paint);

                drawAnimation(canvas, 12, (virtualWidth - 3) * iSlot, (this.virtualHeight / 2 + 1) * iSlot, 0);

            }
        }
    }


}
