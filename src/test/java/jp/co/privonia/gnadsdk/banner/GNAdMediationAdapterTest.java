/*
 * Drives the Geniee banner adapter as the AdMob mediation host would and checks what its listener
 * hears: a sized GNAdMediationView, click and leave on a tap, and failure for bad parameters,
 * sizes or answers. Each asynchronous step is awaited by polling heard.
 */
package jp.co.privonia.gnadsdk.banner;

import static com.brirovia.adlibs.admob.CustomEventOpenXTest.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import com.brirovia.adlibs.Wait;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GNAdMediationAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Holds events in arrival order: the view handed over on receipt, then strings such as click,
	 * leave or failed, as the assertions read them.
	 */
	private final List<Object> heard = new ArrayList<Object>();

	private GNAdMediationAdapter request(String parameter, AdSize size) throws Exception {
		GNAdMediationAdapter adapter = new GNAdMediationAdapter();
		adapter.requestBannerAd(recorder(heard), activity, "geniee", parameter, size, new MediationAdRequest(), null);
		Wait.until(() -> !heard.isEmpty());
		return adapter;
	}

	@Test
	public void bannerIsShownAndATapOpensTheBrowser() throws Exception {
		GNAdMediationAdapter adapter = request("12345,info", AdSize.IAB_LEADERBOARD);
		// Removing the view leaves heard empty, so the later toString check sees only the tap's
		// events.
		GNAdMediationView view = (GNAdMediationView) heard.remove(0);
		assertTrue(heard.isEmpty());
		assertEquals(GNAdSize.W728H90, view.adSize);
		WebView web = (WebView) view.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("http://ads.example/geniee/click"));
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		boolean logged = false;
		// The |= operator keeps the flag set once any INFO line for the load carries the
		// advertising id; the AdvertisingIdClient stub stores one id per install, so repeated
		// reads agree.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GNAdView")) {
			logged |= item.type == Log.INFO && item.msg.contains("willStartLoadURL") && item.msg.contains("i_adid=" + id);
		}
		assertTrue(logged);
		// Fakes a tap on the creative's click URL; the adapter must report click, then leave, and
		// start an activity for that URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/geniee/click");
		assertEquals("[click, leave]", heard.toString());
		assertEquals("http://ads.example/geniee/click", shadowOf(activity).getNextStartedActivity().getDataString());
		adapter.destroy();
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void parametersWithSpacesAreSentEncoded() throws Exception {
		GNAdLoader loader = new GNAdLoader(new GNAdLogger("GNAdView", Log.INFO), activity);
		loader.setAppId("12345");
		// AdServer picks its reply by the raw, still-encoded query, so the single banner expected
		// here depends on how the loader encodes this spaced user agent.
		loader.setUa("Mozilla/5.0 (Linux; Android 15)");
		loader.loadAd(new GNAdLoadEventListener() {
			public void loadFinished(ArrayList<GNBanner> banners) {
				heard.add(banners.size());
			}

			public void loadFailed() {
				heard.add("failed");
			}
		});
		Wait.until(() -> !heard.isEmpty());
		assertEquals("[1]", heard.toString());
	}

	@Test
	public void badParametersSizesAndEmptyAnswersFail() throws Exception {
		for (String parameter : new String[] { "", "abc", "999" }) {
			// Clearing is needed before each request, because Wait.until returns as soon as heard
			// holds anything.
			heard.clear();
			request(parameter, AdSize.BANNER);
			assertEquals(parameter, "[failed]", heard.toString());
		}
		heard.clear();
		// 100x30 is smaller than every constant size in the AdSize stub, and such a slot must fail
		// too.
		request("12345", new AdSize(100, 30));
		assertEquals("[failed]", heard.toString());
		assertTrue(ShadowLog.getLogsForTag("GNAdView").isEmpty());
	}

	@Test
	public void unreadableAnswersAreRejected() throws Exception {
		ArrayList<GNBanner> tags = new ArrayList<GNBanner>();
		// Only the first bad input meets this prefilled entry; each later input starts from the
		// list it left empty.
		tags.add(new GNBanner("old"));
		for (String json : new String[] { "not found", "{}", "{\"banners\":[{}]}" }) {
			try {
				GNBanner.fromJson(json, tags);
				fail(json);
			} catch (GNAPIException e) {
				assertTrue(tags.isEmpty());
			}
		}
		assertNull(GNBanner.fromJson("{\"banners\":[]}", tags));
	}
}
