package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaldenia.ohmyglasses.host.Game;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BossTest {
	/** Stage 40 in play, opened in the level select and picked on its page. */
	static Game stage40() {
		Game g = Steps.levelSelect();
		Steps.stage(g, 40).Param[5] = 1;
		Game.set(g.world(), "menuCurrPage", 4);
		g.tap(24, 11).waitState(World.STAGEINFO);
		return Steps.play(g);
	}

	@Test
	public void fiveStompsThenTheEnding() {
		Game g = stage40();
		Steps.captions(g);
		Map m = Steps.map(g);
		assertTrue(m.bossMode);
		Sprite[] enemies = (Sprite[]) Game.get(g.world(), "tEnemy");
		Sprite boss = Arrays.stream(enemies).filter(s -> s.enabled && s.style == 17).findFirst().get();
		Player p = Steps.player(g);
		// each fall onto the boss costs it one of its five points
		for (int hp = 4; hp >= 0; hp--) {
			final int left = hp;
			Steps.until(() -> {
				if (m.bossHP > left && !p.isPlayerJumping()) {
					p.X = boss.X + 10;
					p.Y = boss.Y - 28;
				}
				return m.bossHP == left;
			});
		}
		assertFalse(boss.enabled);
		// the hotspot the beaten boss leaves (the player kept above the floors till it shows) runs
		// STHEEND: with fewer than 65 stars, THEEND and the ending cinematic
		Sprite[] items = (Sprite[]) Game.get(g.world(), "tCollect");
		Steps.until(() -> {
			p.Y = Math.min(p.Y, 40);
			return Arrays.stream(items).anyMatch(s -> s.enabled && s.style == 6);
		});
		for (Sprite s : items)
			if (s.enabled && s.style == 6) {
				s.X = p.X;
				s.Y = p.Y - 20;
			}
		g.waitState(World.CINEMATIC);
		assertEquals(11, g.field("cScript"));
		assertEquals(7, Steps.stage(g, 40).Param[3]);
		g.waitState(World.MAINMENU, 30000);
	}
}
