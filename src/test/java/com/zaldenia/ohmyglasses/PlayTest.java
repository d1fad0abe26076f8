/*
 * Plays stage 1 through Game: the three jumps across the gap and their energy cost, a press with
 * no energy, the captions to the end, the star total and stage 2 opening. A second test covers the
 * pause box, whose buttons toggle sound, resume play, and make the player dizzy, which ends in
 * PLAYERLOST.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.zaldenia.ohmyglasses.host.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {
	@Test
	public void stageOneJumpsCollectsAndCompletes() {
		Game g = Steps.play(Steps.levelSelect());
		Player p = Steps.player(g);
		Steps.captions(g);
		assertTrue(g.field("points") > 0);
		// After the first captions the level score reads 1.
		assertEquals(1, Steps.map(g).getLevelScore());
		// three jumps over the gap, the first released early; each costs energy (candies give it)
		int energy = p.getEnergy();
		Steps.jump(g, false);
		assertEquals(energy - 1, p.getEnergy());
		Steps.jump(g, true);
		Steps.jump(g, true);
		assertEquals(energy - 3, p.getEnergy());
		// After three jumps none are left until the player runs again.
		assertEquals(0, p.getJumpsLeft());
		Steps.until(() -> p.isPlayerRunning());
		// no energy left: the press only plays the fail sound
		p.setEnergy(0);
		SoundPool sounds = (SoundPool) Game.get(g.world(), "soundP");
		g.press(16, 9);
		// The release waits until jumpPress is back at 0.
		Steps.until(() -> g.field("jumpPress") == 0);
		g.release(16, 9);
		// The Robolectric shadow records which sound resources the pool played.
		assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.sound_fail));
		for (int i = 0; i < 3; i++)
			Steps.captions(g);
		g.waitState(World.NEXTLEVEL, 40000);
		assertEquals(3, g.field("gStars"));
		// a release goes on to stage 2, now open
		g.waitReady().tap(16, 9).waitState(World.STAGEINFO);
		assertEquals(2, g.field("cLevel"));
		assertEquals(1, Steps.stage(g, 2).Param[5]);
	}

	@Test
	public void pauseBoxBackKeyAndButtons() {
		Game g = Steps.play(Steps.levelSelect());
		g.press(30, 1).waitState(World.PAUSED).release(30, 1).waitReady();
		// In the pause box (16, 10) toggles sound and (16, 7) resumes; later (16, 13) makes the
		// player dizzy.
		g.tap(16, 10);
		assertEquals(0, g.field("sound"));
		g.tap(16, 7).waitState(World.PLAYING);
		g.back().waitState(World.PAUSED).waitReady().back().waitState(World.PLAYING);
		g.press(30, 1).waitState(World.PAUSED).waitReady().tap(16, 13);
		assertEquals(World.PLAYING, g.state());
		assertTrue(Steps.player(g).dizzy());
		g.waitState(World.PLAYERLOST);
	}
}
