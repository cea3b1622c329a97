// Stand-in for Google Mobile Ads (an ad service that can't be had here): the banner view.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String adUnitId;
	private AdListener adListener;
	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void loadAd(AdRequest request) {
		AdLoader.load(adUnitId, adListener, null);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		adListener = null;
		removeAllViews();
	}
}
