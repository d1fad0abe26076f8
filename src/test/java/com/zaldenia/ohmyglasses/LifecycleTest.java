/*
 * Drives the activity through Game to check that progress reaches lsttww.dat and is read back at
 * launch, and that a damaged file is ignored. Other tests check that backgrounding pauses and
 * drops the sound players while resume rebuilds them, and that recreation brings back a running
 * stage or the level select. The helpers read World's fields by name through Game.get.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldenia.ohmyglasses.host.Game;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Progress file, background and resume, the back key and recreation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest {
	private static File progress(Game g) {
		// The progress file is looked for in the second external files directory, index 1.
		return new File(g.activity().getExternalFilesDirs(null)[1], "lsttww.dat");
	}

	@SuppressWarnings("unchecked")
	private static ArrayList<StageInfo> stages(Game g) {
		return (ArrayList<StageInfo>) Game.get(g.world(), "stages");
	}

	private static Game playStage1() {
		return Steps.play(Steps.levelSelect());
	}

	@Test
	public void progressIsSavedAndLoadedAtLaunch() {
		Game g = Steps.title();
		// Sound starts at 1, so turning it off with (16, 14) gives a value the saved file must
		// carry across the relaunch.
		g.tap(16, 14);
		assertEquals(0, g.field("sound"));
		g.tap(13, 13).waitState(World.LEVELSELECT);
		assertTrue(progress(g).exists());
		int stages = stages(g).size();
		g.relaunch();
		assertEquals(0, g.field("sound"));
		assertEquals(stages, stages(g).size());
	}

	@Test
	public void damagedProgressFileIsIgnored() throws Exception {
		Game g = Steps.title();
		g.tap(16, 14).tap(13, 13).waitState(World.LEVELSELECT);
		try (RandomAccessFile f = new RandomAccessFile(progress(g), "rw")) {
			// One byte, two from the end, is overwritten with 0x55; after relaunch sound is back
			// at 1, so the saved setting was not used.
			f.seek(f.length() - 2);
			f.write(0x55);
		}
		g.relaunch();
		assertEquals(1, g.field("sound"));
	}

	@Test
	public void backgroundPausesAndSavesThenResumeRebuildsTheSound() {
		Game g = playStage1();
		g.background();
		assertEquals(World.PAUSED, g.state());
		assertTrue(progress(g).exists());
		// In the background both players are null; resume builds them again but leaves the game
		// paused.
		assertNull(Game.get(g.world(), "soundP"));
		assertNull(Game.get(g.world(), "mediaP"));
		g.resume();
		assertNotNull(Game.get(g.world(), "soundP"));
		assertNotNull(Game.get(g.world(), "mediaP"));
		assertEquals(World.PAUSED, g.state());
	}

	@Test
	public void backKeyInEachState() {
		Game g = new Game();
		g.back();
		assertEquals(World.MAINMENU, g.state());
		g = Steps.levelSelect();
		// (6, 6) opens a stage info; back returns to the level select and a second back goes to
		// the title.
		g.tap(6, 6).waitState(World.STAGEINFO).waitReady().back();
		g.waitState(World.LEVELSELECT).back();
		assertEquals(World.MAINMENU, g.state());
	}

	@Test
	public void backKeyEndsTheCinematic() {
		Game g = new Game();
		g.waitState(World.CINEMATIC).back();
		// Back moves the cinematic to its last line, the length of script 2 minus one, and from
		// there it goes on to the title.
		assertEquals(Global.SCENE_SCRIPT[2].length - 1, g.field("cScriptLine"));
		g.waitState(World.MAINMENU);
	}

	@Test
	public void recreateWhilePlayingResumesTheSameStagePaused() {
		Game g = playStage1();
		// Odd values for points and lives make it plain that recreate carried them over rather
		// than resetting them.
		Game.set(g.world(), "points", 42);
		Game.set(g.world(), "lifes", 7);
		// Twenty frames run before the snapshot of level, collectables and player X that recreate
		// must reproduce.
		g.frames(20);
		int level = g.field("cLevel");
		int[] styles = collectables(g);
		float x = ((Number) Game.get(Game.get(g.world(), "player"), "X")).floatValue();
		g.recreate();
		assertEquals(World.PAUSED, g.state());
		assertEquals(level, g.field("cLevel"));
		assertEquals(42, g.field("points"));
		assertEquals(7, g.field("lifes"));
		assertArrayEquals(styles, collectables(g));
		assertEquals(x, ((Number) Game.get(Game.get(g.world(), "player"), "X")).floatValue(), 0.01f);
	}

	@Test
	public void recreateInTheLevelSelectKeepsTheStageList() {
		Game g = Steps.levelSelect();
		int stages = stages(g).size();
		g.recreate();
		g.waitState(World.LEVELSELECT);
		assertEquals(stages, stages(g).size());
		// After recreate the activity must still be live, not finishing.
		assertFalse(g.activity().isFinishing());
	}

	private static int[] collectables(Game g) {
		Object[] sprites = (Object[]) Game.get(g.world(), "tCollect");
		int[] r = new int[sprites.length];
		// Each collectable gives its style when enabled and -1 when not, so items already picked
		// up are compared too.
		for (int i = 0; i < r.length; i++)
			r[i] = (Boolean) Game.get(sprites[i], "enabled") ? (Integer) Game.get(sprites[i], "style") : -1;
		return r;
	}
}
