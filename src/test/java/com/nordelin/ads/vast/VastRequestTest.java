package com.nordelin.ads.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirovia.adlibs.Wait;
import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastRequestTest {
	private final List<Object> answers = new ArrayList<Object>();
	private final List<String> adTagUrls = new ArrayList<String>();

	private Object request(String path) throws Exception {
		int before = answers.size();
		new VastRequest(new VastRequest.VastRequestListener() {
			public void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd) {
				answers.add(placementInfo);
				answers.add(vastAd);
			}

			public void failedToLoadVastAd(ErrorCode errorCode) {
				answers.add(errorCode);
			}

			public URL buildVastAdTagUrl(URL adSequenceUrl) {
				adTagUrls.add(adSequenceUrl.toString());
				try {
					return new URL(adSequenceUrl.toString().replace("[user_id]", "user-1"));
				} catch (Exception e) {
					return null;
				}
			}
		}).load(new URL("http://api.adserver.example" + path));
		Wait.until(() -> answers.size() > before);
		return answers.get(answers.size() - 1);
	}

	@Test
	public void wrapperIsFollowedAndItsTrackingKept() throws Exception {
		VastAd ad = (VastAd) request("/vast/wrapper.xml");
		PlacementInfo placement = (PlacementInfo) answers.get(0);
		assertEquals(Arrays.asList("http://api.adserver.example/v2/vast.xml.php?s=wrapped&ty=[user_id]"), adTagUrls);
		assertEquals(Arrays.asList("http://api.adserver.example/track/?e=wrapper-impression",
				"http://api.adserver.example/track/?e=impression"), ad.mImpressions);
		assertEquals(2, ad.mTrackingEvents.get("start").size());
		assertEquals(4, ad.getMediaFiles().size());
		assertEquals(2000, ad.getSkipOffset());
		assertEquals("詳しくはこちら", ad.getLinkText());
		assertTrue(ad.isFullscreenEnabled());
		assertFalse(ad.isAutoRedirectEnabled());
		assertFalse(placement.isSoundEnabled());
		assertEquals(2, placement.getSkipOffset());
	}

	@Test
	public void missingMediaBadXmlAndMissingPayloadFail() throws Exception {
		assertEquals(ErrorCode.NO_AD, request("/vast/nomedia.xml"));
		assertEquals(ErrorCode.SERVER_ERROR, request("/vast/bad.xml"));
		assertEquals(ErrorCode.SERVER_ERROR, request("/vast/none.xml"));
	}

	@Test
	public void eventsAreReachedInOrderOnce() {
		VastAd ad = new VastAd();
		assertTrue(ad.compareStateNext(VastEventState.START));
		ad.midpoint();
		assertFalse(ad.compareStateNext(VastEventState.START));
		assertFalse(ad.compareStateNext(VastEventState.MIDPOINT));
		assertTrue(ad.compareStateNext(VastEventState.THIRD_QUARTILE));
		ad.start();
		assertTrue(ad.compareStateNext(VastEventState.THIRD_QUARTILE));
		ad.complete();
		assertFalse(ad.compareStateNext(VastEventState.COMPLETE));
	}
}
