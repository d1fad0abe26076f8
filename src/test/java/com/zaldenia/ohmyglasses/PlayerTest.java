/*
 * Steps a Player with update(0) from a running start at column 5, row 6, with HEIGHT 180, checking
 * jump heights, energy, early release and falling off.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PlayerTest {
	private final Player p = new Player(320, 180);

	@Before
	public void running() {
		Global.HEIGHT = 180;
		p.reload(0, 0);
		p.setPos(5, 6);
		p.update(0);
	}

	@Test
	public void threeJumpsEachCostEnergyAndRiseLess() {
		// Each power is the number of rising updates at 2.3 units each: 30 gives 69 and 10 gives
		// 23. A second jump call during the rise returns 0.
		for (int power : new int[] {30, 20, 10}) {
			float y = p.Y;
			assertEquals(1, p.jump(false));
			assertEquals(0, p.jump(false));
			for (int i = 0; i < power; i++)
				p.update(0);
			assertEquals(power * 2.3f, y - p.Y, 0.01f);
			assertEquals(3, p.getState());
		}
		// Three jumps at one energy each leave 7, so energy was 10 at the start.
		assertEquals(7, p.getEnergy());
		assertEquals(0, p.jump(false));
		// in boss mode a jump is free; with no energy left a jump fails
		p.run();
		p.update(0);
		p.jump(true);
		assertEquals(7, p.getEnergy());
		p.run();
		p.update(0);
		p.setEnergy(0);
		assertEquals(-1, p.jump(false));
	}

	@Test
	public void releaseFallsAfterAtLeastEightRisingUpdates() {
		float y = p.Y;
		p.jump(false);
		p.update(0);
		p.fall();
		for (int i = 0; i < 7; i++)
			p.update(0);
		assertEquals(3, p.getState());
		// Released after one update, the jump still rises eight updates, 8 × 2.3 = 18.4 units,
		// before it falls.
		assertEquals(8 * 2.3f, y - p.Y, 0.01f);
		p.update(0);
		assertTrue(p.isPlayerFalling());
	}

	@Test
	public void walkingOffLeavesOneJumpAndFallingOffTheScreenEndsTheLife() {
		p.fall();
		assertEquals(1, p.getJumpsLeft());
		// Up to 200 updates are allowed to reach state 4, where the life ends and the player must
		// also be dizzy.
		for (int i = 0; i < 200 && p.getState() != 4; i++)
			p.update(0);
		assertTrue(p.dizzy());
		assertEquals(4, p.getState());
	}
}
