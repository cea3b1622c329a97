/*
 * Exercises AdManager's video path: loading a VAST ad for a publisher id, downloading its media,
 * playing it in a view, and reporting to the game's AdListener and to the ad server. Its helpers
 * are public and static so that other tests reuse them. recorder turns callbacks into names,
 * visible marks a window as shown, and play advances time while playback runs. device fixes media
 * timings, and tracked counts tracking replies in the log. The publisher ids groantube, empty and
 * offline select the load outcome.
 */
package com.nordelin.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brirovia.adlibs.Wait;
import com.nordelin.ads.vast.VastAd;
import com.nordelin.common.CacheService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	private static final String MEDIA = "http://cdn.videoads.example/media/ad-480x320.mp4";
	/**
	 * The activity is made visible as the field is built, before setUp runs.
	 */
	private final Activity activity = visible(Robolectric.buildActivity(Activity.class).setup().get());
	private final List<String> heard = new ArrayList<String>();

	/** Records what the game hears, as the game's AdListener would. */
	public static AdListener recorder(final List<String> heard) {
		return new AdListener() {
			public void onReadyToPlayAd() {
				heard.add("ready");
			}

			public void onPlayingAd() {
				heard.add("playing");
			}

			public void onCompletionAd() {
				heard.add("completion");
			}

			public void onClickAd() {
				heard.add("click");
			}

			public void onUnmuteAd() {
				heard.add("unmute");
			}

			public void onMuteAd() {
				heard.add("mute");
			}

			public void onCloseAd() {
				heard.add("close");
			}

			public void onReplayAd() {
				heard.add("replay");
			}

			public void onFailedToPlayAd(ErrorCode errorCode) {
				heard.add("failed " + errorCode.name());
			}
		};
	}

	/** The window manager tells the activity that its window is on screen. */
	public static <T extends Activity> T visible(T activity) {
		// Visibility is dispatched through the decor view's ViewRootImpl, and the looper is idled
		// so that the change reaches the views before the activity is returned.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Lets the device play: the clock moves on while the ad's own loop polls the player. */
	public static void play(Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			// At most 300 rounds are allowed, each a 150 ms real sleep plus 100 ms of looper time.
			// Playback must therefore end within about 30 s of looper time or the assertion fails.
			assertTrue("still playing", i < 300);
			// The real sleep lets background threads progress, while idleFor moves the main clock
			// on.
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** How many times the stand-in ad server answered a tracking event. */
	public static int tracked(String event) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Nordelin")) {
			// An event counts only when the SDK logged a DEBUG line with exactly this text, so an
			// answer other than 200 or a differently formed URL adds nothing.
			count += item.type == Log.DEBUG && item.msg.equals("Tracking 200: http://api.adserver.example/track/?e=" + event) ? 1 : 0;
		}
		return count;
	}

	@Before
	public void setUp() {
		device();
	}

	/** The device prepares every video in 1 s and plays it for 4 s; the SDK logs what the ad server answered. */
	public static void device() {
		// tracked reads only DEBUG lines, so the SDK's level is raised to DEBUG.
		com.nordelin.common.Log.setLevel(com.nordelin.common.Log.Level.DEBUG);
		// MediaInfo takes the duration first and the preparation delay second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 1000));
	}

	private AdManager loaded(String pubId) throws Exception {
		AdManager manager = new AdManager(activity, pubId);
		manager.setAdListener(recorder(heard));
		manager.setPreloadType(AdManager.PreloadType.ALL);
		manager.load();
		// The size is taken after load, and the wait ends at the first new callback, whether it is
		// ready or failed.
		int before = heard.size();
		Wait.until(() -> heard.size() > before);
		return manager;
	}

	@Test
	public void videoAdIsDownloadedPlayedAndTracked() throws Exception {
		AdManager manager = loaded("groantube");
		VastAd ad = manager.getAdConfiguration().getVastAd();
		assertEquals(MEDIA, ad.getBestMediaFileNetworkUrl());
		// With PreloadType.ALL the best media URL points to the disk cache path for the network
		// URL.
		assertEquals(CacheService.getFilePathDiskCache(MEDIA), ad.getBestMediaFileUrl());
		ViewGroup content = activity.findViewById(android.R.id.content);
		manager.showAd(content);
		play(() -> heard.contains("completion"));
		String[] events = { "impression", "start", "firstQuartile", "midpoint", "thirdQuartile", "complete" };
		// Tracking replies arrive off the main thread, so the test waits until each event is seen,
		// then checks that none was counted twice.
		Wait.until(() -> Arrays.stream(events).allMatch(event -> tracked(event) > 0));
		for (String event : events) {
			assertEquals(event, 1, tracked(event));
		}
		AdView view = (AdView) content.getChildAt(0);
		// Children are tapped by index: 6, 5 and 4 give unmute, mute and replay, 0 gives click and
		// opens the landing page, and 3 gives close.
		view.getChildAt(6).performClick();
		view.getChildAt(5).performClick();
		view.getChildAt(4).performClick();
		view.getChildAt(0).performClick();
		assertEquals("http://ads.example/video/landing", shadowOf(activity).getNextStartedActivity().getDataString());
		view.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ready, playing, mute, completion, unmute, mute, replay, click, close]", heard.toString());
		// Closing removes the AdView from its parent.
		assertNull(view.getParent());
		manager.destroy();
	}

	@Test
	public void adWithoutPreloadIsReadyOnceRead() throws Exception {
		AdManager manager = new AdManager(activity, "groantube");
		manager.setAdListener(recorder(heard));
		// With PreloadType.NONE the listener hears ready as soon as the ad is read.
		manager.setPreloadType(AdManager.PreloadType.NONE);
		manager.load();
		Wait.until(() -> !heard.isEmpty());
		assertEquals("[ready]", heard.toString());
	}

	@Test
	public void noAdNoServerAndNoHardwareAccelerationFail() throws Exception {
		loaded("empty");
		loaded("offline");
		// Hardware acceleration is cleared on the window and in the application flags before the
		// third load, which then fails with HARDWARE_ACCELERATION_DISABLED.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_HARDWARE_ACCELERATED;
		loaded("groantube");
		assertEquals("[failed NO_AD, failed NETWORK_ERROR, failed HARDWARE_ACCELERATION_DISABLED]", heard.toString());
	}
}
