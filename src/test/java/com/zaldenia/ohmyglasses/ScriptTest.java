package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;

import com.zaldenia.ohmyglasses.host.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptTest {
	@Test
	public void hotspotCaptionsAndSkipBox() {
		Game g = Steps.play(Steps.levelSelect());
		g.waitState(World.SCRIPT);
		// stage 1's first hotspot: the illustrated jump tutorial, past its {FIRSTTIME} marker
		assertEquals(1, g.field("cScript"));
		Steps.until(() -> g.field("cScriptLine") == 1);
		g.waitReady().release(16, 9);
		assertEquals(2, g.field("cScriptLine"));
		// while the sleep timer runs after that release, the skip box ends the stage
		g.press(24, 10).release(24, 10).waitState(World.NEXTLEVEL);
	}
}
