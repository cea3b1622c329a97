/*
 * Checks how AdMobInterstitial reports a load to its OnLoadCallback and whether it puts a dialog
 * on screen. Each test builds a Robolectric activity and starts a load. It then calls show with or
 * without a leading int argument. Finally it compares the callback names collected in heard and
 * inspects the latest dialog.
 */
package com.brirovia.adlibs.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brirovia.adlibs.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdMobInterstitialTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Callback names are appended in call order, so one toString comparison such as [loading,
	 * loaded] checks the whole sequence.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final AdMobInterstitial.OnLoadCallback callback = new AdMobInterstitial.OnLoadCallback() {
		public void onLoading() {
			heard.add("loading");
		}

		public void onLoaded() {
			heard.add("loaded");
		}

		public void onFail() {
			heard.add("fail");
		}
	};

	@Test
	public void loadedAdIsShownAtOnce() {
		AdMobInterstitial ad = new AdMobInterstitial(activity, "ca-app-pub-0000/4444").load();
		// Idling the main looper before show lets the load finish first, so show finds the ad
		// ready and reports only loaded, with no loading before it.
		shadowOf(Looper.getMainLooper()).idle();
		ad.show(100, callback);
		assertEquals("[loaded]", heard.toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void adStillLoadingIsShownWhenLoaded() throws Exception {
		AdMobInterstitial ad = new AdMobInterstitial(activity, "ca-app-pub-0000/4444").load();
		// Without that idle, show runs while the load is still pending, so the callback hears
		// loading first.
		ad.show(callback);
		assertEquals("[loading]", heard.toString());
		// Wait.until keeps running the main looper until the second callback arrives.
		Wait.until(() -> heard.size() == 2);
		assertEquals("[loading, loaded]", heard.toString());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failureTimeoutAndRateGiveOnFail() throws Exception {
		// An empty unit id gives loading followed by fail.
		new AdMobInterstitial(activity, "").load().show(callback);
		Wait.until(() -> heard.size() == 2);
		// An ad that was never loaded, given a 300 ms time-out, also gives loading then fail.
		new AdMobInterstitial(activity, "ca-app-pub-0000/4444").setTimeOut(300).show(callback);
		Wait.until(() -> heard.size() == 4);
		// With -1 as the first argument, show reports fail at once and reports no loading before
		// it.
		new AdMobInterstitial(activity, "ca-app-pub-0000/4444").show(-1, callback);
		assertEquals("[loading, fail, loading, fail, fail]", heard.toString());
		// None of the three cases puts a dialog on screen.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
