/*
 * Follows a fresh launch: the logo state, then the cinematic running scene script 2, which a
 * release at (16, 9) ends so that the title menu appears.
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
public class LaunchTest {
	@Test
	public void logoThenCinematicThenTitle() {
		Game g = new Game();
		assertEquals(World.LOGO, g.state());
		g.waitState(World.CINEMATIC);
		assertEquals(2, g.field("cScript"));
		g.release(16, 9);
		g.waitState(World.MAINMENU);
	}
}
