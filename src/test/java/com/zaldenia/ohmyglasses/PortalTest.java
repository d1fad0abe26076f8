package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldenia.ohmyglasses.host.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortalTest {
	@Test
	public void portalZeroLeadsToTheSecretStageAndItsEnd() {
		Game g = Steps.levelSelect();
		// 65 stars held and stage 40 cleared: stage 2's portal 0 becomes portal 27
		Game.set(g.world(), "gStars", 65);
		Steps.stage(g, 40).Param[5] = 2;
		Steps.stage(g, 2).Param[5] = 1;
		g.tap(13, 6).waitState(World.STAGEINFO);
		Steps.play(g);
		Steps.until(() -> g.field("cLevel") == 41);
		assertEquals(2, Steps.stage(g, 2).Param[5]);
		// the secret stage's end: its three stars shown, a caption, then THEEND and the ending cinematic
		g.waitState(World.SCRIPT);
		assertEquals(3, g.field("starsCount"));
		Steps.captions(g);
		g.waitState(World.CINEMATIC);
		assertEquals(11, g.field("cScript"));
		// THEEND banks the stars picked in the stage it ends
		assertEquals(7, Steps.stage(g, 41).Param[3]);
		String row = (String) Game.get(g.world(), "strCandies");
		assertTrue(row.startsWith("GGGGG"));
		g.waitState(World.MAINMENU, 30000);
	}
}
