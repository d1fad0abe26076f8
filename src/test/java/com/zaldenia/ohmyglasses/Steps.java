package com.zaldenia.ohmyglasses;

import com.zaldenia.ohmyglasses.host.Game;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** The ways into the game that the tests share, taken as a player takes them. */
class Steps {
	static void until(BooleanSupplier c) {
		Game.until(c, 30000, () -> "timed out");
	}

	static Player player(Game g) {
		return (Player) Game.get(g.world(), "player");
	}

	static Map map(Game g) {
		return (Map) Game.get(g.world(), "mapa");
	}

	@SuppressWarnings("unchecked")
	static StageInfo stage(Game g, int n) {
		return ((ArrayList<StageInfo>) Game.get(g.world(), "stages")).get(n);
	}

	/** Launch, skip the intro, wait for the title to take taps. */
	static Game title() {
		Game g = new Game();
		g.waitState(World.CINEMATIC).release(16, 9);
		return g.waitState(World.MAINMENU).waitReady();
	}

	static Game levelSelect() {
		Game g = title().tap(16, 12);
		return g.waitState(World.LEVELSELECT).waitReady();
	}

	/** From the level select or stage info: stage 1 in play. */
	static Game play(Game g) {
		if (g.state() == World.LEVELSELECT)
			g.tap(7, 6).waitState(World.STAGEINFO);
		g.waitReady().tap(16, 14).waitState(World.START).tap(16, 9);
		return g.waitState(World.PLAYING);
	}

	/** Releases through the caption lines of the script that starts next, until play goes on. */
	static void captions(Game g) {
		g.waitState(World.SCRIPT);
		while (g.state() == World.SCRIPT) {
			until(() -> g.state() != World.SCRIPT || !(Boolean) Game.get(Game.get(g.world(), "tm_sleep"), "enabled"));
			if (g.state() == World.SCRIPT)
				g.release(16, 9).frames(2);
		}
	}

	/** Presses until the player has spent a jump (held to its top if asked), releases, waits for the fall. */
	static void jump(Game g, boolean hold) {
		Player p = player(g);
		int left = p.getJumpsLeft();
		g.press(16, 9);
		until(() -> p.getJumpsLeft() < left);
		if (hold)
			until(() -> p.getState() == 3);
		g.release(16, 9);
		until(() -> p.getState() == 3);
	}

	/** Stage 1 from play to its end: the gap, the tutorials while the stage is not cleared. */
	static Game finishStage1(Game g) {
		boolean tutorials = stage(g, 1).Param[5] != 2;
		if (tutorials)
			captions(g);
		else
			until(() -> map(g).getSeek() > 60);
		jump(g, true);
		jump(g, true);
		if (tutorials)
			for (int i = 0; i < 3; i++)
				captions(g);
		return g.waitState(World.NEXTLEVEL, 40000);
	}
}
