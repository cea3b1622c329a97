/*
 * Callbacks an application implements to hear whether an ad view loaded, and when a browser opens
 * or closes.
 */
package jp.co.privonia.gnadsdk.banner;

/**
 * GNAdViewのイベントを受け取るリスナー.
 */
public interface GNAdEventListener {

	void onReceiveAd(GNAdView adView);

	void onFaildToReceiveAd(GNAdView adView);

	void onStartExternalBrowser(GNAdView adView);

	void onStartInternalBrowser(GNAdView adView);

	void onTerminateInternalBrowser(GNAdView adView);
}
