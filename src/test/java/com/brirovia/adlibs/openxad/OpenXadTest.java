/*
 * Checks OpenXad's Start and the OpenXAdView it feeds. Start returns the ad type for the locale
 * and writes the zone query into the static Const.ZONE_ID. Once its surface is created, the view
 * fetches an image and draws the bitmap held in OpenXAdData. A touch on the view opens the click
 * URL.
 */
package com.brirovia.adlibs.openxad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.brirovia.adlibs.Drawn;
import com.brirovia.adlibs.Wait;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenXadTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Locale locale = Locale.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
	}

	@Test
	public void viewFetchesDrawsAndOpensTheAd() throws Exception {
		Locale.setDefault(Locale.JAPAN);
		assertEquals("AD_TYPE_JP", new OpenXad(activity).Start("com.example.game", activity, 1));
		// OpenXAdData is static, so it is cleared to make the wait below depend on a fresh fetch.
		OpenXAdData.setData(null, null, 0);
		OpenXAdView view = new OpenXAdView(activity, null);
		// The surface callbacks are invoked by hand, and surfaceCreated is what starts the fetch
		// that the wait depends on.
		view.surfaceCreated(view.getHolder());
		Wait.until(() -> OpenXAdData.getImage() != null);
		assertSame(OpenXAdData.getImage(), Drawn.by(view));
		view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.surfaceDestroyed(view.getHolder());
		assertEquals("http://ads.example/openx/click", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void zoneIsChosenByLocaleAndId() {
		OpenXad ad = new OpenXad(activity);
		Locale.setDefault(Locale.JAPAN);
		ad.Start("com.example.game", activity, 7);
		// In a Japanese locale the id passes straight through: 7 gives zone 7 and 1 gives zone 1.
		assertEquals("?zone_id=7", Const.ZONE_ID);
		ad.Start("com.example.game", activity, 1);
		assertEquals("?zone_id=1", Const.ZONE_ID);
		Locale.setDefault(Locale.US);
		// Under US with the extra true argument, the world type is returned and id 7 maps to zone
		// 1.
		assertEquals("AD_TYPE_WORLD", ad.Start("com.example.game", activity, 7, true));
		assertEquals("?zone_id=1", Const.ZONE_ID);
		// Without the extra argument, US still returns the Japanese type, and 7 becomes zone 11.
		assertEquals("AD_TYPE_JP", ad.Start("com.example.game", activity, 7));
		assertEquals("?zone_id=11", Const.ZONE_ID);
	}
}
