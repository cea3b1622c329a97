/*
 * Lets a FullscreenManager be finished from outside. register subscribes this receiver to
 * ACTION_FINISH through LocalBroadcastManager, broadcastAction hands an action to
 * AdManagerBroadcastReceiver, and onReceive finishes the manager only when the intent's identifier
 * extra matches the one given at construction. unregister undoes register and does nothing when
 * register was not called.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the AdManager's orders to a FullscreenActivity (finish) within the app, sent like its own broadcasts
 * under the AdManager's identifier
 */
public class FullscreenActivityBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_FINISH = "com.nordelin.action.activity.finish";

    private final FullscreenManager mFullscreenManager;
    private final long mBroadcastIdentifier;
    private Context mContext;

    public FullscreenActivityBroadcastReceiver(FullscreenManager fullscreenManager, long broadcastIdentifier) {
        mFullscreenManager = fullscreenManager;
        mBroadcastIdentifier = broadcastIdentifier;
    }

    static void broadcastAction(Context context, long broadcastIdentifier, String action) {
        AdManagerBroadcastReceiver.broadcastAction(context, broadcastIdentifier, action);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without the extra reads as -1, so it matches only a receiver built with
        // identifier -1; distinct identifiers keep several open managers from finishing each
        // other.
        if (mBroadcastIdentifier == intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1L)) {
            mFullscreenManager.finish();
        }
    }

    public void register(Context context) {
        mContext = context;
        LocalBroadcastManager.getInstance(mContext.getApplicationContext()).registerReceiver(this, new IntentFilter(ACTION_FINISH));
    }

    public void unregister() {
        if (mContext != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(this);
            mContext = null;
        }
    }
}
