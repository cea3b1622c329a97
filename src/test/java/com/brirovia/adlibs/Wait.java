package com.brirovia.adlibs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Runs the main looper until a background job's answer has arrived. */
public final class Wait {
	public static void until(Callable<Boolean> done) throws Exception {
		// 10 s of real time; idle runs the posted main-thread tasks, and the sleep lets background
		// threads move on.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
