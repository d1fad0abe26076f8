package com.zaldenia.ohmyglasses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// This section draws the cell-based background, framed buttons and bitmap-font text on a canvas.
public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    private Bitmap bmpCollectables;
    private Paint paint = new Paint();
    /**
     * Scroll offset in pixels, shared by every drawFrame call. Any call with bFading false resets
     * it to 0, and each fading frame drawn in one pass advances it again.
     */
    private float frameC = 0.0f;
    private Timer tm_PlyDizzy = new Timer(5, 80);

    private Bitmap previews;

    /**
     * Draws a panel whose position and size are in cells of iSlot pixels, with an optional drop
     * shadow. When bFading is set, a translucent tile pattern scrolls across it diagonally.
     */
    private void drawFrame(Canvas c, int iX, int iY, int iAmpX, int iAmpY, int iHexColor, boolean bFading, boolean bShadow) {

        int pic[] = {0, 3, 1, 0, 2, 1, 3, 2};
        int aux = 0;
        int x, y;

        Paint pnt = new Paint();
        pnt.setColor(0xff000000);

        iX *= iSlot;
        iY *= iSlot;

        // Example with iSlot 10, a 3×2 frame at cell (1,1): shadow spans 9,9 to 44,34 and the fill
        // spans 10,10 to 40,30.
        if (bShadow)
            c.drawRect(iX - 0.1f * iSlot, iY - 0.1f * iSlot, iX + 0.4f * iSlot + iAmpX * iSlot, iY + 0.4f * iSlot + iAmpY * iSlot, pnt);
        pnt.setColor(iHexColor);
        c.drawRect(iX, iY, iX + iAmpX * iSlot, iY + iAmpY * iSlot, pnt);

        if (bFading) {
            // Wrapping at 32 cells is seamless. Rows repeat every 8 × 4 = 32 cells, tiles repeat
            // every 4 × 4 = 16 cells, and a shift of 8 rows keeps the odd/even stagger. With iSlot
            // 10 the offset grows 1 px per call and wraps after 320 calls.
            frameC += iSlot * 0.1f;
            if (frameC >= (32 * iSlot))
                frameC = 0.0f;
        } else
            frameC = 0.0f;
        // Alpha 0x20 (32 of 255) makes drawBitmap blend the tiles in at about one-eighth opacity.
        pnt.setColor(0x20ffffff);
        // The pattern is laid from the bottom-right corner up and left. The offset pushes it down
        // and right, and further rows and columns fill in at the top and left.
        y = iY + ((iAmpY - 2) * iSlot) + (int) frameC;
        aux = 0;
        // Rows continue while a 2-cell tile still reaches below the top edge. Tiles are 2 cells
        // square on a 4-cell pitch, which leaves gaps between them.
        for (int i = 0; y + (iSlot * 2) > iY; i++) {
            // each row starts at its own tile of the pattern and then cycles through the four tiles
            int tile = pic[aux];
            // Odd rows start 2 cells further left, staggering the grid.
            if (i % 2 == 1)
                x = (iX + (iAmpX - 2) * iSlot) + (int) frameC;
            else
                x = (iX + iAmpX * iSlot) + (int) frameC;
            while (x + (iSlot * 2) > iX) {
                elDst.set(x, y, x + 2 * iSlot, y + 2 * iSlot);
                switch (tile) {
                    case 0:
                        // Tile sources are 2×2-cell areas in the top two cell rows of
                        // bmpCollectables.
                        elSrc.set(0, 0, 2 * iSlot, 2 * iSlot);
                        break;
                    case 1:
                        elSrc.set(14 * iSlot, 0, 16 * iSlot, 2 * iSlot);
                        break;
                    case 2:
                        elSrc.set(12 * iSlot, 0, 14 * iSlot, 2 * iSlot);
                        break;
                    case 3:
                        elSrc.set(16 * iSlot, 0, 18 * iSlot, 2 * iSlot);
                        break;
                }
                // Only the tile's top-left corner is tested. Tiles starting past the right or
                // bottom edge are skipped, while tiles straddling an edge are drawn whole.
                if (x < iX + iAmpX * iSlot && y < iY + iAmpY * iSlot)
                    c.drawBitmap(bmpCollectables, elSrc, elDst, pnt);
                if (++tile >= 4) tile = 0;
                x -= iSlot * 4;
            }
            if (++aux >= pic.length) aux = 0;
            y -= iSlot * 4;
        }
    }

    private void drawButton(Canvas c, int x, int y, String sLabel, int amp_x, int amp_y, int col, int picStyle) {
        drawButton(c, x, y, sLabel, amp_x, amp_y, col, picStyle, 0, true);
    }

    /**
     * Here x and y are pixels, not cells. A picStyle of -1 draws a rounded border filled with col.
     * Otherwise the picStyle-th 3×3-cell image of previews is scaled into the inset, and col goes
     * unused.
     */
    private void drawButton(Canvas c, int x, int y, String sLabel, int amp_x, int amp_y, int col, int picStyle, int fontStyle, boolean onoff) {

        int iHeight = iSlot * amp_y;
        int iWidth = iSlot * amp_x;

        paint.setColor(0xff000000);
        if (picStyle == -1) {
            // iSlot / 10 is integer division, so below 10 px the border width and corner radius
            // are 0.
            c.drawRoundRect(new RectF(x, y, x + iWidth, y + iHeight), iSlot / 10, iSlot / 10, paint);
            paint.setColor(col);
            c.drawRoundRect(new RectF(x + iSlot / 10, y + iSlot / 10, x + iWidth - iSlot / 10, y + iHeight - iSlot / 10), iSlot / 10, iSlot / 10, paint);
        } else {
            c.drawRect(x, y, x + iWidth, y + iHeight, paint);
            Rect rIn = new Rect(0 + picStyle * iSlot * 3, 0, (picStyle + 1) * iSlot * 3, iSlot * 3);
            Rect rOut = new Rect(x + iSlot / 10, y + iSlot / 10, x + iWidth - iSlot / 10, y + iHeight - iSlot / 10);
            c.drawBitmap(previews, rIn, rOut, paint);
        }

        // Alignment 4 + 1 centres the label both ways on the button. The current frame of
        // tm_PlyDizzy must stay in 0..6 to index TEXTANIM.
        if (onoff)
            drawString(c, fontStyle, sLabel, x + iWidth / 2, y + iHeight / 2, 4 + 1, TEXTANIM[tm_PlyDizzy.getCurrentFrame()]);
        else
            drawString(c, fontStyle, sLabel, x + iWidth / 2, y + iHeight / 2, 4 + 1, TEXTANIM[tm_PlyDizzy.getCurrentFrame()]);
    }

    private int iSlot = 0;
    private Bitmap bmpFont[] = new Bitmap[3];
    private Rect elSrc = new Rect();
    private Rect elDst = new Rect();
    /**
     * Scale factors for glyph size and spacing, indexed by the current frame of tm_PlyDizzy.
     */
    private final static float TEXTANIM[] = {1.0f, 1.0f, 0.98f, 0.95f, 0.90f, 1.50f, 2.40f};

    private void drawString(Canvas c, String sParagraph, int horiz, int vertic, int alligment, float tAnim) {
        drawString(c, 0, sParagraph, horiz, vertic, alligment, tAnim);
    }

    /**
     * size sets the glyph scale (0 = iSlot, 1 = double, 2 = 0.8×) and also indexes bmpFont, so it
     * must be 0..2. Each sheet must be laid out in cells of that scaled size.
     */
    private void drawString(Canvas c, int size, String sParagraph, int horiz, int vertic, int alligment, float tAnim) {

        float w, h, x, y;
        Rect elS = new Rect();
        RectF elD = new RectF();

        w = h = iSlot;
        if (size == 1) {
            w *= 2.0f;
            h *= 2.0f;
        } else if (size == 2) {
            w *= 0.8f;
            h *= 0.8f;
        }

        // Glyphs are drawn gap wide but advance only gap - sep, so neighbours overlap by sep. With
        // iSlot 20, size 0 and tAnim 1 that gives gap 20, sep 4 and an advance of 16, and a
        // 3-character line spans 3·20 − 2·4 = 52 px.
        float sep = 0.2f * tAnim * w;
        float gap = tAnim * w;

        int limw = 0;
        int pic, i, j;
        // lines are separated by 'N'
        String sPalabras[] = sParagraph.split("N");
        // 0x01 centres the block of lines on vertic and takes precedence over 0x02, which ends the
        // block at vertic. Otherwise the first line's top sits at vertic.
        if ((alligment & 0x01) == 0x01)
            y = vertic - ((h * sPalabras.length) / 2.0f);
        else if ((alligment & 0x02) == 0x02)
            y = vertic - (h * sPalabras.length);
        else
            y = vertic;
        for (j = 0; j < sPalabras.length; j++, y += h) {
            // 0x04 centres each line on horiz, 0x08 ends it at horiz, and otherwise it starts
            // there. The width used equals the span of the drawn glyphs.
            if ((alligment & 0x04) == 0x04)
                x = horiz - ((sPalabras[j].length() * gap) - (sPalabras[j].length() - 1) * sep) / 2.0f;
            else if ((alligment & 0x08) == 0x08)
                x = horiz - ((sPalabras[j].length() * gap) - (sPalabras[j].length() - 1) * sep);
            else
                x = horiz;
            for (i = 0; i < sPalabras[j].length(); i++) {
                // pic is the glyph column, limw the glyph row in the font sheet
                switch (sPalabras[j].charAt(i)) {
                    case '0':
                        pic = 0 + 0;
                        limw = 0;
                        break;
                    case '1':
                        pic = 1 + 0;
                        limw = 0;
                        break;
                    case '2':
                        pic = 2 + 0;
                        limw = 0;
                        break;
                    case '3':
                        pic = 3 + 0;
                        limw = 0;
                        break;
                    case '4':
                        pic = 4 + 0;
                        limw = 0;
                        break;
                    case '5':
                        pic = 5 + 0;
                        limw = 0;
                        break;
                    case '6':
                        pic = 6 + 0;
                        limw = 0;
                        break;
                    case '7':
                        pic = 7 + 0;
                        limw = 0;
                        break;
                    case '8':
                        pic = 8 + 0;
                        limw = 0;
                        break;
                    case '9':
                        pic = 9 + 0;
                        limw = 0;
                        break;
                    case ':':
                        pic = 10 + 0;
                        limw = 0;
                        break;
                    case 'a':
                        pic = 0 + 0;
                        limw = 1;
                        break;
                    case 'b':
                        pic = 1 + 0;
                        limw = 1;
                        break;
                    case 'c':
                        pic = 2 + 0;
                        limw = 1;
                        break;
                    case 'd':
                        pic = 3 + 0;
                        limw = 1;
                        break;
                    case 'e':
                        pic = 4 + 0;
                        limw = 1;
                        break;
                    case 'f':
                        pic = 5 + 0;
                        limw = 1;
                        break;
                    case 'g':
                        pic = 6 + 0;
                        limw = 1;
                        break;
                    case 'h':
                        pic = 7 + 0;
                        limw = 1;
                        break;
                    case 'i':
                        pic = 8 + 0;
                        limw = 1;
                        break;
                    case 'j':
                        pic = 9 + 0;
                        limw = 1;
                        break;
                    case 'k':
                        pic = 10 + 0;
                        limw = 1;
                        break;
                    case 'l':
                        pic = 0 + 0;
                        limw = 2;
                        break;
                    case 'm':
                        pic = 1 + 0;
                        limw = 2;
                        break;
                    case 'n':
                        pic = 2 + 0;
                        limw = 2;
                        break;
                    case 'o':
                        pic = 3 + 0;
                        limw = 2;
                        break;
                    case 'p':
                        pic = 4 + 0;
                        limw = 2;
                        break;
                    case 'q':
                        pic = 5 + 0;
                        limw = 2;
                        break;
                    case 'r':
                        pic = 6 + 0;
                        limw = 2;
                        break;
                    case 's':
                        pic = 7 + 0;
                        limw = 2;
                        break;
                    case 't':
                        pic = 8 + 0;
                        limw = 2;
                        break;
                    case 'u':
                        pic = 9 + 0;
                        limw = 2;
                        break;
                    case 'v':
                        pic = 10 + 0;
                        limw = 2;
                        break;
                    case 'w':
                        pic = 0 + 0;
                        limw = 3;
                        break;
                    case 'x':
                        pic = 1 + 0;
                        limw = 3;
                        break;
                    case 'y':
                        pic = 2 + 0;
                        limw = 3;
                        break;
                    case 'z':
                        pic = 3 + 0;
                        limw = 3;
                        break;
                    case '+':
                        pic = 3 + 0;
                        limw = 5;
                        break;
                    case 'Í':
                    case 'í':
                        pic = 2 + 0;
                        limw = 5;
                        break;
                    case 'Á':
                    case 'á':
                        pic = 0 + 0;
                        limw = 5;
                        break;
                    case 'É':
                    case 'é':
                        pic = 1 + 0;
                        limw = 5;
                        break;
                    case 'Ó':
                    case 'ó':
                        pic = 3 + 0;
                        limw = 5;
                        break;
                    case 'Ú':
                    case 'ú':
                        pic = 4 + 0;
                        limw = 5;
                        break;
                    case 'Ñ':
                    case 'ñ':
                        pic = 5 + 0;
                        limw = 5;
                        break;
                    case '%':
                        pic = 10 + 0;
                        limw = 3;
                        break;
                    case 'P':
                        pic = 10 + 0;
                        limw = 5;
                        break;
                    case '?':
                        pic = 6 + 0;
                        limw = 3;
                        break;
                    case 'U':
                        pic = 6 + 0;
                        limw = 5;
                        break;
                    case ',':
                        pic = 7 + 0;
                        limw = 3;
                        break;
                    case 'R':
                        pic = 7 + 0;
                        limw = 5;
                        break;
                    case '-':
                        pic = 8 + 0;
                        limw = 3;
                        break;
                    case 'D':
                        pic = 8 + 0;
                        limw = 5;
                        break;
                    case 'L':
                        pic = 9 + 0;
                        limw = 5;
                        break;
                    case '(':
                        pic = 3 + 0;
                        limw = 4;
                        break;
                    case 'X':
                        pic = 0 + 0;
                        limw = 4;
                        break;
                    case ')':
                        pic = 4 + 0;
                        limw = 4;
                        break;
                    case 'T':
                        pic = 5 + 0;
                        limw = 5;
                        break;
                    case '!':
                        pic = 5 + 0;
                        limw = 3;
                        break;
                    case 'G':
                        pic = 5 + 0;
                        limw = 4;
                        break;
                    case '.':
                        pic = 4 + 0;
                        limw = 3;
                        break;
                    case 'C':
                        pic = 7 + 0;
                        limw = 4;
                        break;
                    case '\'':
                        pic = 9 + 0;
                        limw = 3;
                        break;
                    case 'F':
                        pic = 9 + 0;
                        limw = 4;
                        break;
                    case 'S':
                        pic = 6 + 0;
                        limw = 4;
                        break;
                    case 'Z':
                        pic = 2 + 0;
                        limw = 5;
                        break;
                    case 'W':
                        pic = 2 + 0;
                        limw = 4;
                        break;
                    case 'E':
                        pic = 8 + 0;
                        limw = 4;
                        break;
                    case 'M':
                        pic = 1 + 0;
                        limw = 5;
                        break;
                    case 'H':
                        pic = 1 + 0;
                        limw = 4;
                        break;
                    case 'B':
                        pic = 10 + 0;
                        limw = 4;
                        break;
                    // Unmapped characters, such as space or an unlisted capital, draw nothing but
                    // still take one advance, so they act as blank space.
                    default:
                        pic = -1;
                        break;
                }
                if (pic != -1) {
                    // Sheet cells are w square, addressed by column pic and row limw.
                    elS.set((int) (pic * w), (int) (limw * w), (int) ((pic + 1) * w), (int) ((limw + 1) * w));
                    // The destination is gap square, so a tAnim above 1 enlarges and spreads
                    // glyphs, but line pitch h stays unscaled.
                    elD.set(i * gap + x - (i * sep), y, (i + 1) * gap + x - (i * sep), y + gap);
                    c.drawBitmap(bmpFont[size], elS, elD, null);
                }
            }
        }
    }
}
