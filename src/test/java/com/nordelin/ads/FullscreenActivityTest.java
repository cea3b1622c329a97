/*
 * Tests the FullscreenActivity that AdManager starts, both for interstitials and for a click past
 * the skip offset. ready loads a groantube ad with the shared device settings and waits for ready.
 * started turns the intent the activity sent into a running, visible FullscreenActivity, and
 * player digs the AdView out of its content. The tests play, click and finish the ad. They compare
 * the callbacks, the finishing flag and the exitFullscreen tracking count.
 */
package com.nordelin.ads;

import static com.nordelin.ads.AdManagerTest.play;
import static com.nordelin.ads.AdManagerTest.recorder;
import static com.nordelin.ads.AdManagerTest.tracked;
import static com.nordelin.ads.AdManagerTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.brirovia.adlibs.Wait;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {
	private final Activity activity = visible(Robolectric.buildActivity(Activity.class).setup().get());
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Created anew in ready for each test and destroyed in close.
	 */
	private AdManager manager;
	/**
	 * Null until a test calls started, so close tears down a fullscreen activity only when one was
	 * built.
	 */
	private ActivityController<FullscreenActivity> fullscreen;

	@Before
	public void ready() throws Exception {
		AdManagerTest.device();
		manager = new AdManager(activity, "groantube");
		manager.setAdListener(recorder(heard));
		manager.load();
		Wait.until(() -> heard.contains("ready"));
	}

	private ActivityController<FullscreenActivity> started() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The next started intent must name FullscreenActivity; it is passed to buildActivity so
		// that the new activity gets the same extras.
		assertEquals(FullscreenActivity.class.getName(), intent.getComponent().getClassName());
		fullscreen = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
		visible(fullscreen.get());
		return fullscreen;
	}

	/** Takes the players off the screen, which stops their loops, so that none plays on in a later test. */
	@After
	public void close() {
		if (fullscreen != null && !fullscreen.get().isDestroyed()) {
			fullscreen.pause().stop().destroy();
		}
		manager.destroy();
	}

	private static AdView player(Activity fullscreen) {
		// The AdView sits one container deeper than in the inline case: first child of the first
		// child of android.R.id.content.
		return (AdView) ((ViewGroup) ((ViewGroup) fullscreen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void interstitialPlaysReportsToTheGameAndCloses() throws Exception {
		manager.showInterstitial(activity);
		ActivityController<FullscreenActivity> controller = started();
		play(() -> heard.contains("completion"));
		player(controller.get()).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The interstitial reports unmute by itself after playing, with no tap, unlike the inline
		// run in AdManagerTest.
		assertEquals("[ready, playing, unmute, completion, close]", heard.toString());
		// Close only marks the activity finishing; the test then drives it through pause, stop and
		// destroy and waits for exactly one exitFullscreen reply.
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		Wait.until(() -> tracked("exitFullscreen") == 1);
	}

	@Test
	public void clickPastTheSkipOffsetEntersFullscreen() throws Exception {
		ViewGroup content = activity.findViewById(android.R.id.content);
		manager.showAd(content);
		// play polls until the VastAd reports it is past its skip offset, so the click comes after
		// that point.
		play(() -> manager.getAdConfiguration().getVastAd().wasThroughSkipOffset());
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		AdView player = player(started().get());
		assertEquals(View.VISIBLE, player.getChildAt(3).getVisibility());
		assertEquals(View.VISIBLE, player.getChildAt(2).getVisibility());
		assertTrue(heard.contains("click"));
	}

	@Test
	public void finishInterstitialClosesTheActivity() {
		manager.showInterstitial(activity);
		ActivityController<FullscreenActivity> controller = started();
		// finishInterstitial, called on the manager, leaves the started activity finishing once
		// the looper has run.
		manager.finishInterstitial();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}
}
