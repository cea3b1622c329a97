/*
 * Acts as the AdView's listener inside FullscreenActivity. It supplies the ad configuration and
 * fixed styling, and turns player events into broadcasts to the AdManager receiver named by the id
 * from the launching Intent. The constructor registers a FullscreenActivityBroadcastReceiver, and
 * destroy unregisters it, so destroy must run when the activity ends. Closing and playback failure
 * also finish the activity.
 */
package com.nordelin.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AndroidRuntimeException;

import com.nordelin.common.Log;

import java.util.Random;

public class FullscreenManager implements AdViewListener {

    private FullscreenActivity mActivity;

	private FullscreenActivityBroadcastReceiver mFullscreenActivityBroadcastReceiver;

	private long mAdManagerBroadcastIdentifier;
	private long mAdActivityBroadcastIdentifier;

    private AdConfiguration mAdConfiguration;

	/**
	 * False in PLAY_MORE mode; completing the video then opens the click-through.
	 */
	private boolean mIsInterstitial;

	public FullscreenManager(FullscreenActivity activity, AdConfiguration adConfiguration, long adManagerBroadcastIdentifier, boolean isInterstitial) {
    	mActivity = activity;
		mAdConfiguration = adConfiguration;
		mAdManagerBroadcastIdentifier = adManagerBroadcastIdentifier;
		mIsInterstitial = isInterstitial;
        registerBroadcastReceiver();
	}

	/*
	 * AdViewListener
	 */
	@Override
	public AdConfiguration getAdConfiguration() {
		return mAdConfiguration;
	}

	@Override
	public int getBaseControlSize() {
		return 30;
	}

	/**
	 * Black at alpha 75 of 255, about 29 percent opaque.
	 */
	@Override
	public int getBackgroundColor() {
		// TODO: 全画面用の対応
		return Color.argb(75, 0, 0, 0);
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void load() {
		throw new AndroidRuntimeException("this method is deprecated.");
	}

	@Override
	public void onPlaying() {
		Log.d(toString() + ": onPlaying");
		// Every broadcast is addressed with mAdManagerBroadcastIdentifier, taken from the
		// launching Intent.
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_PLAYING);
	}

	@Override
	public void onCompletion() {
		Log.d(toString() + ": onCompletion");
		// In non-interstitial mode the click-through opens before the completion broadcast is
		// sent.
		if(!mIsInterstitial) mAdConfiguration.getVastAd().clickThrough(mActivity);
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_COMPLETION);
	}

	@Override
	public void onClick() {
		Log.d(toString() + ": onClick");
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_CLICK);
	}

	@Override
	public void onClickThrough() {
		Log.d(toString() + ": onClick");
		mAdConfiguration.getVastAd().clickThrough(mActivity);
	}

	@Override
	public void onThroughSkipOffset() {
	}

	@Override
	public void onUnmute() {
		Log.d(toString() + ": onUnmute");
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_UNMUTE);
	}

	@Override
	public void onMute() {
		Log.d(toString() + ": onMute");
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_MUTE);
	}

	@Override
	public void onClose() {
		Log.d(toString() + ": onClose");
		// With auto redirect enabled, closing opens the click-through, then sends the close
		// broadcast, and only then finishes the activity.
		if (mAdConfiguration.getVastAd().isAutoRedirectEnabled())
			mAdConfiguration.getVastAd().clickThrough(mActivity);
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_CLOSE);
		finish();
	}

	@Override
	public void onReplay() {
		Log.d(toString() + ": onReplay");
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_REPLAY);
	}

	@Override
	public void onFailedToPlayAd(ErrorCode errorCode) {
		Log.d(toString() + ": onFailedToPlayAd");
		AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier, AdManagerBroadcastReceiver.ACTION_FAILED_TO_PLAY);
		finish();
	}

	@Override
	public void onAdViewVisible() {
		Log.d(toString() + ": onAdViewVisible");
	}

	@Override
	public void onAdViewInvisible() {
		Log.d(toString() + ": onAdViewInvisible");
	}

	/*
	 * Public
	 */
	public void finish() {
		// Ending the activity leads to its onDestroy, which calls destroy here.
		if(mActivity != null) mActivity.finish();
	}

    public void destroy() {
    	mAdConfiguration.getVastAd().exitFullscreen();
    	unregisterBroadcastReceiver();
    }

    /*
	 * Private
	 */
	private Long generateIdentifier(String key) {
		// Returns the id saved under key in private preferences, creating it on first use. -1
		// marks an absent entry, and the loop redraws until the value is above zero, so a stored
		// id is never -1 or 0 and stays the same across launches.
		SharedPreferences sp = mActivity.getSharedPreferences(
			"apvSharedPreferences", Context.MODE_PRIVATE);
		Long identifier = sp.getLong(key, -1L);

		if (identifier == -1L) {
			// 0 より大きい nonce を生成する
			Random random = new Random();
			do {
				identifier = random.nextLong();
			} while (identifier <= 0L);

			// SharedPreferencesに保存
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong(key, identifier);
			// apply writes asynchronously; the new value is returned right away.
			editor.apply();

		}
		return identifier;
	}

    /*
	 * AdActivityBroadcast
	 */
	private void registerBroadcastReceiver() {
        // Creates or reuses the persisted id for this activity's broadcasts.
        mAdActivityBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdActivityBroadcastIdentifier");
        // The receiver is given this manager and the AdManager id from the Intent.
        mFullscreenActivityBroadcastReceiver = new FullscreenActivityBroadcastReceiver(this, mAdManagerBroadcastIdentifier);
        mFullscreenActivityBroadcastReceiver.register(mActivity);
	}

	private void unregisterBroadcastReceiver() {
		if (mFullscreenActivityBroadcastReceiver != null){
			mFullscreenActivityBroadcastReceiver.unregister();
		}
	}

}
