package com.zaldenia.ohmyglasses.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host part, standing in for the display: SurfaceView's holder hands out a canvas on a screen
 * bitmap, whose frames can be saved as PNG. Only the newest screen draws; the thread of an older
 * one (a finished test, a recreated activity) is parked at its next lock.
 */
@Implements(SurfaceView.class)
public class Screen extends ShadowSurfaceView {
	// Shared by every Robolectric sandbox, so a new screen retires the older ones in all of them.
	private static final AtomicInteger newest = (AtomicInteger) System.getProperties()
			.computeIfAbsent("ohmyglasses.screen", k -> new AtomicInteger());
	static Holder current;
	private Holder holder;

	@Implementation
	protected SurfaceHolder getHolder() {
		if (holder == null) {
			holder = new Holder();
			current = holder;
		}
		return holder;
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		private final int id = newest.incrementAndGet();
		private final ReentrantLock lock = new ReentrantLock();
		final Bitmap bitmap;
		volatile int frames = 0;

		Holder() {
			android.util.DisplayMetrics m = org.robolectric.RuntimeEnvironment.getApplication()
					.getResources().getDisplayMetrics();
			bitmap = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			while (id != newest.get())
				LockSupport.park();
			lock.lock();
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public Canvas lockHardwareCanvas() {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frames++;
			lock.unlock();
		}

		void save(String file) throws IOException {
			lock.lock();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				lock.unlock();
			}
		}
	}
}
