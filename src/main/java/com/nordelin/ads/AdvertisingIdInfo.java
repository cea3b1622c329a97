/*
 * Fetches the device's advertising id and limit-ad-tracking flag on a new background thread for
 * each request() call, and stores them in fields. It then posts advertisingIdInfoIsReady to the
 * main looper, so the listener runs on the main thread and can read both getters there. The
 * listener is posted whether the lookup succeeded or not.
 */
package com.nordelin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.nordelin.common.Log;

/**
 * Reads the advertising id off the main thread, then tells its listener on the main thread
 */
public class AdvertisingIdInfo {

    public interface AdvertisingIdInfoListener {
        void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo);
    }

    private final Context mContext;
    private final AdvertisingIdInfoListener mListener;
    private String mAdvertisingId;
    private boolean mLAT;

    public AdvertisingIdInfo(Context context, AdvertisingIdInfoListener listener) {
        // Keeps the application context, so a slow lookup does not hold on to an activity that was
        // passed in.
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public void request() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    mAdvertisingId = info.getId();
                    mLAT = info.isLimitAdTrackingEnabled();
                } catch (Exception ex) {
                    Log.e(ErrorCode.UNSPECIFIED, ex);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.advertisingIdInfoIsReady(AdvertisingIdInfo.this);
                    }
                });
            }
        }).start();
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public boolean isLAT() {
        return mLAT;
    }
}
