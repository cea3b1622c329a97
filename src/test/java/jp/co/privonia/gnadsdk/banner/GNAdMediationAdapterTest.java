package jp.co.privonia.gnadsdk.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.brirovia.adlibs.Wait;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GNAdMediationAdapterTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> heard = new ArrayList<String>();
	private View received;
	private final CustomEventBannerListener listener = new CustomEventBannerListener() {
		public void onReceivedAd(View view) {
			received = view;
			heard.add("received");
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

	private GNAdMediationAdapter request(String parameter, AdSize size) throws Exception {
		GNAdMediationAdapter adapter = new GNAdMediationAdapter();
		adapter.requestBannerAd(listener, activity, "geniee", parameter, size, new MediationAdRequest(), null);
		Wait.until(() -> !heard.isEmpty());
		return adapter;
	}

	@Test
	public void bannerIsShownAndATapOpensTheBrowser() throws Exception {
		GNAdMediationAdapter adapter = request("12345,info", AdSize.IAB_LEADERBOARD);
		assertEquals("[received]", heard.toString());
		GNAdMediationView view = (GNAdMediationView) received;
		assertEquals(GNAdSize.W728H90, view.adSize);
		WebView web = (WebView) view.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("http://ads.example/geniee/click"));
		String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GNAdView")) {
			logged |= item.type == Log.INFO && item.msg.contains("willStartLoadURL") && item.msg.contains("i_adid=" + id);
		}
		assertTrue(logged);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ads.example/geniee/click");
		assertEquals("[received, click, leave]", heard.toString());
		assertEquals("http://ads.example/geniee/click", shadowOf(activity).getNextStartedActivity().getDataString());
		adapter.destroy();
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void badParametersSizesAndEmptyAnswersFail() throws Exception {
		for (String parameter : new String[] { "", "abc", "999" }) {
			heard.clear();
			request(parameter, AdSize.BANNER);
			assertEquals(parameter, "[failed]", heard.toString());
		}
		heard.clear();
		request("12345", new AdSize(100, 30));
		assertEquals("[failed]", heard.toString());
		assertTrue(ShadowLog.getLogsForTag("GNAdView").isEmpty());
	}

	@Test
	public void unreadableAnswersAreRejected() throws Exception {
		ArrayList<GNBanner> tags = new ArrayList<GNBanner>();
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
