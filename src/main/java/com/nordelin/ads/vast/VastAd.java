/*
 * Holds one VAST ad while VastRequest fills its package-private lists and fields, and sends
 * playback events to the ad's tracking URLs. The progress events go through reach, which only
 * moves forward along VastEventState, so each of start, the quartiles and complete is reported at
 * most once per object and never after a later one. Impressions are also reported once; pause,
 * mute and the other events report each time they are called. All state is serializable, so a copy
 * sent through AdConfiguration keeps its own progress.
 */
package com.nordelin.ads.vast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.Log;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A VAST ad: its media files, its SDK extension fields, its progress, and the tracking URLs each event reports to
 */
public class VastAd implements Serializable {
    private static final long serialVersionUID = 1L;

    final List<String> mImpressions = new ArrayList<String>();
    /**
     * Keyed by each Tracking element's event attribute; each list holds the URLs of the wrapper
     * levels first, then those of the inline ad.
     */
    final Map<String, List<String>> mTrackingEvents = new HashMap<String, List<String>>();
    final List<String> mClickTrackings = new ArrayList<String>();
    final List<MediaFile> mMediaFiles = new ArrayList<MediaFile>();
    String mClickThrough;
    /**
     * Stays 0 when the Linear element has no skipoffset attribute.
     */
    int mSkipOffset;
    String mEndCreditImageUrl;
    String mLinkText;
    boolean mFullscreenEnabled;
    boolean mAutoRedirectEnabled;

    private String mBestMediaFileNetworkUrl;
    /**
     * Set from outside once the media is cached; getBestMediaFileUrl prefers it over the network
     * URL.
     */
    private String mBestMediaFileDiskUrl;
    private boolean mWasThroughSkipOffset;
    private boolean mImpressed;
    /**
     * Null until the first progress event, so compareStateNext is true for every state before
     * that.
     */
    private VastEventState mState;
    private int mSeekTo;

    /* Getters & Setters */

    public List<MediaFile> getMediaFiles() {
        return mMediaFiles;
    }

    public String getBestMediaFileNetworkUrl() {
        return mBestMediaFileNetworkUrl;
    }

    public void setBestMediaFileNetworkUrl(String url) {
        mBestMediaFileNetworkUrl = url;
    }

    public void setBestMediaFileDiskUrl(String url) {
        mBestMediaFileDiskUrl = url;
    }

    /**
     * The cached file when there is one, else the network URL
     */
    public String getBestMediaFileUrl() {
        // For example, with a disk URL set, the disk URL is returned even when a network URL also
        // exists.
        return mBestMediaFileDiskUrl != null ? mBestMediaFileDiskUrl : mBestMediaFileNetworkUrl;
    }

    /**
     * Skip offset in ms
     */
    public int getSkipOffset() {
        return mSkipOffset;
    }

    public boolean wasThroughSkipOffset() {
        return mWasThroughSkipOffset;
    }

    public void setWasThroughSkipOffset(boolean wasThroughSkipOffset) {
        mWasThroughSkipOffset = wasThroughSkipOffset;
    }

    public String getEndCreditImageUrl() {
        return mEndCreditImageUrl;
    }

    public String getLinkText() {
        return mLinkText;
    }

    public boolean isFullscreenEnabled() {
        return mFullscreenEnabled;
    }

    public void setFullscreenEnabled(boolean fullscreenEnabled) {
        mFullscreenEnabled = fullscreenEnabled;
    }

    public boolean isAutoRedirectEnabled() {
        return mAutoRedirectEnabled;
    }

    public int getSeekTo() {
        return mSeekTo;
    }

    /**
     * @return true while the state has not been reached
     */
    public boolean compareStateNext(VastEventState state) {
        // With MIDPOINT reached, FIRST_QUARTILE gives false and THIRD_QUARTILE gives true; the
        // state just reached also gives false, since compareTo returns 0.
        return mState == null || mState.compareTo(state) < 0;
    }

    /* Events */

    public void impressions() {
        // The flag makes a repeated call do nothing, so impression URLs are hit once per object.
        if (!mImpressed) {
            mImpressed = true;
            track(mImpressions);
        }
    }

    public void start() {
        // States can be skipped: calling midpoint first reports midpoint, and after that start and
        // firstQuartile are never reported.
        reach(VastEventState.START, "start");
    }

    public void firstQuartile() {
        reach(VastEventState.FIRST_QUARTILE, "firstQuartile");
    }

    public void midpoint() {
        reach(VastEventState.MIDPOINT, "midpoint");
    }

    public void thirdQuartile() {
        reach(VastEventState.THIRD_QUARTILE, "thirdQuartile");
    }

    public void complete() {
        reach(VastEventState.COMPLETE, "complete");
    }

    public void pause() {
        trackEvent("pause");
    }

    public void resume() {
        trackEvent("resume");
    }

    public void mute() {
        trackEvent("mute");
    }

    public void unmute() {
        trackEvent("unmute");
    }

    public void rewind() {
        trackEvent("rewind");
    }

    public void fullscreen() {
        trackEvent("fullscreen");
    }

    public void exitFullscreen() {
        trackEvent("exitFullscreen");
    }

    public void inView() {
        trackEvent("inView");
    }

    public void outView() {
        trackEvent("outView");
    }

    /**
     * Reports the click and opens the click-through target
     */
    public void clickThrough(Context context) {
        // Click trackings are reported even when there is no click-through target to open.
        track(mClickTrackings);
        if (mClickThrough != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mClickThrough));
            // NEW_TASK lets the intent start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /* Private Methods */

    private void reach(VastEventState state, String event) {
        if (compareStateNext(state)) {
            mState = state;
            trackEvent(event);
        }
    }

    private void trackEvent(String event) {
        // An event with no Tracking elements in the VAST sends nothing.
        List<String> urls = mTrackingEvents.get(event);
        if (urls != null) {
            track(urls);
        }
    }

    private static void track(List<String> urls) {
        for (final String url : urls) {
            // Each URL is requested on its own pool task, and the caller does not wait.
            // getResponseCode sends the request; a failure is only logged as NETWORK_ERROR and is
            // not retried.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        try {
                            Log.d("Tracking " + connection.getResponseCode() + ": " + url);
                        } finally {
                            connection.disconnect();
                        }
                    } catch (Exception ex) {
                        Log.e(ErrorCode.NETWORK_ERROR, ex);
                    }
                }
            });
        }
    }
}
