package com.zaldenia.ohmyglasses;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

public class World
        extends SurfaceView
        implements Runnable, SurfaceHolder.Callback
{
    byte gameState = 0;

    private Bitmap bmpCollectables;
    private Bitmap bmpPlayer;

    private int iSlot =0;           // base size unit for drawing

    private Paint paint = new Paint();

    private int cLevel =0;
    private Timer tm_PlyWalking = new Timer(6,220);
    private Timer tm_PlyDizzy = new Timer(5,80);
    private Timer tm_PlyStand = new Timer(50,120);
    private Timer tm_PlyFlying = new Timer(2,40);
    private Timer tm_monster = new Timer(3,72);
    private Timer tm_Platform = new Timer(2,100);

    private Random rand = new Random();

    private Rect elSrc = new Rect();
    private Rect elDst = new Rect();
    private Player player;

    private static final int[][] PORTALCOLORS = {
    {0xFFFF0000,0xAAFF0000,0xFFFF9696},
    {0xFF00FF36,0xAA00FF36,0xFFBDFFCB},
    {0xFFFF00FC,0xAAFF00FC,0xFFFF9AFE},
    {0xFF0072FF,0xAA0072FF,0xFFA9CFFF},
    {0xFFFFD800,0xAAFFD800,0xFFFFF1A5}};

    private void drawSymbol(Canvas canvas, int type, int x, int y, boolean symbol) {// 0 number, 1 left, 2 up,3 right, 4 down...

        // Type 0 draws the level number. It matches no case below, so nothing else is added.
        if (type == 0) {
            String txt = Integer.toString(cLevel);
            drawString(canvas, 0, txt,x + iSlot, (y + (iSlot / 2)), 4, 1);

        }
        // When symbol is false, the letter shifts one eighth of iSlot per tm_monster frame toward
        // its direction. With iSlot 16 and frame 2 that is 4 pixels.
        if (!symbol) {
            switch (type) {
                case 1:
                    drawString(canvas, 0, "L",x + iSlot - ((tm_monster.getCurrentFrame() * iSlot) / 8), (y + (iSlot / 2)), 4, 1);
                    break;
                case 2:
                    drawString(canvas, 0, "U",x + iSlot, (y+ (iSlot / 2) - ((tm_monster.getCurrentFrame() * iSlot)/8)), 4, 1);

                    break;
                case 3:
                    drawString(canvas, 0, "R",x + iSlot + ((tm_monster.getCurrentFrame() * iSlot)/8), (y + (iSlot / 2)), 4, 1);

                    break;
                case 4:
                    drawString(canvas, 0, "D",x + iSlot, (y + (iSlot / 2) + ((tm_monster.getCurrentFrame() * iSlot)/8)), 4, 1);

                    break;
                case 5:
                    // H and W use font 1 and omit the half-slot vertical offset, unlike the static
                    // forms.
                    drawString(canvas, 1, "H", x + iSlot + ((tm_monster.getCurrentFrame() * iSlot)/8), y, 4, 1);
                    break;
                case 6:
                    drawString(canvas, 1, "W",x + iSlot, y+ (tm_monster.getCurrentFrame() * iSlot)/8, 4, 1);
                    break;
                case 7:
                    drawString(canvas, 0, Integer.toString(cLevel + 1),x + iSlot, (y + (iSlot / 2) - ((tm_monster.getCurrentFrame() * iSlot) / 8)), 4, 1);
                    break;

            }
        }else{
            switch (type) {
                case 1:
                    drawString(canvas, 0, "L",x + (iSlot ), (y + (iSlot / 2)), 4, 1);
                    break;
                case 2:
                    drawString(canvas, 0, "U",x + (iSlot ), (y + (iSlot / 2)), 4, 1);
                    break;
                case 3:
                    drawString(canvas, 0, "R",x + (iSlot ), (y + (iSlot / 2)), 4, 1);
                    break;
                case 4:
                    drawString(canvas, 0, "D",x + (iSlot ), (y + (iSlot / 2)), 4, 1);
                    break;

                case 5:
                    drawString(canvas, 0, "H",x + (iSlot ), (y + (iSlot / 2)), 4, 1);
                    break;
                case 6:
                    drawString(canvas, 0, "W",x + (iSlot ), (y + (iSlot / 2)), 4, 1);

                    break;
                case 7:
                    drawString(canvas, 0, Integer.toString(cLevel+1),x + (iSlot ), (y + (iSlot / 2)), 4, 1);
                    break;


            }
        }
    }
    private void drawCollectable(Canvas canvas, int Texture, int x, int y) {
        drawCollectable(canvas, Texture, x, y, null);
    }

    private void drawCollectable(Canvas canvas, int Texture, int x, int y, Paint paint) {
        if (Texture == 2) {
            // animated portal drawn as a pulsing radial gradient
            this.paint.setShader(new RadialGradient(x + (iSlot * 3 / 2), y + (iSlot * 3 / 2), (iSlot * 3 + ((tm_monster.getCurrentFrame() * iSlot)/2)) / 2, PORTALCOLORS[tm_PlyDizzy.getCurrentFrame()], null, Shader.TileMode.MIRROR));
            canvas.drawCircle(x + (iSlot * 3 / 2), y + (iSlot * 3 / 2), (iSlot * 3 + ((tm_monster.getCurrentFrame() * iSlot)/2)) / 2, this.paint);
            // Clear the shader so later draws with the shared paint are not tinted by the portal
            // gradient.
            this.paint.setShader(null);
            return;

        } else {

            if (Texture == 10) {
                elSrc.set(iSlot * 2, 0, iSlot * 4, iSlot * 2);
            } else if (Texture == 9 || Texture == 0) {
                elSrc.set(iSlot * 16, 0, iSlot * 18, iSlot * 2);
            } else {
                if (Texture == 3) {


                    // The platform alternates between column 4 and the same column 1 cell used by
                    // texture 10.
                    if (tm_Platform.getCurrentFrame() == 0) {
                        elSrc.set(iSlot * 8, 0, iSlot * 10, iSlot * 2);
                    } else {
                        elSrc.set(iSlot * 2, 0, iSlot * 4, iSlot * 2);
                    }
                } else if (Texture == 4) {

                    elSrc.set(iSlot * 4, 0, iSlot * 6, iSlot * 2);
                } else if (Texture == 7) {

                    elSrc.set(iSlot * 10, 0, iSlot * 12, iSlot * 2);
                } else {

                    if (Texture > 10) {
                        Texture -= 5;
                    }
                    // Sheet cells are 2*iSlot wide in row 0. Texture 11 becomes column 6, so the
                    // source spans 12*iSlot to 14*iSlot.
                    elSrc.set(iSlot * 2 * Texture, 0, iSlot * 2 * (Texture + 1), iSlot * 2);

                }
            }

        }
        // Every texture except the portal lands in a 2*iSlot square at (x, y).
        elDst.set(x, y, 2 * iSlot + x, y + 2 * iSlot);
        canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
        if (Texture == 9) {
            drawString(canvas, 2, "X3",x + iSlot, y + iSlot, 0, 1);
        }
    }


    private void drawPlayer(Canvas canvas, int x, int y, int Mode, boolean shield, Paint paint)
    {
        int i, k; // sprite column and row
        elDst.set(x, y, x + 3 * iSlot, y + 3 * iSlot);
        // Dizziness and game state 2 override every mode and show column 5 of row 0.
        if (player.isDizzy || gameState == 2) {
            i = 5;
            k = 0;
        } else {

            if (Mode == 0 && !player.idle) {
                // Below speed 1.5 the player keeps the standing cell even while not idle.
                if (player.getSpeed() >= 1.5f) {
                    i = tm_PlyWalking.getCurrentFrame();
                    k = 1;
                } else {
                    i = 0;
                    k = 0;
                }
            } else if (Mode == 1 || Mode ==3) {
                k = 0;
                if (tm_PlyFlying.enabled) {
                    // Flying frames start at column 2. Once the timer is disabled, column 4 holds
                    // the last pose.
                    i = tm_PlyFlying.getCurrentFrame() + 2;
                } else {
                    i = 4;
                }
            }else {
                i = 0;
                k = 0;
            }
        }
        // Cells are 3*iSlot squares: walking frame 2 reads (6, 3) to (9, 6) in slot units.
        elSrc.set(3 * i * iSlot, 3 * k * iSlot, 3 * (i + 1) * iSlot, 3 * (k + 1) * iSlot);

        canvas.drawBitmap(bmpPlayer, elSrc, elDst, paint);
        // extra overlay drawn during the last frames of the stand timer
        if (player.isPlayerRunning()) {
            // elSrc and elDst are shared fields that this overlay overwrites, so later draws must
            // set both again.
            if (tm_PlyStand.getCurrentFrame() >= tm_PlyStand.getFrames() - 2) {
                elDst.set(x + iSlot, y, x + iSlot * 2, y + iSlot);
                elSrc.set(iSlot * 4, 0, iSlot * 5, iSlot);
                canvas.drawBitmap(bmpPlayer, elSrc, elDst, paint);
                // New frame counts range from 20 to 49, since nextInt(30) returns 0 to 29.
                if (tm_PlyStand.getCurrentFrame() >= tm_PlyStand.getFrames() - 1) {
                    tm_PlyStand.setFrames(rand.nextInt(30) + 20); // random new length once the last frame is reached
                }

            }
        }

        if (shield) {
            // The shield is 3 by 2 slots and covers only the top two slots of the player cell.
            elSrc.set(iSlot * 3, iSlot, iSlot * 6, iSlot * 3);
            elDst.set(x, y, x + 3 * iSlot, y + 2 * iSlot);
            canvas.drawBitmap(bmpPlayer, elSrc, elDst, paint);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

}
