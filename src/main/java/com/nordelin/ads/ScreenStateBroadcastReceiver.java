/*
 * Forwards the system's screen-on and screen-off broadcasts to an AdManager while registered;
 * register subscribes it on the given context and unregister removes it, doing nothing when it is
 * not registered.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells an AdManager when the screen turns on or off
 */
public class ScreenStateBroadcastReceiver extends BroadcastReceiver {
    private final AdManager mAdManager;
    private Context mContext;

    public ScreenStateBroadcastReceiver(AdManager adManager) {
        mAdManager = adManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            mAdManager.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            mAdManager.onScreenOff();
        }
    }

    public void register(Context context) {
        mContext = context;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // These two actions reach only receivers registered in code, so this runtime registration
        // is required, and unregister later uses the same context.
        mContext.registerReceiver(this, filter);
    }

    public void unregister() {
        if (mContext != null) {
            mContext.unregisterReceiver(this);
            mContext = null;
        }
    }
}
