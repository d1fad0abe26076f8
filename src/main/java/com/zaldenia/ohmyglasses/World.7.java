package com.zaldenia.ohmyglasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class World extends SurfaceView implements Runnable, SurfaceHolder.Callback {
	private Sprite[] tEnemy = new Sprite[12];
	private Sprite[] tAnim = new Sprite[8];
	private Player player;
	private Map mapa;
	byte gameState = 0;
	private boolean sound = true;
	private int virtualWidth = 0;
	private int virtualHeight = 0;
	private int menuItemsXPage = 0;
	private int menuNumPages = 0;
	private int menuCurrPage = 0;
	private int cLevel = 0;
	private int totStars = 0;
	private int iSlot = 0;
	private Paint paint = new Paint();
	private int gStars = 0;
	private int points = 0;
	private int lifes = 0;
	private int tmpPortal = -1;
	private Timer tm_blink = new Timer(2, 240);
	private Timer tm_sleep = new Timer(10, 50, 1);
	private ArrayList<StageInfo> stages = new ArrayList<StageInfo>();
	private Context context;
	private int cScriptLine = 0;
	private int cScript = 0;
	private int movMenu = 0;
	private String strCandies = "";
	private Bitmap background;
	private Bitmap bmpComic;
	private Rect bgDst;
	private Rect bgSrc;

	private void doDrawCinematic(Canvas canvas) {
		if (Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].startsWith("{")
				&& Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].endsWith("}")) {
			// a line in braces is a script command
			if (Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].length() > 2) {
				// Advance before running the command: THEEND resets cScriptLine to 0, and a later
				// increment would undo that.
				this.cScriptLine++;
				rScript(Global.SCENE_SCRIPT[this.cScript][this.cScriptLine - 1]
						.substring(1, Global.SCENE_SCRIPT[this.cScript][this.cScriptLine - 1].length() - 1));
			}
		} else {
			// scene line: text/sound/frames/vignettes...
			String[] parts = Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].split("/");
			if (parts.length >= 4) {
				// The timer has expired, so the next line is prepared now. This frame still draws
				// the line already split into parts.
				if (!this.tm_sleep.enabled) {
					// Past the last line the script ends and the game returns to state 7.
					if (this.cScriptLine + 1 >= Global.SCENE_SCRIPT[this.cScript].length) {
						setState((byte) 7);
						return;
					}
					this.cScriptLine++;
					// A command line sets no timer, so it runs on the next frame.
					if (!Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].startsWith("{")
							|| !Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].endsWith("}")) {
						String[] next = Global.SCENE_SCRIPT[this.cScript][this.cScriptLine].split("/");
						this.tm_sleep.setFrames(Integer.parseInt(next[2]));
						this.tm_sleep.enabled = true;
						if (Integer.parseInt(next[1]) != -1) {
							playSound(Integer.parseInt(next[1]));
						}
						// Clear to transparent so the previous line's vignettes are not left under
						// the new ones.
						this.bmpComic.eraseColor(0);
						for (int k = 3; k < next.length; k++) {
							decodePaths(this.context, "svg_vign" + next[k], this.bmpComic, 3, new int[]{0}, new int[]{0});
						}
					}
				}
				// A "$" line draws its text on a light frame instead of a dark one.
				if (parts[0].startsWith("$")) {
					drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 0xffcccccc, false, false);
					drawString(canvas, 0, parts[0], (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 4) * iSlot, 5, 2);
				} else if (parts[0].length() > 0) {
					drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 0xff222222, false, false);
					if (parts[0].compareTo("ending0") == 0) {
						drawString(canvas, "thanks for playing!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 1) * iSlot, 4, 1);
					} else if (parts[0].compareTo("ending1") == 0) {
						drawString(canvas, "thanks for playing!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 1) * iSlot, 4, 1);
						drawString(canvas, 2, "bigcandies collected:", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 1) * iSlot, 4, 1);
						drawString(canvas, this.strCandies, (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 2) * iSlot, 4, 1);
					} else if (parts[0].compareTo("ending2") == 0) {
						drawString(canvas, 1, "the end!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 4) * iSlot, 4, 1);
						drawString(canvas, "thanks for playing!", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 1) * iSlot, 4, 1);
						drawString(canvas, 2, "bigcandies collected:", (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 1) * iSlot, 4, 1);
						drawString(canvas, this.strCandies, (virtualWidth / 2) * iSlot, ((virtualHeight / 2) + 2) * iSlot, 4, 1);
					} else if (Integer.parseInt(parts[3]) == 12) {
						drawString(canvas, parts[0], (virtualWidth / 2) * iSlot, (virtualHeight / 2) * iSlot, 5, 1);
					} else {
						drawString(canvas, parts[0], (virtualWidth / 2) * iSlot, ((virtualHeight / 2) - 5) * iSlot, 5, 1);
					}
				} else {
					drawFrame(canvas, 0, 0, virtualWidth, virtualHeight, 0xffcccccc, false, false);
				}
				if (Integer.parseInt(parts[3]) != -1) {
					canvas.drawBitmap(this.bmpComic, ((virtualWidth / 2) - 12) * iSlot, ((virtualHeight / 2) - 7) * iSlot, paint);
				}
				paint.setColor(0xff000000);
			}
		}
		// The animation is drawn for every line type, commands included.
		drawAnimation(canvas, 12, (virtualWidth - 3) * iSlot, (virtualHeight - 2) * iSlot, 62);
	}

	private void rScript(String script) {
		// BOSS reuses PLAY to resume gameplay and then starts the loop sound.
		if (script.compareTo("BOSS") == 0) {
			this.mapa.activeBoss();
			rScript("PLAY");
			playLoop();
			return;
		}
		if (script.compareTo("COMPLETE") == 0) {
			this.mapa.Finish();
			return;
		}
		if (script.compareTo("DIZZY") == 0) {
			this.player.isDizzy = true;
			for (int k = 0; k < this.tAnim.length; k++) {
				this.tAnim[k].enabled = false;
			}
			return;
		}
		if (script.compareTo("CINEMATIC") == 0) {
			setState((byte) 12);
			return;
		}
		if (script.compareTo("STHEEND") == 0) {
			// Fewer than 65 stars gives the plain ending. Otherwise the game resumes with portal
			// 27 set.
			if (this.gStars < 65) {
				rScript("THEEND");
				return;
			} else {
				this.tmpPortal = 27;
				stopLoop();
				rScript("PLAY");
				return;
			}
		}
		if (script.compareTo("STAGEINFO") == 0) {
			this.cScript = 0;
			setState((byte) 13);
			return;
		}
		if (script.compareTo("LEVELSELECT") == 0) {
			this.cScript = 0;
			setState((byte) 6);
			return;
		}
		if (script.compareTo("MAINMENU") == 0) {
			this.cScript = 0;
			setState((byte) 7);
			return;
		}
		if (script.compareTo("THEEND") == 0) {
			addStars();
			// The current level is marked 2 before saving so the save includes it.
			this.stages.get(this.cLevel).Param[5] = 2;
			for (int k = 0; k < this.tEnemy.length; k++) {
				this.tEnemy[k].enabled = false;
			}
			droidFile.saveData(this.stages,this.lifes, this.gStars, this.points,this.sound,this.context);
			this.strCandies = "";
			// Build one glyph per star: G for collected (k < gStars), C for the rest, and N before
			// every 20th. With totStars 45 and gStars 22 this gives 20 G, N, 2 G, 18 C, N, 5 C.
			for (int k = 0; k < this.totStars; k++) {
				if (k % 20 == 0 && k > 0) {
					strCandies = strCandies + "N";
				}
				if (k >= this.gStars) {
					strCandies = strCandies + "C";
				} else {
					strCandies = strCandies + "G";
				}
			}
			// Switches to script 11 from its first line.
			this.cScript = 11;
			this.cScriptLine = 0;
			return;
		}
		if (script.compareTo("PLAY") == 0) {
			this.gameState = 1;
			this.player.idle = false;
			// -1 means no script is running.
			this.cScript = -1;
			this.player.run();
			return;
		}
	}
	private void doDrawMenuStage(Canvas canvas) {
		int posInPage;
		int cont,u, v, k, pF;
		String strPage;
		// Entry 0 is never listed, so cont - 1 is always a valid index. With 8 items per page,
		// page 1 starts at stage 9.
		cont = (menuCurrPage * menuItemsXPage) + 1;
		canvas.drawBitmap(background, 
				bgSrc,  
				bgDst, null);// draw the scaled original bitmap
		drawCollectable(canvas, 4, ((virtualWidth / 2) - 10) * iSlot, iSlot);
		drawCollectable(canvas, 0, ((virtualWidth / 2) - 2) * iSlot, iSlot);
		drawCollectable(canvas, 3, ((virtualWidth / 2) + 6) * iSlot, iSlot);
		drawButton(canvas, ((virtualWidth / 2) - 15) * iSlot, 1 * iSlot, "M", 4, 2, 0xffffe26d, 0xffffffff, tm_blink.getCurrentFrame(), false);
		drawButton(canvas, ((virtualWidth / 2) + 11) * iSlot, 1 * iSlot, "Ú", 4, 2, 0xffffe26d, 0xffffffff, tm_blink.getCurrentFrame(), false);
		strPage = " X" + this.lifes;
		drawString(canvas, strPage, ((virtualWidth / 2) - 9) * iSlot, 2 * iSlot, 1, 1);
		strPage = " X" + this.points;
		drawString(canvas, strPage, ((virtualWidth / 2) - 1) * iSlot, 2 * iSlot, 1, 1);
		strPage = " X" + this.gStars;
		drawString(canvas, strPage, ((virtualWidth / 2) + 7) * iSlot, 2 * iSlot, 1, 1);
		strPage = " ";
		// Page dots: F marks the current page and E the others.
		for (k = 0; k < this.menuNumPages; k++) {
			if (k == menuCurrPage)
				strPage += "F ";
			else
				strPage += "E ";
		}
		drawString(canvas, strPage, (virtualWidth / 2) * iSlot, (virtualHeight / 2) * iSlot, 5, 1);
		// While the page slide is running, items are offset by movMenu, which steps one unit
		// toward 0 per frame.
		if ((tm_sleep.enabled) && (movMenu != 0)) {
			v = 0;
			u = 0;
			for (k = 0; k < menuItemsXPage; k++) {
				// Slots past the last stage stay empty, but u, v and cont still advance so the
				// grid keeps its layout.
				if (cont < stages.size()) {
					// pF counts the set bits 0..2 of Param[3], so it is 0 to 3.
					pF = 0;
					if ((stages.get(cont).Param[3] & 1) != 0)
						pF = 1;
					if ((stages.get(cont).Param[3] & 2) != 0)
						pF++;
					if ((stages.get(cont).Param[3] & 4) != 0)
						pF++;

					// Param[5] selects the label: 0 shows "B", 1 shows the stage number, and 2
					// shows the number plus Param[2] G/C marks.
					if (stages.get(cont).Param[5] == 0) {

						strPage = "B";
						posInPage = cont;
						// The Param[1] count is shown only when the previous stage has Param[5] ==
						// 2.
						if (stages.get( posInPage).Param[1] > 0)
							if (stages.get( cont - 1).Param[5] == 2) {
								strPage = "BNGX" + stages.get( posInPage).Param[1];
							}

						drawButton(canvas, (movMenu + ((virtualWidth / 2) - 11) + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff777777, 0xffffffff);
					} else if (stages.get( cont).Param[5] == 1) {
						drawButton(canvas, (movMenu + ((virtualWidth / 2) - 11) + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, Integer.toString(cont), 4, 3, 0xffffe26d, 0xffffffff);

					} else if (stages.get( cont).Param[5] == 2) {												
						strPage = "" + cont + "N";
						for (int tz = 0; tz < stages.get( cont).Param[2]; tz++) {
							if (pF > tz) {
								strPage += "G";
							} else {
								strPage += "C";
							}
						}

						drawButton(canvas, (movMenu + ((virtualWidth / 2) - 11) + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff4dd3fd, menuCurrPage);
					}

				}
				u++;
				// Four columns per row, 6 units apart, with rows 5 units apart.
				if (u == 4) {
					v++;
					u = 0;
				}
				cont++;
			}
			if (movMenu < 0) {
				movMenu = movMenu + 1;
			} else if (movMenu > 0) {
				movMenu = movMenu - 1;
			}
		} else {
			// With no slide running, the offset is reset so the next slide starts from 0.
			movMenu = 0;
			v = 0;
			u = 0;
			for (k = 0; k < menuItemsXPage; k++) {
				if (cont < stages.size()) {
					pF = 0;
					if ((stages.get(cont).Param[3] & 1) != 0)
						pF = 1;
					if ((stages.get(cont).Param[3] & 2) != 0)
						pF++;
					if ((stages.get(cont).Param[3] & 4) != 0)
						pF++;

					if (stages.get( cont).Param[5] == 0) {

						strPage = "B";
						posInPage = cont;
						if (stages.get( posInPage).Param[1] > 0)
							if (stages.get( cont - 1).Param[5] == 2) {
								strPage = "BNGX" + stages.get( posInPage).Param[1];
							}

						drawButton(canvas, ((virtualWidth / 2) - 11 + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff777777, 0xffffffff, tm_blink.getCurrentFrame(), false);
					} else if (stages.get( cont).Param[5] == 1) {
						drawButton(canvas, ((virtualWidth / 2) - 11 + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, Integer.toString(cont), 4, 3, 0xffffe26d, 0xffffffff, tm_blink.getCurrentFrame(), false);

					} else if (stages.get( cont).Param[5] == 2) {												
						strPage = "" + cont + "N";
						for (int tz = 0; tz < stages.get( cont).Param[2]; tz++) {
							if (pF > tz) {
								strPage += "G";
							} else {
								strPage += "C";
							}
						}

						drawButton(canvas, ((virtualWidth / 2) - 11 + u * 6) * iSlot, ((virtualHeight / 2) - 4 + (v * 5)) * iSlot, strPage, 4, 3, 0xff8fccd9, menuCurrPage);
					}

				}
				u++;
				if (u == 4) {
					v++;
					u = 0;
				}
				cont++;
			}
		}

		// An arrow is drawn only when a page exists in that direction.
		if (menuCurrPage > 0)
			drawButton(canvas, ((virtualWidth / 2) - 15) * iSlot, ((virtualHeight / 2) - 1) * iSlot, "L", 2, 2, 0xffbbbbbb, 0xffffffff);
		if (menuCurrPage < menuNumPages - 1)
			drawButton(canvas, ((virtualWidth / 2) + 13) * iSlot, ((virtualHeight / 2) - 1) * iSlot, "R", 2, 2, 0xffbbbbbb, 0xffffffff);

	}
}
