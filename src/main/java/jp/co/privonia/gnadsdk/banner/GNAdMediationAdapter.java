/*
 * Adapts the banner view to the Google AdMob custom-event mediation interface. requestBannerAd
 * parses the server parameter as "appId[,logLevel]", rejects a non-numeric app ID, and picks a
 * standard banner size from the requested one. It then creates a view of that size, relays the
 * view's events to the mediation listener, and starts the view's ad loop. destroy stops the loop
 * and clears the view.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.util.Log;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

public class GNAdMediationAdapter implements CustomEventBanner {
	private GNAdMediationView mAdView;
	private GNAdLogger log;
	/**
	 * Integer.MAX_VALUE is above every android.util.Log priority, so it acts as the setting for no
	 * logging.
	 */
	private int nLogLevel = Integer.MAX_VALUE;
	private static final String LOG_TAG = "GNAdMediationAdapter";
	private static final String TAG = "GNAdMediationAdapter";
	
	@Override
	public void destroy() {
		if(this.mAdView != null){
			this.mAdView.stopAdLoop();
			this.mAdView.clearAdView();
		}
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			Object customEventExtra) {
		if( serverParameter == null || serverParameter.length() == 0 ){
			Log.e("GNAdSDK", "[GNAdMediationAdapter] requestBannerAd : " + label + " Mediation Parameter AppId is empty.");
			listener.onFailedToReceiveAd();
			return;
		}
		String appId = "";
		// Example: "1234,warn" gives app ID 1234 and Log.WARN, and "1234" alone gives no logging.
		// An unrecognized level leaves nLogLevel as an earlier request set it.
		String[] strParams = serverParameter.split(",");
		if( strParams.length > 0 ){
			appId = strParams[0];
		}
		String sLogLevel = "";
		if( strParams.length > 1 ){
			sLogLevel = strParams[1];
		}
		// 2番目のパラメータでログレベルを指定する.
		if( sLogLevel == null || sLogLevel.length() == 0 ){
			nLogLevel = Integer.MAX_VALUE;
		} else if (sLogLevel.equalsIgnoreCase("info")) {
			nLogLevel = Log.INFO;
		} else if (sLogLevel.equalsIgnoreCase("warn")) {
			nLogLevel = Log.WARN;
		} else if (sLogLevel.equalsIgnoreCase("none")) {
			nLogLevel = Integer.MAX_VALUE;
		}
		try{
			// Parsed only to check that the ID is a number; the original string is what gets
			// passed to the view.
			Integer.parseInt(appId);
		}catch(NumberFormatException e){
			Log.e("GNAdSDK", "[GNAdMediationAdapter] requestBannerAd : " + label + " Mediation Parameter AppId is not number:" + appId);
			listener.onFailedToReceiveAd();
			return;
		}
		
		log = new GNAdLogger(LOG_TAG, nLogLevel);
		if(adSize != null){
			log.i(TAG, "requestBannerAd : " + label + " AdSize=" + adSize.toString() + " AppId=" + appId + " start.");
		}
		// findBestSize returns null when none of the listed sizes fits, and the request then fails
		// below.
		AdSize bestAdSize = adSize.findBestSize(AdSize.BANNER, AdSize.IAB_BANNER, AdSize.IAB_LEADERBOARD, AdSize.IAB_MRECT, AdSize.IAB_WIDE_SKYSCRAPER);
		if( bestAdSize == null && adSize != null ){
			Log.e("GNAdSDK", "[GNAdMediationAdapter] requestBannerAd : " + label + " Can not find best size for AdSize:" + adSize.toString());
			listener.onFailedToReceiveAd();
			return;
		}
		log.i("GNAdSDK", "[GNAdMediationAdapter] requestBannerAd : AdSize:" + bestAdSize.getWidth() + "x" + bestAdSize.getHeight());
		// The view is sized from the chosen standard size, not from the requested size.
		mAdView = new GNAdMediationView(activity, GNAdSize.fromValue(bestAdSize.getWidth(), bestAdSize.getHeight()), GNTouchType.TAP);
		mAdView.setLogPriority(nLogLevel);
		mAdView.setAppId(appId);
		
		mAdView.setListener(new GNAdEventListener(){
			@Override
			public void onTerminateInternalBrowser(GNAdView adview) {
				log.i(TAG, "onTerminateInternalBrowser : " + label + " InternalBrowser Terminate.");
				listener.onDismissScreen();
			}

			@Override
			public void onStartInternalBrowser(GNAdView adview) {
				log.i(TAG, "onStartInternalBrowser : " + label + " InternalBrowser Startup for Ad clicked.");
				// A click that opens the internal browser is reported as a click plus a
				// full-screen presentation; the external browser case reports leaving the
				// application instead.
				listener.onClick();
				listener.onPresentScreen();
			}

			@Override
			public void onStartExternalBrowser(GNAdView adview) {
				log.i(TAG, "onStartExternalBrowser : " + label + " ExternalBrowser Startup for Ad clicked.");
				listener.onClick();
				listener.onLeaveApplication();
			}

			@Override
			public void onReceiveAd(GNAdView adview) {
				// Stops the view's ad loop once an ad arrives, then hands the view itself to
				// mediation as the banner.
				mAdView.stopAdLoop();
				log.i(TAG, "onReceiveAd : " + label + " Received Ad.");
				listener.onReceivedAd(mAdView);
			}

			@Override
			public void onFaildToReceiveAd(GNAdView adview) {
				log.i(TAG, "onFaildToReceiveAd : " + label + " Failed to receive Ad.");
				listener.onFailedToReceiveAd();
			}
			
		});
		
		mAdView.startAdLoop();
		
	}
}
