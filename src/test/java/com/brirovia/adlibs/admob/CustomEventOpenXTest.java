/*
 * Drives CustomEventOpenX the way a mediation host would. requestBannerAd receives a listener
 * built by recorder, and the test waits until that listener is handed a view. The view must be an
 * ImageView whose bitmap keeps the banner's aspect ratio. A tap on it must report click, present
 * and leave in that order and start an activity for the click URL.
 */
package com.brirovia.adlibs.admob;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.brirovia.adlibs.Wait;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEventOpenXTest {
	/** Records what the mediation host hears: the ad's view, or the name of the callback. */
	public static CustomEventBannerListener recorder(final List<Object> heard) {
		// Callbacks that carry no view are stored as short names, so the list mixes a View with
		// strings; the test removes the view before comparing the rest.
		return new CustomEventBannerListener() {
			public void onReceivedAd(View view) {
				heard.add(view);
			}

			public void onFailedToReceiveAd() {
				heard.add("failed");
			}

			public void onClick() {
				heard.add("click");
			}

			public void onPresentScreen() {
				heard.add("present");
			}

			public void onDismissScreen() {
				heard.add("dismiss");
			}

			public void onLeaveApplication() {
				heard.add("leave");
			}
		};
	}

	@Test
	public void openXImageIsHandedToTheHostAndATapOpensItsUrl() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> heard = new ArrayList<Object>();
		new CustomEventOpenX().requestBannerAd(recorder(heard), activity, "openx", "1", AdSize.BANNER, new MediationAdRequest(), null);
		Wait.until(() -> !heard.isEmpty());
		// The view is always the first entry, because the wait ends as soon as anything has been
		// heard.
		ImageView ad = (ImageView) heard.remove(0);
		Bitmap image = ((BitmapDrawable) ad.getDrawable()).getBitmap();
		// Only the ratio is checked, within 0.1: 320 over 50 is 6.4, so any width-to-height ratio
		// from 6.3 to 6.5 passes.
		assertEquals("the ad server's 320x50 banner, scaled", 320f / 50, (float) image.getWidth() / image.getHeight(), 0.1f);
		ad.performClick();
		assertEquals("[click, present, leave]", heard.toString());
		assertEquals("http://ads.example/openx/click",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
