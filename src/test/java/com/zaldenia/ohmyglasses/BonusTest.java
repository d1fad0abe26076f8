/*
 * Checks that after a game over a rewarded ad, taken from stage info, starts a bonus run, and that
 * finishing it leads back to stage 1's info with bonus at 0 again.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;

import com.zaldenia.ohmyglasses.host.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BonusTest {
	@Test
	public void rewardAfterGameOverPlaysTheBonusThenTheSavedStage() {
		Game g = Steps.play(Steps.levelSelect());
		// the last life lost in stage 1's gap
		Game.set(g.world(), "lifes", 1);
		Steps.captions(g);
		g.waitState(World.GAMEOVER).waitReady().tap(16, 9).waitState(World.LEVELSELECT);
		g.waitReady().tap(7, 6).waitState(World.STAGEINFO);
		// online with a rewarded ad loaded, the reward button shows
		Steps.until(() -> g.field("unlockGift") == 2);
		g.waitReady().tap(16, 9).waitState(World.START);
		// The reward tap has set bonus to 1 before the run starts.
		assertEquals(1, g.field("bonus"));
		g.tap(16, 9).waitState(World.NEXTLEVEL, 40000);
		g.waitReady().tap(16, 9).waitState(World.STAGEINFO);
		assertEquals(1, g.field("cLevel"));
		assertEquals(0, g.field("bonus"));
	}
}
