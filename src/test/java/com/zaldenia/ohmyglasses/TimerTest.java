/*
 * Checks Timer by feeding it elapsed amounts through refresh and reading its frame, isTime and
 * enabled flag: a frame set with setTime stays current before the timer moves on, frames wrap to
 * 0, and a cycle count disables the timer.
 */
package com.zaldenia.ohmyglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimerTest {
	@Test
	public void aHeldFrameLastsItsTimeThenTheTimerMovesOn() {
		Timer t = new Timer(3, 10);
		t.setTime(1, 3);
		t.refresh(10);
		assertEquals(1, t.getCurrentFrame());
		assertTrue(t.isTime());
		t.refresh(20);
		assertEquals(1, t.getCurrentFrame());
		assertFalse(t.isTime());
		t.refresh(15);
		assertEquals(2, t.getCurrentFrame());
		t.refresh(10);
		assertEquals(0, t.getCurrentFrame());
	}

	@Test
	public void cyclesStopTheTimer() {
		Timer t = new Timer(2, 10, 2);
		t.refresh(30);
		assertTrue(t.enabled);
		t.refresh(10);
		// A total of 40 passed to refresh disables it, while 30 had not; the further refresh then
		// leaves the frame at 0.
		assertFalse(t.enabled);
		t.refresh(10);
		assertEquals(0, t.getCurrentFrame());
		// without cycles it runs on
		Timer loop = new Timer(2, 10);
		loop.refresh(100);
		assertTrue(loop.enabled);
	}
}
