/*
 * Checks the stage results. Clearing stage 1 banks 3 stars, marks it 2 and saves it, and the
 * result boxes replay it or go on. Falling off costs a life. A game over in stage 6 moves back to
 * stage 4, relocks 5 and 6, restores three lives and shows a full-screen ad on the way out.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zaldenia.ohmyglasses.host.Game;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultTest {
	@Test
	public void levelCompleteBanksSavesAndOffersReplayAndLevelSelect() {
		Game g = Steps.finishStage1(Steps.play(Steps.levelSelect()));
		assertEquals(3, g.field("gStars"));
		assertEquals(2, Steps.stage(g, 1).Param[5]);
		assertEquals(7, Steps.stage(g, 1).Param[3]);
		ArrayList<StageInfo> saved = new ArrayList<>();
		// loadData returns 0 when it reads the saved progress, and the saved stage 1 carries the
		// cleared mark 2.
		assertEquals(0, droidFile.loadData(saved, g.activity()));
		assertEquals(2, saved.get(1).Param[5]);
		// left box: the same stage again, then the right box: the level select with stage 2 open
		g.waitReady().tap(4, 9).waitState(World.STAGEINFO);
		assertEquals(1, g.field("cLevel"));
		Steps.finishStage1(Steps.play(g)).waitReady().tap(28, 9).waitState(World.LEVELSELECT);
		assertEquals(1, Steps.stage(g, 2).Param[5]);
	}

	@Test
	public void fallingOffCostsALife() {
		Game g = Steps.play(Steps.levelSelect());
		Steps.captions(g);
		g.waitState(World.PLAYERLOST);
		assertEquals(2, g.field("lifes"));
		int percent = Steps.map(g).getMapPercent();
		assertTrue(percent > 0 && percent < 100);
		// any release retries, the left box goes to the level select
		g.waitReady().tap(16, 9).waitState(World.STAGEINFO);
		Steps.play(g).press(30, 1).waitState(World.PAUSED).waitReady().tap(16, 13);
		g.waitState(World.PLAYERLOST).waitReady().tap(4, 9).waitState(World.LEVELSELECT);
		assertEquals(1, g.field("lifes"));
	}

	@Test
	public void lastLifeLostAboveStageFourGoesTwoStagesBack() {
		Context c = RuntimeEnvironment.getApplication();
		ArrayList<StageInfo> stages = new ArrayList<>();
		droidFile.getMapsHeaders(stages, c);
		for (int i = 1; i <= 6; i++) {
			stages.get(i).Param[5] = 2;
			// Stages 1 to 6 are marked cleared with Param[3] 7 and saved before launch, so the
			// level select reads this progress.
			stages.get(i).Param[3] = 7;
		}
		droidFile.saveData(stages, 1, 18, 0, true, c);
		// (13, 11) picks stage 6 on the first page.
		Game g = Steps.levelSelect().tap(13, 11).waitState(World.STAGEINFO);
		assertEquals(6, g.field("cLevel"));
		Steps.play(g).press(30, 1).waitState(World.PAUSED).waitReady().tap(16, 13);
		g.waitState(World.GAMEOVER);
		// A game over in stage 6 sets cLevel two stages back, to 4, restores three lives and
		// relocks stages 5 and 6.
		assertEquals(4, g.field("cLevel"));
		assertEquals(3, g.field("lifes"));
		assertEquals(0, Steps.stage(g, 6).Param[5]);
		assertEquals(0, Steps.stage(g, 5).Param[5]);
		// The full-screen count is read before leaving, so the ad shown by the tap counts as one
		// more.
		int ads = g.activity().ads.getFullScreenShown();
		Steps.until(() -> g.field("cScriptLine") == 0);
		g.waitReady().tap(16, 9).waitState(World.LEVELSELECT);
		assertEquals(ads + 1, g.activity().ads.getFullScreenShown());
	}
}
