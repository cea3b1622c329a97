/*
 * Relays local broadcasts from the fullscreen player to one AdManager. broadcastAction sends an
 * action together with an identifier extra, and onReceive dispatches by action only when that
 * identifier equals the one given at construction, so several sessions cannot cross. register and
 * unregister bind the receiver to LocalBroadcastManager using a static filter shared by all
 * instances, and a close action unregisters the receiver after forwarding it.
 */
package com.nordelin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.nordelin.common.Log;

public class AdManagerBroadcastReceiver extends BroadcastReceiver {

    /* Constants */
    public static final String ACTION_READY_TO_PLAY = "com.nordelin.action.readytoplay";
    public static final String ACTION_PLAYING = "com.nordelin.action.playing";
    public static final String ACTION_COMPLETION = "com.nordelin.action.completion";
    public static final String ACTION_CLICK = "com.nordelin.action.click";
    public static final String ACTION_CLICK_THROUGH = "com.nordelin.action.clickthrough";
    public static final String ACTION_UNMUTE = "com.nordelin.action.unmute";
    public static final String ACTION_MUTE = "com.nordelin.action.mute";
    public static final String ACTION_CLOSE = "com.nordelin.action.close";
    public static final String ACTION_REPLAY = "com.nordelin.action.replay";
    public static final String ACTION_FAILED_TO_PLAY = "com.nordelin.action.failedtoplay";
    public static final String ACTION_FINISH = "com.nordelin.action.finish";

    /**
     * Built lazily once and shared by every instance; the constructor fills it so register never
     * passes a null filter.
     */
    private static IntentFilter sIntentFilter;

    /* Members */
    private final AdManager mAdManager;
    /**
     * Incoming intents are acted on only when their identifier extra equals this value.
     */
    private final long mBroadcastIdentifier;
    private Context mContext;

    /* Constructor */
    public AdManagerBroadcastReceiver(AdManager adManager, long broadcastIdentifier) {
        mAdManager = adManager;
        mBroadcastIdentifier = broadcastIdentifier;
        sIntentFilter = getIntentFilter();
    }

    /* Public Methods */

    static void broadcastAction(Context context, long broadcastIdentifier, String action) {
        final Intent intent = new Intent(action);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", broadcastIdentifier);
        // The application context is used so the broadcast does not depend on the sender's
        // lifetime; LocalBroadcastManager keeps delivery inside this process.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public static IntentFilter getIntentFilter() {
        if (sIntentFilter == null) {
            sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(ACTION_READY_TO_PLAY);
            sIntentFilter.addAction(ACTION_PLAYING);
            sIntentFilter.addAction(ACTION_COMPLETION);
            sIntentFilter.addAction(ACTION_CLICK);
            sIntentFilter.addAction(ACTION_CLICK_THROUGH);
            sIntentFilter.addAction(ACTION_UNMUTE);
            sIntentFilter.addAction(ACTION_MUTE);
            sIntentFilter.addAction(ACTION_CLOSE);
            sIntentFilter.addAction(ACTION_REPLAY);
            sIntentFilter.addAction(ACTION_FAILED_TO_PLAY);
            sIntentFilter.addAction(ACTION_FINISH);
        }
        return sIntentFilter;
    }

    /* BroadcastReceiver Methods */

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.d("[AdManagerBroadcastReceiver] onReceive");

        if (mAdManager == null)
            return;

        // Intents without the extra read as -1, which never matches an identifier from AdManager,
        // since those are always positive.
        final long receivedIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1L);
        if (mBroadcastIdentifier != receivedIdentifier)
            return;

        final String action = intent.getAction();
        if (ACTION_READY_TO_PLAY.equals(action)) {
            mAdManager.onReadyToPlayAd();
        } else if (ACTION_PLAYING.equals(action)) {
            mAdManager.onPlaying();
        } else if (ACTION_COMPLETION.equals(action)) {
            mAdManager.onCompletion();
        } else if (ACTION_CLICK.equals(action)) {
            mAdManager.onClick();
        } else if (ACTION_CLICK_THROUGH.equals(action)) {
            mAdManager.onClickThrough();
        } else if (ACTION_MUTE.equals(action)) {
            mAdManager.onMute();
        } else if (ACTION_UNMUTE.equals(action)) {
            mAdManager.onUnmute();
        } else if (ACTION_CLOSE.equals(action)) {
            mAdManager.onClose();
            // After a close the receiver stops listening; a later fullscreen session registers a
            // new one.
            unregister();
        } else if (ACTION_REPLAY.equals(action)) {
            mAdManager.onReplay();
        } else if (ACTION_FAILED_TO_PLAY.equals(action)) {
            // No error detail travels in the broadcast, so the manager always receives
            // UNSPECIFIED.
            mAdManager.onFailedToPlayAd(ErrorCode.UNSPECIFIED);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            mAdManager.onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            mAdManager.onScreenOn();
        }
    }

    /* Restricted Methods */
    public void register(final Context context) {
        // The context is kept so that unregister uses the same LocalBroadcastManager; a failure to
        // register is logged, not thrown.
        mContext = context;
        try {
            // Use Local Broadcast to restrict broadcast within the app.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(this, sIntentFilter);
        } catch (Exception e) {
            Log.e(ErrorCode.UNSPECIFIED, e);
        }
    }

    public void unregister() {
        // Clearing mContext afterwards makes further calls no-ops, and any exception from
        // unregistering is ignored.
        if (mContext != null) {
            try {
                LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
            } catch (Exception e) {
            }

            mContext = null;
        }
    }
}
