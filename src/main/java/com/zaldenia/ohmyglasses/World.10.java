package com.zaldenia.ohmyglasses;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	private int iSlot = 0; // Base block size in Pixels.
	private Paint paint = new Paint();

	/* ANIMATION PARAMETER */
	private int cDeco = 0;
	private Timer tm_PlyDizzy = new Timer(5, 80);
	private Timer tm_monster = new Timer(3, 72);
	private Timer tm_Platform = new Timer(2, 100);
	private Timer tm_LongClick = new Timer(48, 80);
	private float scrVar = 0;
	private Rect elSrc = new Rect();
	private Rect elDst = new Rect();

	/* DEFINITION OF BITMAPS */
	private Bitmap bmpCollects;
	private Bitmap bmpBlocks;
	private Bitmap bmpCollectables;

	/* VARIABLES FOR TEXT ANIMATION */
	private static final float[] TEXTANIM = { 1, 1, 0.98f, 0.95f, 0.9f, 1.5f, 2.4f };

	/**
	 * Draws one effect at (intX, intY), chosen by iAnim. Codes not listed draw nothing. iSizeRef
	 * is a pixel spread for code 0 but a sprite column for codes 6-10 and 13. The shared paint's
	 * color is changed here and is not always reset afterwards.
	 */
	private void drawAnimation(Canvas canvas, int iAnim, int intX, int intY, int iSizeRef) {
		if (iAnim == 0) {
			paint.setColor(0x60000000);
			elSrc.set(cDeco * iSlot, 0, (cDeco + 1) * iSlot, iSlot);
			// The four copies sit iSizeRef * scrVar / 100 pixels left and right of intX. For
			// example, iSizeRef 40 and scrVar 50 give 20 px. The lower pair is shifted a further
			// half slot outward.
			elDst.set(intX - (int) (iSizeRef * scrVar / 100), intY - iSlot,
					intX + iSlot - (int) (iSizeRef * scrVar / 100), intY);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
			elDst.set(intX + (int) (iSizeRef * scrVar / 100), intY - iSlot, intX + iSlot + (int) (iSizeRef * scrVar / 100),
					intY);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
			elDst.set(intX - (int) (iSizeRef * scrVar / 100) - iSlot / 2, intY + iSlot,
					intX + iSlot - (int) (iSizeRef * scrVar / 100) - iSlot / 2, intY + 2 * iSlot);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
			elDst.set(intX + (int) (iSizeRef * scrVar / 100) + iSlot / 2, intY + iSlot,
					intX + iSlot + (int) (iSizeRef * scrVar / 100) + iSlot / 2, intY + 2 * iSlot);
			canvas.drawBitmap(bmpBlocks, elSrc, elDst, paint);
		} else if (iAnim == 1) {
			int[] iRed = { 0xBBFFDA00, 0xBBFFDA00, 0xBBFF0000 };

			// With null positions the three colors are spread evenly over the radius. The radius
			// is (3 * iSlot + frame * iSlot / 2) / 2, so iSlot 32 at frame 2 gives (96 + 32) / 2 =
			// 64.
			paint.setShader(new RadialGradient(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, iRed, null, Shader.TileMode.MIRROR));
			canvas.drawCircle(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, paint);
			// The paint is shared, so the shader must be cleared here or every later draw would
			// use this gradient.
			paint.setShader(null);

			drawString(canvas, tm_Platform.getCurrentFrame(), "crash!", intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, 5,
					TEXTANIM[0]);
		} else if (iAnim == 2) {
			int[] iRed = { 0x90FFFFFF, 0x90FFFFFF, 0x900068FF };

			paint.setShader(new RadialGradient(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, iRed, null, Shader.TileMode.MIRROR));
			canvas.drawCircle(intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, (iSlot * 3 + tm_monster
					.getCurrentFrame() * iSlot / 2)
					/ 2, paint);
			paint.setShader(null);

			drawString(canvas, tm_Platform.getCurrentFrame(), "puff!", intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, 5,
					TEXTANIM[0]);
		} else if (iAnim == 12) {
			elSrc.set(iSlot * 9, iSlot, iSlot * 12, iSlot * 4);
			// This switch has no default. A frame outside 0-4 keeps the elDst and color from the
			// previous draw.
			switch (tm_PlyDizzy.getCurrentFrame()) {
				case 0 :
				case 4 :
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					paint.setColor(0x6000E0FF);
					break;
				case 1 :
				case 3 :
					elDst.set(intX - (int) (0.7 * iSlot), intY - (int) (0.7 * iSlot), intX + (int) (1.3 * iSlot), intY
							+ (int) (1.3 * iSlot));
					paint.setColor(0x3000E0FF);
					break;
				case 2 :
					elDst.set(intX - (int) (0.4 * iSlot), intY - (int) (0.4 * iSlot), intX + (int) (1.6 * iSlot), intY
							+ (int) (1.6 * iSlot));
					paint.setColor(0x1000E0FF);
			}
			canvas.drawCircle(intX - iSlot, intY - iSlot, 2*(iSlot), paint);

			paint.setColor(Color.BLACK);
			// A null paint draws the bitmap opaque. The black set just above only affects later
			// draws.
			canvas.drawBitmap(bmpCollects, elSrc, elDst, null);
			if (tm_PlyDizzy.getCurrentFrame() == 0 || tm_PlyDizzy.getCurrentFrame() == 4) {
				drawSymbol(canvas, 3, intX - (int) (1.5f * iSlot), intY - (int) (2.5 * iSlot), false);
			}
		} else if (iAnim == 15) {
			elSrc.set(iSlot * 9, iSlot, iSlot * 12, iSlot * 4);
			// The "tap!" frames come in pairs eight apart (3-4, 11-12 and so on), each next to a
			// medium pulse. The last group, 43-46, is shifted by one frame.
			switch (tm_LongClick.getCurrentFrame()) {
				case 2 :
				case 5 :
				case 10 :
				case 13 :
				case 18 :
				case 21 :
				case 26 :
				case 29 :
				case 34 :
				case 37 :
				case 43 :
				case 46 :
					elDst.set(intX - (int) (0.7 * iSlot), intY - (int) (0.7 * iSlot), intX + (int) (1.3 * iSlot), intY
							+ (int) (1.3 * iSlot));
					paint.setColor(0x66FFD42A);
					break;
				case 3 :
				case 4 :
				case 11 :
				case 12 :
				case 19 :
				case 20 :
				case 27 :
				case 28 :
				case 35 :
				case 36 :
				case 44 :
				case 45 :
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					drawString(canvas, 2, "tap!", intX + iSlot, intY - 2 * iSlot, 5, 1);
					paint.setColor(0xAAFFD42A);
					break;
				default :
					elDst.set(intX - (int) (0.4 * iSlot), intY - (int) (0.4 * iSlot), intX + (int) (1.6 * iSlot), intY
							+ (int) (1.6 * iSlot));
					paint.setColor(0x10FFD42A);
					break;
			}
			canvas.drawCircle(intX - iSlot, intY - iSlot, iSlot, paint);

			paint.setColor(0x99000000);
			canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
			paint.setColor(Color.BLACK);
		} else if (iAnim == 14) {
			elSrc.set(iSlot * 9, iSlot, iSlot * 12, iSlot * 4);
			// Only frames 0-2, 16-18 and 32-34 pulse. Every other frame shows the full-size icon
			// and "hold!".
			switch (tm_LongClick.getCurrentFrame()) {
				case 1 :
				case 17 :
				case 33 :
					elDst.set(intX - (int) (0.4 * iSlot), intY - (int) (0.4 * iSlot), intX + (int) (1.6 * iSlot), intY
							+ (int) (1.6 * iSlot));
					paint.setColor(0x10FFD42A);
					break;
				case 0 :
				case 2 :
				case 16 :
				case 18 :
				case 32 :
				case 34 :
					elDst.set(intX - (int) (0.7 * iSlot), intY - (int) (0.7 * iSlot), intX + (int) (1.3 * iSlot), intY
							+ (int) (1.3 * iSlot));
					paint.setColor(0x66FFD42A);
					break;
				default :
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					drawString(canvas, 2, "hold!", intX + iSlot, intY - 2 * iSlot, 5, 1);
					paint.setColor(0xAAFFD42A);
					break;
			}
			canvas.drawCircle(intX - iSlot, intY - iSlot, iSlot, paint);

			paint.setColor(0x99000000);
			canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
			paint.setColor(Color.BLACK);
		} else if (iAnim == 6 || iAnim == 8 || iAnim == 9 || iAnim == 7 || iAnim == 13 || iAnim == 10) {
			paint.setColor(0x88000000);
			// Each frame takes a larger cell from the sheet: 1, 2, then 3 slots wide. iSizeRef
			// picks the column. For example, iSizeRef 2 and iSlot 32 at frame 2 read x 192..288.
			switch (tm_monster.getCurrentFrame()) {
				case 0 :
					elSrc.set(iSizeRef * iSlot, 0, (iSizeRef + 1) * iSlot, iSlot);
					elDst.set(intX - iSlot / 2, intY - iSlot / 2, intX + iSlot / 2, intY + iSlot / 2);
					canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
					break;
				case 1 :
					elSrc.set(iSizeRef * 2 * iSlot, 0, (iSizeRef + 1) * 2 * iSlot, iSlot * 2);
					elDst.set(intX - iSlot, intY - iSlot, intX + iSlot, intY + iSlot);
					canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
					break;
				case 2 :
					elSrc.set(iSizeRef * 3 * iSlot, iSlot, (iSizeRef + 1) * 3 * iSlot, iSlot * 4);
					elDst.set(intX - (int) (1.5 * iSlot), intY - (int) (1.5 * iSlot), intX + (int) (1.5 * iSlot), intY
							+ (int) (1.5 * iSlot));
					canvas.drawBitmap(bmpCollects, elSrc, elDst, paint);
					break;
			}
			if (iAnim == 13) {
				drawString(canvas, tm_Platform.getCurrentFrame(), "x3", intX + iSlot * 3 / 2, intY + iSlot * 3 / 2, 5,
						TEXTANIM[0]);
			}
		} else if (iAnim == 5) {
			drawString(canvas, 2, "+5", intX + iSlot, intY, 5, 1);
		} else if (iAnim == 3) {
			drawString(canvas, 2, "+1", intX + iSlot, intY, 5, 1);
		} else if (iAnim == 4) {
			drawString(canvas, 2, "+3", intX + iSlot, intY, 5, 1);
		} else if (iAnim == 11) {
			paint.setColor(0xAA000000);
			elSrc.set(0, 0, iSlot * 2, iSlot * 2);
			// The left edge truncates frame * iSlot * 0.2f as a whole, while the right edge
			// multiplies the already truncated step. With iSlot 32 the step is 6, so frame 1 spans
			// x+42..x+66.
			elDst.set(intX + (int) (iSlot * 1.5f)
					- (int) (tm_monster.getCurrentFrame()
					* iSlot * 0.2f),
					intY + (int) (iSlot * 0.7f)
							- (int) (tm_monster.getCurrentFrame()
							* iSlot * 0.2f),
					intX + (int) (iSlot * 1.5f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.2f),
					intY + (int) (iSlot * 0.7f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.2f));
			canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
			elSrc.set(iSlot * 16, 0, iSlot * 18, iSlot * 2);
			// This sprite uses 3 - frame, so it shrinks while the other two grow.
			elDst.set(intX + 2 * iSlot - (int) ((3 - tm_monster.getCurrentFrame()) * iSlot * 0.18f),
					intY + (int) (iSlot * 1.2f) - (int) ((3 - tm_monster.getCurrentFrame()) * iSlot * 0.18f),
					intX + 2 * iSlot + (3 - tm_monster.getCurrentFrame() + 2) * (int) (iSlot * 0.18f),
					intY + (int) (iSlot * 1.2f) + (3 - tm_monster.getCurrentFrame() + 2) * (int) (iSlot * 0.18f));
			canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
			elSrc.set(iSlot * 12, 0, iSlot * 14, iSlot * 2);
			elDst.set(intX + (int) (iSlot * 2.5f)
					- (int) (tm_monster.getCurrentFrame()
					* iSlot * 0.15f),
					intY + (int) (iSlot * 0.7f)
							- (int) (tm_monster.getCurrentFrame()
							* iSlot * 0.15f),
					intX + (int) (iSlot * 2.5f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.15f),
					intY + (int) (iSlot * 0.7f)
							+ (tm_monster.getCurrentFrame() + 2)
							* (int) (iSlot * 0.15f));
			canvas.drawBitmap(bmpCollectables, elSrc, elDst, paint);
		}
	}
}
