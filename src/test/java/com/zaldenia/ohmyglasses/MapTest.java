/*
 * Runs Map against hand-placed sprites in four-slot arrays, with a Player at column 5, row 6 and
 * HEIGHT 180, to pin down what climb, breakWalls and update return. For climb, -1 means nothing
 * underfoot, a bare index a floor, 0x100 or 0x200 plus an index a platform or a block, and 0x400
 * and 0x800 other results, the latter for a monster. Dizziness turns the result back to -1.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MapTest {
	private final Sprite[] monsters = sprites(), blocks = sprites(), platforms = sprites(), collect = sprites(),
			floors = sprites(), misc = sprites(), anim = sprites();
	private final Player p = new Player(320, 180);
	private final Map map = new Map(p, monsters, blocks, platforms, collect, floors, misc, anim, 180, null);

	private static Sprite[] sprites() {
		Sprite[] s = new Sprite[4];
		for (int i = 0; i < s.length; i++) {
			s[i] = new Sprite();
			s[i].enabled = false;
		}
		return s;
	}

	@Before
	public void playerOnRowSix() {
		// Global.HEIGHT is static, so each test sets it again before the player is placed.
		Global.HEIGHT = 180;
		p.reload(0, 0);
		p.setPos(5, 6);
	}

	@Test
	public void climbFindsWhatIsUnderThePlayerInItsOrder() {
		assertEquals(-1, map.climb());
		UpdateSprites.loadFloor(floors[1], 40, 3, 0, 4, 2);
		assertEquals(1, map.climb());
		UpdateSprites.loadBlock(blocks[2], 40, 3, 1, 1, 2, 2);
		// A block with its fourth argument 1 leaves the floor's result; with 0 the block wins,
		// then a platform over it, then a monster over that.
		assertEquals(1, map.climb());
		UpdateSprites.loadBlock(blocks[2], 40, 3, 1, 0, 2, 2);
		assertEquals(0x200 | 2, map.climb());
		UpdateSprites.loadPlatform(platforms[3], 40, 3, 0, 0);
		assertEquals(0x100 | 3, map.climb());
		assertTrue(platforms[3].locked);
		UpdateSprites.loadPlatform(platforms[3], 40, 3, 2, 0);
		assertEquals(0x400, map.climb());
		UpdateSprites.loadMonster(monsters[0], 45, 3, 0, 0, 0, 0);
		assertEquals(0x800, map.climb());
		p.isDizzy = true;
		assertEquals(-1, map.climb());
	}

	@Test
	public void onlyFeetAboveTheTopLand() {
		UpdateSprites.loadFloor(floors[0], 40, 3, 0, 4, 2);
		// Y 131 still lands on the floor and 132 is past it; X 110 lands and 111 is beyond its
		// right edge.
		p.Y = 131;
		assertEquals(0, map.climb());
		p.Y = 132;
		assertEquals(-1, map.climb());
		p.Y = 120;
		p.X = 110;
		assertEquals(0, map.climb());
		p.X = 111;
		assertEquals(-1, map.climb());
	}

	@Test
	public void stompsInBossModeCountDownAndRemoveTheBoss() {
		UpdateSprites.loadMonster(monsters[1], 45, 3, 17, 0, 4, 4);
		map.bossMode = true;
		map.bossHP = 2;
		// In boss mode a stomp on style 17 lowers bossHP by one and returns 0x800 plus the
		// monster's index, 1; at 0 the boss is disabled.
		assertEquals(0x800 | 1, map.climb());
		assertTrue(monsters[1].enabled);
		map.climb();
		assertEquals(0, map.bossHP);
		assertFalse(monsters[1].enabled);
	}

	@Test
	public void aJumpBreaksTheBlockAboveAndTouchesHurtOrCollect() {
		UpdateSprites.loadBlock(blocks[0], 50, 12, 0, 1, 0, 0);
		assertEquals(-1, map.breakWalls());
		p.Y = 79;
		// breakWalls finds the block only once the player's Y reaches 79, and then returns its
		// index 0.
		assertEquals(0, map.breakWalls());
		p.setPos(5, 6);
		UpdateSprites.loadCollectable(collect[0], 60, 5, 0, 0, 1, 1);
		int energy = p.getEnergy();
		// update returns 4 for a touched collectable, which here adds 2 energy and is disabled;
		// touching a style 9 monster returns 1.
		assertEquals(4, map.update(0));
		assertEquals(energy + 2, p.getEnergy());
		assertFalse(collect[0].enabled);
		UpdateSprites.loadMonster(monsters[0], 60, 5, 9, 0, 2, 1);
		assertEquals(1, map.update(0));
	}
}
