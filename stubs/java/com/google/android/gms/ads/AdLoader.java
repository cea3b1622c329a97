// Stand-in for Google Mobile Ads (an ad service that can't be had here): no ad network is
// reached; a load answers its listener on the main thread, loaded when an ad unit id is set,
// failed (invalid request) when it is not.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

class AdLoader {
	static void load(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean ok = adUnitId != null && adUnitId.length() > 0;
				if (ok && onLoaded != null) {
					onLoaded.run();
				}
				if (listener == null) {
					return;
				}
				if (ok) {
					listener.onAdLoaded();
				} else {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}
}
