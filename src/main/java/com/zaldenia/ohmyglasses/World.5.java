package com.zaldenia.ohmyglasses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback {
    byte gameState = 0;
    private float cameraPos = 0.0f;

    private int scrWidth = 0;
    private int scrHeight = 0;

    private int iSlot = 0;

    private Paint paint = new Paint();

    private int colorStatus = 0;
    private float[] cRGB = {0.0f, 0.0f, 0.0f};
    private float[] deltaRGB = {0.0f, 0.0f, 0.0f};
    private int colorTempo = 0;
    private int unlockGift = 0;
    private int points = 0;
    private int lifes = 0;
    private int cLevel = 0;
    private int maxLevel = 0;
    private int starsCount = 0;
    private Timer tm_blink = new Timer(2, 240);
    private Timer tm_sleep = new Timer(10, 50, 1);
    private ArrayList<StageInfo> stages = new ArrayList<StageInfo>();
    private boolean sound = true;
    private Player player;
    private float scrVar = 0.0f;
    private int virtualWidth = 0;
    private int virtualHeight = 0;

    private Bitmap background;
    private Bitmap bmpComic;
    private Bitmap bmpMessage;

    private Rect bgSrc;

    private Rect bgDst;
    private Rect elSrc = new Rect();
    private Rect elDst = new Rect();
    private boolean stSound = false;

    private int cScriptLine = 0;
    private int cScript = 0;
    private byte cLanguage = 0;

    private void doDrawLogo(Canvas canvas) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, scrWidth, scrHeight, paint);

        elSrc.set(0, 0, iSlot * 10, iSlot * 5);
        // The logo covers 10 by 5 slots, centered horizontally, from 3 slots above the vertical
        // center to 2 below it.
        elDst.set(iSlot * (virtualWidth / 2 - 5), iSlot * (virtualHeight / 2 - 3), iSlot * (virtualWidth / 2 + 5), iSlot * (virtualHeight / 2 + 2));
        canvas.drawBitmap(bmpComic, elSrc, elDst, paint);

        // Once the sleep timer has expired, the logo hands over to script 2 in state 12, starting
        // from its first line.
        if (!tm_sleep.enabled) {
            cScript = 2;
            cScriptLine = 0;
            setState((byte) 12);
        }
    }

    private void doDrawMainMenu(Canvas canvas) {
        // Background color cycle: fade towards white, switch to the next color, fade back
        if (colorTempo >= 518) {
            colorTempo = 0;
        }
        else if (colorTempo == 439) {
            colorStatus += 1;

           // Wraps within the five colors handled by the switch below.
           if (colorStatus > 4) {
               colorStatus = 0;
           }
        }
        else if (colorTempo > 439) {
            cRGB[0] -= deltaRGB[0];
            cRGB[1] -= deltaRGB[1];
            cRGB[2] -= deltaRGB[2];
        }
        else if (colorTempo >= 360) {
            cRGB[0] += deltaRGB[0];
            cRGB[1] += deltaRGB[1];
            cRGB[2] += deltaRGB[2];
        }

        // Colors are reset only at frame 0 and at the switch frame 439, so the rounding in the
        // incremental fades never carries over into the next cycle.
        if (colorTempo == 0 || colorTempo == 439) {
            switch (colorStatus)  {
                case 0:
                    cRGB[0] = 255;
                    cRGB[1] = 142;
                    cRGB[2] = 66;
                    break;
                case 1:
                    cRGB[0] = 77;
                    cRGB[1] = 211;
                    cRGB[2] = 253;
                    break;
                case 2:
                    cRGB[0] = 255;
                    cRGB[1] = 226;
                    cRGB[2] = 109;
                    break;
                case 3:
                    cRGB[0] = 114;
                    cRGB[1] = 206;
                    cRGB[2] = 115;
                    break;
                case 4:
                    cRGB[0] = 187;
                    cRGB[1] = 187;
                    cRGB[2] = 187;
                    break;
                default:
                    break;
            }

            // Each step is a 1/80 share of the distance to white, e.g. red 77 gives (255 - 77) /
            // 80 = 2.225 per frame.
            deltaRGB[0] = (255 - cRGB[0]) / 80;
            deltaRGB[1] = (255 - cRGB[1]) / 80;
            deltaRGB[2] = (255 - cRGB[2]) / 80;

            // At the switch frame the delta already belongs to the new color, and the channels are
            // forced to white, so the fade back starts from white and heads towards the next
            // color.
            if (colorTempo == 439) {
                cRGB[0] = 255;
                cRGB[1] = 255;
                cRGB[2] = 255;
            }
        }

        // The red, green and blue channels are packed into one ARGB int; subtracting 0x1000000
        // wraps into the top byte and gives alpha 0xFF, e.g. 255, 142, 66 becomes 0xFFFF8E42.
        drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 65536 * (int)cRGB[0] - 0x1000000 + 256 * (int)cRGB[1] + (int)cRGB[2], true, false);
        canvas.drawBitmap(bmpComic, iSlot * (virtualWidth / 2 - 12), iSlot * (virtualHeight / 2 - 10), null);

        if (tm_sleep.enabled) {
            // Alpha drops by 8 per timer frame from 0xFF; the product overflows into the sign bit,
            // but the ARGB bits stay correct while the frame is 31 or less.
            paint.setColor((0xFF - tm_sleep.getCurrentFrame() * 8) * 0x1000000 + 0x00FFFFFF);
            canvas.drawRect(0, 0, scrWidth, scrHeight, paint);
        }
        else {
            drawAnimation(canvas, 12, iSlot * (virtualWidth - 5), iSlot * (virtualHeight - 3), 62);

            if (sound) {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 1), iSlot * (virtualHeight / 2 + 4), "S", 2, 2, -7571, Color.WHITE);
            }
            else {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 1), iSlot * (virtualHeight / 2 + 4), "SX", 2, 2, -7571, Color.WHITE, 2, true);
            }
        }

        colorTempo += 1;
    }

    private void doDrawStart(Canvas canvas) {
        drawAnimation(canvas, 12, iSlot * (virtualWidth / 2 + 2), iSlot * (virtualHeight / 2 + 1), 62);
    }

    private void doDrawStageInfo(Canvas canvas) {
        if (gameState == 0) {
            return;
        }

        canvas.drawBitmap(background, bgSrc, bgDst, null);

        String starInfo = "";
        starsCount = 0;

        // Bits 0 to 2 of Param[3] each mark one earned star; Param[2] is how many star symbols are
        // drawn, and earned stars fill them first.
        if ((stages.get(cLevel).Param[3] & 1) != 0) {
            starsCount += 1;
        }

        if ((stages.get(cLevel).Param[3] & 2) != 0) {
            starsCount += 1;
        }

        if ((stages.get(cLevel).Param[3] & 4) != 0) {
            starsCount += 1;
        }

        for (int i = 0; i < stages.get(cLevel).Param[2]; i++) {
            if (i < starsCount) {
                starInfo += "G";
            }
            else {
                starInfo += "C";
            }
        }

        paint.setColor(Color.BLACK);
        drawString(canvas, 1, starInfo, (virtualWidth / 2) * iSlot, iSlot * 4, 4, 1);
        drawCollectable(canvas, 4, iSlot, iSlot * 2);
        drawString(canvas, " X" + Integer.toString(lifes), iSlot * 2, iSlot * 3, 0, 1);
        drawCollectable(canvas, 0, iSlot, iSlot * 4);
        drawString(canvas, " X" + points, iSlot * 2, iSlot * 5, 1, 1);

        String levelInfo = "level " + Integer.toString(cLevel);

        drawString(canvas, levelInfo, (virtualWidth / 2) * iSlot, iSlot * 2, 4, 1);
        String levelsFps = " ";

        // Levels are shown in pages of 8, numbered from 1: cLevel 1 to 8 lists stages 1 to 8, and
        // cLevel 9 lists 9 to 16. stages must hold every index up to the end of the current page.
        for (int i = ((cLevel - 1) / 8) * 8 + 1; i < ((cLevel - 1) / 8) * 8 + 9; i++) {
            if (stages.get(i).Param[5] == 2) {
                levelsFps +=  "F ";
            }
            else {
                levelsFps +=  "E ";
            }
        }

        drawString(canvas, levelsFps, (virtualWidth / 2) * iSlot, iSlot * (virtualHeight - 5), 5, 1);

        paint.setColor(Color.BLACK);
        // Black bars 2 slots high cover the top and bottom edges of the background.
        canvas.drawRect(0, 0, scrWidth, 2 * iSlot, paint);
        canvas.drawRect(0, scrHeight - 2 * iSlot, scrWidth, scrHeight, paint);

        if (tm_blink.getCurrentFrame() == 0) {
            // The marker moves 1.6 slots for each position within the page, e.g. cLevel 10 sits
            // 1.6 slots right of the first entry.
            drawCollectable(canvas, 4, (int)(iSlot * (virtualWidth / 2 - 7) + (cLevel - 1) % 8 * 1.6f * iSlot), iSlot * (virtualHeight - 7));
        }

        if (!tm_sleep.enabled) {
            drawButton(canvas, iSlot * 2, iSlot * (virtualHeight / 2 - 1), "\u00c1", 4, 2, -7571, Color.WHITE, tm_blink.getCurrentFrame(), false);
            drawAnimation(canvas, 12, iSlot * (virtualWidth - 6), iSlot * (virtualHeight / 2), 62);

            if (unlockGift == 2) {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 4), iSlot * (virtualHeight / 2 - 2), "ZNreward", 8, 4, -7571, Color.WHITE, tm_blink.getCurrentFrame(), false);
            }
        }
    }

    private void doDrawPaused(Canvas canvas) {
        canvas.drawBitmap(background, bgSrc, bgDst, null);

        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, scrWidth, 2 * iSlot, paint);
        canvas.drawRect(0, scrHeight - 2 * iSlot, scrWidth, scrHeight, paint);

        paint.setColor(0x8C000000);
        // Translucent black (alpha 0x8C) dims the area between the bars behind the pause menu.
        canvas.drawRect(0, 2 * iSlot, scrWidth, scrHeight - 2 * iSlot, paint);
        drawFrame(canvas, virtualWidth / 2 - 4, virtualHeight / 2 - 6, 8, 12, -7353127, false, true);

        drawString(canvas, "paused", iSlot * (virtualWidth / 2), iSlot * (virtualHeight / 2 - 5), 5, 1);

        drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2 - 3), "R", 6, 2, -7571, Color.WHITE);
        drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2 + 3), "\u00da", 6, 2, -7571, Color.WHITE);

        if (sound) {
            drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2), "S", 6, 2, -7571, Color.WHITE);
        }
        else {
            drawButton(canvas, iSlot * (virtualWidth / 2 - 3), iSlot * (virtualHeight / 2), "SX", 6, 2, -7571, Color.WHITE, 2, true);
        }
    }

    private void doDrawErase(Canvas canvas) {
        drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, -7353127, false, false);
        drawString(canvas, Global.LABELS[6][cLanguage], iSlot * (virtualWidth / 2), iSlot * (virtualHeight / 2 - 3), 4, 1);

        if (!tm_sleep.enabled) {
            drawButton(canvas, iSlot * (virtualWidth / 2 - 8), iSlot * (virtualHeight / 2 + 1), "L", 4, 2, -7571, Color.WHITE);
            drawButton(canvas, iSlot * (virtualWidth / 2 + 4), iSlot * (virtualHeight / 2 + 1), "ok", 4, 2, -7571, Color.WHITE);
        }
    }

    private void doDrawGameOver(Canvas canvas) {
        canvas.drawBitmap(background, bgSrc, bgDst, null);
        paint.setColor(Color.BLACK);

        drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, -1437248171, true, false);

        if (cScriptLine == 0 && !tm_sleep.enabled) {
            // stSound is a latch, so sound 4 plays only once, not on every frame of this state.
            if (!stSound) {
                playSound(4);
            }

            stSound = true;
            drawAnimation(canvas, 12, iSlot * (virtualWidth / 2 + 1), iSlot * (virtualHeight - 5), 62);
        }

        paint.setColor(Color.BLACK);

        if (tm_sleep.getCurrentFrame() <= 10 && tm_sleep.enabled) {
            paint.setColor(tm_sleep.getCurrentFrame() * 25 * 0x1000000);
        }

        elSrc.set(0, 2 * iSlot, 18 * iSlot, 4 * iSlot);
        elDst.set(iSlot * (virtualWidth / 2 - 9), iSlot * (virtualHeight / 2 - 1), iSlot * (virtualWidth / 2 + 9), iSlot * (virtualHeight / 2 + 1));
        canvas.drawBitmap(bmpMessage, elSrc, elDst, null);

        drawPlayer(canvas, (int) (player.X * scrVar), (int) ((player.Y + cameraPos + 1.0f) * scrVar), player.getState(), false, null);

        // cScriptLine counts down one step each time tm_sleep expires; above 4 both level buttons
        // are active, and they turn grey ("NB") one at a time as it passes 4 and then 2.
        if (cScriptLine > 0) {
            paint.setColor(Color.BLACK);

            if (cScriptLine > 4) {
                drawButton(canvas, iSlot * (virtualWidth / 2 + 2), iSlot * (virtualHeight - 8), Integer.toString(maxLevel + 2), 4, 3, -7571, Color.WHITE, tm_blink.getCurrentFrame(), false);
            }
            else {
                drawButton(canvas, iSlot * (virtualWidth / 2 + 2), iSlot * (virtualHeight - 8), (Integer.toString(maxLevel + 2) + "NB"), 4, 3, 0xFF777777, Color.WHITE, 0, false);
            }

            if (cScriptLine > 2) {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 6), iSlot * (virtualHeight - 8), Integer.toString(maxLevel + 1), 4, 3, -7571, Color.WHITE, tm_blink.getCurrentFrame(), false);
            }
            else {
                drawButton(canvas, iSlot * (virtualWidth / 2 - 6), iSlot * (virtualHeight - 8), (Integer.toString(maxLevel + 1) + "NB"), 4, 3, 0xFF777777, Color.WHITE, 0, false);
            }

            if (!tm_sleep.enabled) {
                cScriptLine -= 1;

                switch (cScriptLine) {
                    case 0:
                        tm_sleep.setFrames(10);
                        break;
                    // Clearing the latch at steps 3 and 1 lets sound 16 play again at the
                    // following step.
                    case 1:
                        tm_sleep.setFrames(30);
                        stSound = false;
                        break;
                    case 2:
                        tm_sleep.setFrames(3);

                        if (!stSound) {
                            playSound(16);
                            stSound = true;
                        }

                        break;
                    case 3:
                        tm_sleep.setFrames(30);
                        stSound = false;
                        break;
                    case 4:
                        tm_sleep.setFrames(3);

                        if (!stSound) {
                            playSound(16);
                            stSound = true;
                        }

                        break;
                    default:
                        break;
                }
            }

            // The timer is re-enabled on every frame while the script runs, so each step waits for
            // the frame count set above.
            tm_sleep.enabled = true;
        }

        paint.setColor(Color.BLACK);
        canvas.drawRect(0, 0, scrWidth, 2 * iSlot, paint);
        canvas.drawRect(0, scrHeight - 2 * iSlot, scrWidth, scrHeight, paint);
        drawAnimation(canvas, 11, (int)(player.X * scrVar), (int)((player.Y + cameraPos + 1.0f - 10) * scrVar), 0);
    }
}
