/*
 * Covers VastRequest and VastAd. request loads a path on the ad server host with a listener that
 * stores either the parsed VastAd or the ErrorCode, then waits for one new answer and returns it.
 * The test-environment case records every URI offered to the default ResponseCache, to see the
 * wrapper request and the request it leads to. It then checks the merged ad and placement
 * settings. The last test walks VastAd's event states directly.
 */
package com.nordelin.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.brirovia.adlibs.Wait;
import com.nordelin.ads.AdManager;
import com.nordelin.ads.AdManagerTest;
import com.nordelin.ads.Env;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastRequestTest {
	/**
	 * Holds VastAd or ErrorCode objects in arrival order; request returns the newest one.
	 */
	private final List<Object> answers = new ArrayList<Object>();

	private Object request(String path) throws Exception {
		int before = answers.size();
		new VastRequest(new VastRequest.VastRequestListener() {
			public void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd) {
				answers.add(vastAd);
			}

			public void failedToLoadVastAd(ErrorCode errorCode) {
				answers.add(errorCode);
			}

			// The sequence URL is returned unchanged, so load fetches exactly the URL built from
			// the path.
			public URL buildVastAdTagUrl(URL adSequenceUrl) {
				return adSequenceUrl;
			}
		}).load(new URL("http://api.adserver.example" + path));
		Wait.until(() -> answers.size() > before);
		return answers.get(answers.size() - 1);
	}

	@Test
	public void testEnvironmentFollowsItsWrapperWithTheAdvertisingIdAndKeepsItsTracking() throws Exception {
		// Synchronized because the cache is consulted from loading threads while the test thread
		// later streams over the list.
		final List<URI> requests = Collections.synchronizedList(new ArrayList<URI>());
		// URL connections ask the default ResponseCache about each request, so get sees every URI;
		// returning null serves nothing from cache.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				requests.add(uri);
				return null;
			}

			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		List<String> heard = new ArrayList<String>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The app label holds a space and an ampersand, so the second request shows their encoding
		// as %20 and %26.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.nonLocalizedLabel = "Groan & Tube";
		AdManager manager = new AdManager(activity, "groantube", Env.TEST);
		manager.setAdListener(AdManagerTest.recorder(heard));
		try {
			manager.load();
			Wait.until(() -> !heard.isEmpty());
		} finally {
			// The cache is removed in finally, so a failed wait does not leave it installed for
			// other tests.
			ResponseCache.setDefault(null);
		}
		assertEquals("[ready]", heard.toString());
		List<URI> vast = requests.stream().filter(uri -> uri.getPath().contains("vast")).collect(Collectors.toList());
		assertEquals("https", vast.get(0).getScheme());
		assertEquals("/test/dev/vast/testing-vast-wrapper.xml.php", vast.get(0).getPath());
		// The ty value of the first request is pulled out with a regex; it must reappear in the
		// wrapped request, followed by the encoded app name.
		String adId = vast.get(0).getQuery().replaceAll(".*&ty=([^&]*).*", "$1");
		assertEquals("http://api.adserver.example/v2/vast.xml.php?s=wrapped&ty=" + adId + "&n=Groan%20%26%20Tube", vast.get(1).toString());
		VastAd ad = manager.getAdConfiguration().getVastAd();
		PlacementInfo placement = manager.getAdConfiguration().getPlacementInfo();
		// Impressions from wrapper and inner ad are combined with the wrapper first, and start has
		// two tracking entries.
		assertEquals(Arrays.asList("http://api.adserver.example/track/?e=wrapper-impression",
				"http://api.adserver.example/track/?e=impression"), ad.mImpressions);
		assertEquals(2, ad.mTrackingEvents.get("start").size());
		assertEquals(4, ad.getMediaFiles().size());
		assertEquals(2000, ad.getSkipOffset());
		assertEquals("詳しくはこちら", ad.getLinkText());
		assertTrue(ad.isFullscreenEnabled());
		assertFalse(ad.isAutoRedirectEnabled());
		assertFalse(placement.isSoundEnabled());
		// The same skip offset appears as 2000 on the VastAd and as 2 on the placement.
		assertEquals(2, placement.getSkipOffset());
		manager.destroy();
	}

	@Test
	public void missingMediaBadXmlAndMissingPayloadFail() throws Exception {
		// A VAST document with no media gives NO_AD, while malformed XML and a missing document
		// both give SERVER_ERROR.
		assertEquals(ErrorCode.NO_AD, request("/vast/nomedia.xml"));
		assertEquals(ErrorCode.SERVER_ERROR, request("/vast/bad.xml"));
		assertEquals(ErrorCode.SERVER_ERROR, request("/vast/none.xml"));
	}

	@Test
	public void eventsAreReachedInOrderOnce() {
		VastAd ad = new VastAd();
		// compareStateNext is true when the given event is still ahead of the current state. On a
		// fresh ad START is ahead. After midpoint, START and MIDPOINT are not ahead, but
		// THIRD_QUARTILE is.
		assertTrue(ad.compareStateNext(VastEventState.START));
		ad.midpoint();
		assertFalse(ad.compareStateNext(VastEventState.START));
		assertFalse(ad.compareStateNext(VastEventState.MIDPOINT));
		assertTrue(ad.compareStateNext(VastEventState.THIRD_QUARTILE));
		// Calling start after midpoint does not move the state back, so THIRD_QUARTILE is still
		// ahead.
		ad.start();
		assertTrue(ad.compareStateNext(VastEventState.THIRD_QUARTILE));
		// After complete, COMPLETE is no longer ahead.
		ad.complete();
		assertFalse(ad.compareStateNext(VastEventState.COMPLETE));
	}
}
