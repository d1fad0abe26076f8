package com.zaldenia.ohmyglasses.host;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zaldenia.ohmyglasses.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host part: starts the real MainActivity under Robolectric and acts on it as a player would,
 * with touches given in slots, the back key and the activity's lifecycle. Media files get a
 * length here, as a device's decoder would give them.
 */
public class Game {
	public ActivityController<MainActivity> controller;

	public Game() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	public MainActivity activity() {
		return controller.get();
	}

	public Object world() {
		return get(activity(), "world");
	}

	/** A World field, read by name. */
	public int field(String name) {
		Object v = get(world(), name);
		return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
	}

	public int state() {
		return field("gameState");
	}

	/** Polls the condition until it holds, failing with the message after the time-out. */
	public static void until(BooleanSupplier condition, long timeoutMs, Supplier<String> failure) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError(failure.get());
			pause(5);
		}
	}

	/** Waits until World is in the state, failing after the time-out. */
	public Game waitState(int state, long timeoutMs) {
		until(() -> state() == state, timeoutMs, () -> "state " + state() + ", expected " + state);
		return this;
	}

	public Game waitState(int state) {
		return waitState(state, 20000);
	}

	/** Waits until World's sleep timer has run out, so that menus take taps again. */
	public Game waitReady() {
		Object sleep = get(world(), "tm_sleep");
		until(() -> !(Boolean) get(sleep, "enabled"), 20000, () -> "still sleeping in state " + state());
		return this;
	}

	/** Waits until the screen has posted the given number of further frames. */
	public Game frames(int n) {
		Screen.Holder h = Screen.current;
		int target = h.frames + n;
		long end = System.currentTimeMillis() + 20000;
		while (h.frames < target && System.currentTimeMillis() < end)
			pause(5);
		return this;
	}

	public Game press(float x, float y) {
		return touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public Game release(float x, float y) {
		return touch(MotionEvent.ACTION_UP, x, y);
	}

	public Game tap(float x, float y) {
		return press(x, y).frames(2).release(x, y).frames(2);
	}

	private Game touch(int action, float x, float y) {
		int slot = field("iSlot");
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * slot, y * slot, 0);
		((android.view.View) world()).dispatchTouchEvent(e);
		e.recycle();
		return this;
	}

	public Game back() {
		activity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return this;
	}

	public Game background() {
		controller.pause().stop();
		return this;
	}

	public Game resume() {
		controller.restart().resume();
		return this;
	}

	/** Rebuilds the activity from its saved state, as on rotation. */
	public Game recreate() {
		controller.recreate();
		return this;
	}

	/** Quits and launches again; the progress file stays. */
	public Game relaunch() {
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return this;
	}

	public void save(String file) throws java.io.IOException {
		Screen.current.save(file);
	}

	public static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
