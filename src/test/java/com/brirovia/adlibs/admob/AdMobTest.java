/*
 * Exercises the two banner helpers, AdMob and AdMob_PhGame, against a Robolectric activity. AdMob
 * is configured through setters and buildAd, and start then places its AdView in a given layout.
 * Its AdListener records loaded, or failed with the error code. AdMob_PhGame appends its banner to
 * the activity's content view and toggles its visibility. The last test compares the toast each
 * helper shows with the advertising id read directly from AdvertisingIdClient.
 */
package com.brirovia.adlibs.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brirovia.adlibs.Wait;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Names are appended in arrival order, and a failure carries its error code, for example
	 * failed 1.
	 */
	private final List<String> heard = new ArrayList<String>();
	private final AdListener listener = new AdListener() {
		@Override
		public void onAdLoaded() {
			heard.add("loaded");
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			heard.add("failed " + errorCode);
		}
	};

	@Test
	public void bannerIsPlacedAndLoaded() {
		AdMob ad = new AdMob(activity);
		ad.set("ca-app-pub-0000/1111");
		ad.setListener(listener);
		ad.setAdSize(AdSize.BANNER);
		ad.buildAd();
		FrameLayout layout = new FrameLayout(activity);
		ad.start(layout);
		// The load result is delivered through the main looper, so it must be idled before heard
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(layout.getChildAt(0) instanceof AdView);
		assertEquals("[loaded]", heard.toString());
		// pause, resume and destroy run after the assertions; the test passes as long as none of
		// them throws.
		ad.pause();
		ad.resume();
		ad.destroy();
	}

	@Test
	public void bannerWithoutUnitIdFails() {
		AdMob ad = new AdMob(activity);
		ad.setListener(listener);
		// start is called with no unit id set and without buildAd, and the listener then hears
		// error code 1.
		ad.start(new FrameLayout(activity));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[failed 1]", heard.toString());
	}

	@Test
	public void cocos2dPairLoadsTheBanner() {
		AdMob ad = new AdMob(activity);
		ad.setListener(listener);
		// setAdmobCocos2d followed by showAdMobCocos2d loads a banner without any layout being
		// passed in.
		ad.setAdmobCocos2d("ca-app-pub-0000/2222");
		ad.showAdMobCocos2d();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[loaded]", heard.toString());
	}

	@Test
	public void phGameBannerIsAddedShownAndHidden() {
		AdMob_PhGame ad = new AdMob_PhGame(activity);
		ad.set("ca-app-pub-0000/3333");
		ad.start(new FrameLayout.LayoutParams(320, 50), activity);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner is taken as the last child of android.R.id.content, so start must append it
		// there.
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		// hide maps to View.INVISIBLE rather than GONE, and show restores VISIBLE.
		ad.hide();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		ad.show();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void advertisingIdIsToasted() throws Exception {
		// The expected id is read first, so each toast text is compared as ID: followed by that
		// value.
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		new AdMob(activity).AdvertisingID(activity);
		// The toast appears asynchronously, so the test waits for it.
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("ID:" + id, ShadowToast.getTextOfLatestToast());
		new AdMob_PhGame(activity).AdvertisingID(activity);
		// The second wait counts toasts, because the latest text would already match after the
		// first call.
		Wait.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("ID:" + id, ShadowToast.getTextOfLatestToast());
	}
}
