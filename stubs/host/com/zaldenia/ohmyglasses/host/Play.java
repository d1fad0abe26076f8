package com.zaldenia.ohmyglasses.host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher: starts the game and performs the actions in the system property "actions",
 * separated by spaces, printing the state and writing the screen to target/screens after each.
 * state:N waits for gameState N; ready waits for the sleep timer to end; wait:MS waits; tap:X,Y press:X,Y release:X,Y touch a slot;
 * back; background; resume; recreate; relaunch. The property "locale" (es) sets the language.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		String locale = System.getProperty("locale", "");
		if (!locale.isEmpty())
			RuntimeEnvironment.setQualifiers("+" + locale);
		File dir = new File("target/screens");
		dir.mkdirs();
		Game g = new Game();
		report(g, dir, 0, "launch");
		String[] actions = System.getProperty("actions", "").trim().split("\\s+");
		for (int i = 0; i < actions.length; i++) {
			String a = actions[i];
			if (a.isEmpty())
				continue;
			String[] p = a.split(":");
			String[] xy = p.length > 1 ? p[1].split(",") : new String[0];
			switch (p[0]) {
				case "state": g.waitState(Integer.parseInt(p[1])); break;
				case "ready": g.waitReady(); break;
				case "wait": Thread.sleep(Long.parseLong(p[1])); break;
				case "tap": g.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
				case "press": g.press(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
				case "release": g.release(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])); break;
				case "back": g.back(); break;
				case "background": g.background(); break;
				case "resume": g.resume(); break;
				case "recreate": g.recreate(); break;
				case "relaunch": g.relaunch(); break;
				default: throw new IllegalArgumentException("unknown action " + a);
			}
			g.frames(3);
			report(g, dir, i + 1, a.replaceAll("[^A-Za-z0-9]+", "_"));
		}
	}

	private static void report(Game g, File dir, int n, String name) throws Exception {
		String file = String.format("%s/%02d-%s.png", dir.getPath(), n, name);
		g.save(file);
		System.out.printf("%-16s state=%d level=%d lives=%d stars=%d points=%d -> %s%n", name,
				g.state(), g.field("cLevel"), g.field("lifes"), g.field("gStars"), g.field("points"), file);
	}
}
