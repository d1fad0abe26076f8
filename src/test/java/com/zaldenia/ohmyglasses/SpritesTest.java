/*
 * Calls UpdateSprites directly on single sprites. A platform is removed only when it is off screen
 * by more than its track, animations end even when started near the counter's wrap, and a piranha
 * reaches status 4.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Sprite moves and timings that wrap with the world counter (0 to 999). */
public class SpritesTest {
	@Test
	public void aSlidingPlatformStaysWhileItsTrackCanBringItBack() {
		Global.HEIGHT = 180;
		Sprite s = new Sprite();
		UpdateSprites.loadPlatform(s, 0, 3, 0, 10);
		s.X = -s.W - 10;
		// Off screen by 10 the platform stays (0); past its upperBound track as well it is removed
		// (-1).
		assertEquals(0, UpdateSprites.movePlatform(s, 0));
		s.X = -s.W - s.upperBound - 10;
		assertEquals(-1, UpdateSprites.movePlatform(s, 0));
	}

	@Test
	public void animationsStartedNearTheWrapStillEnd() {
		Sprite s = new Sprite();
		UpdateSprites.loadAnimation(s, 0, 0, 9);
		// Updated at 960 and then at 0, the counter has wrapped, and the animation must still end.
		UpdateSprites.updateAnimation(s, 960, 0, 0);
		UpdateSprites.updateAnimation(s, 0, 0, 0);
		assertFalse(s.enabled);
		UpdateSprites.loadAnimation(s, 0, 0, 1);
		UpdateSprites.updateAnimation(s, 980, 0, 0);
		UpdateSprites.updateAnimation(s, 0, 0, 0);
		assertFalse(s.enabled);
	}

	@Test
	public void aFastPiranhaRestsAtTheEndOfItsTrackThenTurnsBack() {
		Global.HEIGHT = 180;
		Sprite s = new Sprite();
		UpdateSprites.loadMonster(s, 100, 3, 4, 20, 2, 3);
		for (int tick = 0; tick < 500 && s.cStatus < 4; tick++)
			UpdateSprites.moveEnemies(s, 0, 0, tick, false);
		assertEquals(4, s.cStatus);
	}
}
