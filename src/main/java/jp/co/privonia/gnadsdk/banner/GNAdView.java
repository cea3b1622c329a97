/*
 * Shows banner HTML in a WebView it creates on the first load and reloads from a GNAdLoader every
 * 30 s on its own Handler. setAppId must come first, since startAdLoop does nothing while there is
 * no loader; a restart removes any pending cycle, so only one loop runs. Each successful load
 * reuses the WebView and tells the listener, and links tapped in the banner open outside the app.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

/**
 * バナー広告を表示するビュー.
 * setAppIdの後、startAdLoopで広告を読み込み、stopAdLoopまで一定間隔で読み込み直す.
 */
public class GNAdView extends FrameLayout {

	private static final String TAG = "GNAdView";

	// 広告の再読み込み間隔(ミリ秒).
	private static final int AD_LOOP_INTERVAL = 30000;

	protected final GNAdSize adSize;

	private final Handler handler = new Handler();

	/**
	 * Read only when setAppId builds the logger, so setLogPriority takes effect only if called
	 * before setAppId.
	 */
	private int logPriority = Integer.MAX_VALUE;

	private GNAdLoader loader = null;

	private GNAdEventListener listener = null;

	private WebView webView = null;

	private final Runnable adLoop = new Runnable() {
		@Override
		public void run() {
			loader.loadAd(new GNAdLoadEventListener() {
				@Override
				public void loadFinished(ArrayList<GNBanner> banners) {
					// Only the first banner of the result is shown.
					showBanner(banners.get(0));
				}

				@Override
				public void loadFailed() {
					if (listener != null) {
						listener.onFaildToReceiveAd(GNAdView.this);
					}
				}
			});
			// Rescheduled as soon as the load starts, whatever its outcome, so loads begin 30000
			// ms apart rather than 30000 ms after each response.
			handler.postDelayed(this, AD_LOOP_INTERVAL);
		}
	};

	public GNAdView(Context context, GNAdSize adSize, GNTouchType touchType) throws IllegalArgumentException {
		super(context);
		// Both arguments are required, but only adSize is kept.
		if (adSize == null || touchType == null) {
			throw new IllegalArgumentException("adSize and touchType are required.");
		}
		this.adSize = adSize;
	}

	public void setLogPriority(int priority) {
		logPriority = priority;
	}

	/**
	 * SSPアプリIDを設定し、広告のリクエストURLを作る.
	 */
	public void setAppId(String appId) {
		loader = new GNAdLoader(new GNAdLogger(TAG, logPriority), getContext());
		loader.setAppId(appId);
		loader.setAdTagRequestURL();
	}

	public void setListener(GNAdEventListener listener) {
		this.listener = listener;
	}

	public void startAdLoop() {
		if (loader != null) {
			// Removing the pending cycle first keeps a repeated call from starting a second loop;
			// the first load then runs at once.
			stopAdLoop();
			handler.post(adLoop);
		}
	}

	public void stopAdLoop() {
		handler.removeCallbacks(adLoop);
	}

	/**
	 * Does not stop the loop; the next successful load creates a new WebView.
	 */
	public void clearAdView() {
		if (webView != null) {
			webView.stopLoading();
			removeView(webView);
			webView.destroy();
			webView = null;
		}
	}

	private void showBanner(GNBanner banner) {
		if (webView == null) {
			webView = new WebView(getContext());
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// バナー内のリンクは外部ブラウザで開く.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
					if (listener != null) {
						listener.onStartExternalBrowser(GNAdView.this);
					}
					// Returning true keeps the WebView itself from loading the link.
					return true;
				}
			});
			addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		webView.loadDataWithBaseURL(null, banner.getHtml(), "text/html", "UTF-8", null);
		if (listener != null) {
			listener.onReceiveAd(this);
		}
	}
}
