/*
 * Taps the title and level select through Game. The sound toggle must stop and restart the music
 * player, and the arrows page the stage grid. A locked stage ignores taps, the erase box cancels
 * or resets progress, and a Spanish locale selects language 1.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import com.zaldenia.ohmyglasses.host.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	@Test
	public void titleTogglesSoundAndOpensTheLevelSelect() {
		Game g = Steps.title();
		assertTrue(music(g));
		// (16, 14) flips sound between 1 and 0, and the music follows at once.
		g.tap(16, 14);
		assertEquals(0, g.field("sound"));
		assertFalse(music(g));
		g.tap(16, 14);
		assertEquals(1, g.field("sound"));
		assertTrue(music(g));
		g.tap(16, 12).waitState(World.LEVELSELECT);
	}

	private static boolean music(Game g) {
		return ((MediaPlayer) Game.get(g.world(), "mediaP")).isPlaying();
	}

	@Test
	public void levelSelectPagesStagesTitleAndErase() {
		Game g = Steps.levelSelect().tap(30, 9);
		assertEquals(1, g.field("menuCurrPage"));
		g.waitReady().tap(2, 9);
		assertEquals(0, g.field("menuCurrPage"));
		// a locked stage does nothing, an open one shows its stage info, whose back box returns
		g.waitReady().tap(13, 6).frames(3);
		assertEquals(World.LEVELSELECT, g.state());
		g.tap(7, 6).waitState(World.STAGEINFO).waitReady().tap(4, 9).waitState(World.LEVELSELECT);
		g.waitReady().tap(3, 2).waitState(World.MAINMENU).waitReady().tap(16, 12).waitState(World.LEVELSELECT);
		// erase: cancel keeps the progress, ok relocks everything
		Game.set(g.world(), "gStars", 5);
		Steps.stage(g, 2).Param[5] = 2;
		g.waitReady().tap(29, 2).waitState(World.ERASE).waitReady().tap(10, 11).waitState(World.LEVELSELECT);
		assertEquals(5, g.field("gStars"));
		g.waitReady().tap(29, 2).waitState(World.ERASE).waitReady().tap(22, 11).waitState(World.LEVELSELECT);
		assertEquals(0, g.field("gStars"));
		assertEquals(0, Steps.stage(g, 2).Param[5]);
		// After erase stage 1 stays open at 1 while stage 2 goes back to 0.
		assertEquals(1, Steps.stage(g, 1).Param[5]);
	}

	@Test
	@Config(qualifiers = "+es")
	public void spanishLabels() {
		Game g = Steps.levelSelect();
		assertEquals(1, g.field("cLanguage"));
		// Only reaching ERASE with the Spanish labels is checked.
		g.tap(29, 2).waitState(World.ERASE);
	}
}
