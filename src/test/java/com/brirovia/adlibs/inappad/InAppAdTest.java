/*
 * Runs the in-house ad rotation end to end for two locales. showAndTap clears InAppAdData, starts
 * InAppAd and waits until an image has been fetched. It checks that InAppAdView draws exactly that
 * bitmap, taps the view and reads the URL of the started activity. It then waits for the shared
 * data to move on before calling Destory. The returned URL must belong to the URL list for that
 * locale.
 */
package com.brirovia.adlibs.inappad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brirovia.adlibs.Drawn;
import com.brirovia.adlibs.Wait;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppAdTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * The default locale is JVM-wide state; it is captured here and put back after each test, so
	 * later tests see the original.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
	}

	private String showAndTap(Locale where) throws Exception {
		Locale.setDefault(where);
		// InAppAdData is static and survives between tests, so it is reset before each run.
		InAppAdData.setData(null, null);
		InAppAd ad = new InAppAd(activity);
		ad.Start("com.example.game", true, 200);
		InAppAdView view = new InAppAdView(activity, null);
		Wait.until(() -> InAppAdData.getImage() != null);
		assertSame(InAppAdData.getImage(), Drawn.by(view));
		view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		String url = shadowOf(activity).getNextStartedActivity().getDataString();
		// Waiting for the stored URL to differ from the tapped one shows that the rotation
		// advanced while it was running.
		Wait.until(() -> !InAppAdData.getUrl().toString().equals(url));
		ad.Destory();
		// Destory must clear both the static timer and the run flag.
		assertNull(Const.timer);
		assertFalse(Const.AD_RUN);
		return url;
	}

	@Test
	public void japaneseLocaleShowsTheJapaneseSet() throws Exception {
		assertTrue(Arrays.asList(Const.MK_AD_URL_JP).contains(showAndTap(Locale.JAPAN)));
	}

	@Test
	public void otherLocalesShowTheWorldSet() throws Exception {
		assertTrue(Arrays.asList(Const.MK_AD_URL_WORLD).contains(showAndTap(Locale.US)));
	}

	@Test
	public void destoryStopsTheRotation() throws Exception {
		showAndTap(Locale.US);
		// After Destory, data written by hand stays as written: half a second of real time plus a
		// looper idle bring no new image.
		InAppAdData.setData(null, "http://ads.example/none");
		Thread.sleep(500);
		shadowOf(activity.getMainLooper()).idle();
		assertNull(InAppAdData.getImage());
		assertNotNull(InAppAdData.getUrl());
	}
}
