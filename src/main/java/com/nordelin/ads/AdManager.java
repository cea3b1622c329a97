/*
 * Runs one ad from request to playback. load() first fetches advertising id info if Config lacks
 * it, then starts a VAST request; the request callbacks build an AdConfiguration, pick the media
 * file whose size and aspect ratio best match the screen, and, depending on the preload type, wait
 * for the disk cache before calling ready(). showAd attaches an AdView, which reports its events
 * back through the AdViewListener methods, and most of them forward to the AdListener. mIsReady,
 * mAdConfiguration and mRequesting are shared state that reset() clears together, so a loaded ad
 * is needed before showAd, showInterstitial or a click can act.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.ViewGroup;

import com.nordelin.ads.vast.MediaFile;
import com.nordelin.ads.vast.VastAd;
import com.nordelin.ads.vast.VastEventState;
import com.nordelin.ads.vast.VastRequest;
import com.nordelin.ads.vast.VastVideoDownloadTask;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.CacheService;
import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Views;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Core class of the SDKs
 * Manage request, process response and call listeners in order to Load and Show Ad
 */
public class AdManager implements AdViewListener, VastRequest.VastRequestListener {

    /* Constants */
    public static final String AD_CONFIGURATION_KEY = "AD_CONFIGURATION";

    /**
     * Only media files whose type equals one of these strings exactly are scored by
     * calculateFitness.
     */
    private static final List<String> VIDEO_MIME_TYPES = Arrays.asList(new String[]{"video/mp4", "video/3gpp"});

    /**
     * Weights of the two terms in calculateFitness; a size mismatch counts for more than an aspect
     * ratio mismatch.
     */
    private static final double ASPECT_RATIO_WEIGHT = 30.0d;
    private static final double AREA_WEIGHT = 70.0d;


    /* Members */

    private Context mContext;
    /**
     * Only ALL waits for the video to be on disk before ready(); any other value is ready as soon
     * as the metadata arrives, using a cached copy when one exists.
     */
    private PreloadType mPreloadType;
    /**
     * Non-null while a VAST request is in flight; load() checks it to avoid a second request, and
     * reset() cancels it.
     */
    private VastRequest mRequesting;
    /**
     * Non-null while the advertising id lookup runs, so repeated load() calls do not start another
     * lookup.
     */
    private AdvertisingIdInfo mRequestingAdvertisingIdInfo;
    private AdListener mAdListener;
    private AdConfiguration mAdConfiguration;
    private AdView mAdView;
    private ViewGroup mContentView;
    /**
     * Set only by ready(), after mAdConfiguration is assigned, and cleared by reset() together
     * with mAdConfiguration, so a true value implies a configuration is present.
     */
    private boolean mIsReady;
    private Handler mHandler;
    /**
     * Screen metrics in dp with the longer side as width, filled once by
     * initializeScreenDimensions and read by calculateFitness.
     */
    private double mScreenAspectRatio;
    private int mScreenArea;
    private ScreenStateBroadcastReceiver mScreenStateBroadcastReceiver;
    /**
     * Tags the broadcasts exchanged with FullscreenActivity; it is read from shared preferences,
     * so every manager in the app gets the same value once it is stored.
     */
    private Long mAdManagerBroadcastIdentifier;
    private AdManagerBroadcastReceiver mAdManagerBroadcastReceiver;
    private int mBackgroundColor;
    private Config mConfig;

    /* Constructors */

    public AdManager(Context context, String pubId) {
        // Uses the production environment and leaves the log level as it is.
        init(context, pubId, Env.PRODUCTION);
    }

    public AdManager(Context context, String pubId, Env env) {
        // Production leaves the log level unchanged; only development and test override it.
        if (env.equals(Env.DEVELOPMENT))
            Log.setLevel(Log.Level.DEBUG);
        else if (env.equals(Env.TEST))
            Log.setLevel(Log.Level.WARNING);
        init(context, pubId, env);
    }

    /* Getters & Setters */

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setPreloadType(PreloadType preloadType) {
        mPreloadType = preloadType;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    /* Overridden Methods - AdViewListener */

    @Override
    public AdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    @Override
    public int getBaseControlSize() {
        return 20;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    @Override
    public URL buildVastAdTagUrl(URL adSequenceUrl) {
        URL adTagUrl = null;

        try {
            // A malformed URL is logged and null is returned, so callers must handle a null tag
            // URL rather than an exception.
            adTagUrl = mConfig.buildVastAdTagUrl(adSequenceUrl);
        }
        catch (MalformedURLException ex) {
            Log.e(ErrorCode.UNSPECIFIED, ex);
        }

        return adTagUrl;
    }

    /* Overridden Methods - VastRequestListener */

    @Override
    public void vastAdDidLoaded(PlacementInfo placementInfo, VastAd vastAd) {
        Log.d(toString() + ": Ad request is running...");

        // Drops the previous ad's configuration and readiness before the new ad replaces them.
        reset();

        mRequesting = null;
        mAdConfiguration = new AdConfiguration(vastAd, placementInfo);
        // Must follow the assignment above, because selectBestMediaFile reads its fallback list
        // from mAdConfiguration.
        updateBestMediaFileNetworkUrl(mAdConfiguration.getVastAd());

        //TODO: preload also next ad
        if (mPreloadType.equals(PreloadType.ALL)) {
            // With ALL, ready() runs only once the file is in the disk cache; otherwise the disk
            // URL is set if the file is already cached and the ad is ready at once, playing from
            // the network if not.
            downloadMediaFile(mAdConfiguration.getVastAd());
        } else {
            updateBestMediaFileDiskUrl(mAdConfiguration.getVastAd());
            ready();
        }
    }

    @Override
    public void failedToLoadVastAd(ErrorCode errorCode) {
        // Clearing the request lets a later load() start a new one.
        mRequesting = null;
        onFailedToPlayAd(errorCode);
    }

    /**
     * Request ad payload from ad server
     */
    @Override
    public void load() {
        // The context given at construction must be an Activity here.
        Activity activity = (Activity) mContext;
        // Checks run in a fixed order: hardware acceleration, already loaded, id lookup pending,
        // id missing, VAST request pending; only when all pass does a new request start.
        if (!Views.hasHardwareAcceleration(activity)) {
            onFailedToPlayAd(ErrorCode.HARDWARE_ACCELERATION_DISABLED);
        } else if (this.isReady()) {
            Log.d("ad is already loaded");
        } else if (mRequestingAdvertisingIdInfo != null) {
            Log.d(toString() + ": AdvertisingIdInfo request is running...");
        } else if (mConfig.getAdvertisingIdInfo() == null) {
            mRequestingAdvertisingIdInfo = new AdvertisingIdInfo(mContext, new AdvertisingIdInfo.AdvertisingIdInfoListener() {
                @Override
                public void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo) {
                    mRequestingAdvertisingIdInfo = null;
                    mConfig.setAdvertisingIdInfo(advertisingIdInfo);
                    // The retry passes the same checks again and, with the info now stored in
                    // Config, reaches the request branch.
                    AdManager.this.load(); //Load again after fetching AdvertisingIdInfo
                }
            });
            mRequestingAdvertisingIdInfo.request();
        } else if (mRequesting != null) {
            Log.d(this.toString() + ": Ad request is running...");
        } else {
            try {
                URL url = mConfig.buildAdRequestURL();
                mRequesting = new VastRequest(this);
                mRequesting.load(url);
                Log.d(toString() + ": start ad requesting: " + url.toString());
            } catch (MalformedURLException ex) {
                // mRequesting is assigned only after the URL builds, so it stays null on this path
                // and a later load() can retry.
                Log.e(ErrorCode.UNSPECIFIED, ex);
                onFailedToPlayAd(ErrorCode.UNSPECIFIED);
            }
        }
    }

    /**
     * Show ad
     *
     * @param contentView can be either an instance of contentView or viewGroup
     */
    //TODO: See using videoView and then switch back to content view
    public void showAd(final ViewGroup contentView) {
        Log.d(toString() + "showAd isReady? = " + isReady());

        final AdManager manager = this;
        // Readiness is checked when the runnable runs on the handler's thread, not when showAd is
        // called, so an ad that becomes ready in between is still shown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReady()) {
                    if (mAdView != null) {
                        // Only one AdView is kept attached; an earlier one is removed before the
                        // new one is added.
                        Views.removeFromParent(mAdView);
                        mAdView = null;
                    }

                    // The AdView calls back into this manager through its listener methods and
                    // fills the whole container.
                    mAdView = new AdView(manager, mContext);

                    mContentView = contentView;
                    mContentView.addView(mAdView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                } else {
                    onFailedToPlayAd(ErrorCode.NO_AD);
                }
            }
        });
    }

    /**
     * Reset the manager, unregister its receivers and remove mAdView
     */
    public void destroy() {
        Log.d(toString() + ": destroy");

        reset();
        unregisterScreenStateBroadcastReceiver();
        unregisterAdManagerBroadcastReceiver();

        if (mAdView != null)
            Views.removeFromParent(mAdView);
    }

    /* Events Methods */

    public void onReadyToPlayAd() {
        // The listener is notified on the handler's thread, not the caller's.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onReadyToPlayAd();
            }
        });
    }

    @Override
    public void onPlaying() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onPlayingAd();
            }
        });
    }

    @Override
    public void onCompletion() {
        // Unlike onPlaying, this calls the listener directly on the calling thread.
        if (mAdListener != null)
            mAdListener.onCompletionAd();

        //TODO: handle autoreplay with autonextad
    }

    @Override
    public void onClick() {
        // Clicks are ignored until the ad is ready and has passed its skip offset; readiness also
        // guarantees mAdConfiguration is non-null here.
        if (isReady() && mAdConfiguration.getVastAd().wasThroughSkipOffset()) {
            // If the VAST ad has fullscreen enabled and has not reached completion, a click enters
            // fullscreen mode; otherwise it navigates to the click-through target
            if (mAdConfiguration.getVastAd().isFullscreenEnabled() && mAdConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
                enterFullscreen();
            } else {
                onClickThrough();
            }

            // The listener is told about the click in both branches.
            if (mAdListener != null)
                mAdListener.onClickAd();
        }
    }

    @Override
    public void onClickThrough() {
        if (isReady())
            mAdConfiguration.getVastAd().clickThrough(mContext);
    }

    @Override
    public void onThroughSkipOffset() {}

    public void enterFullscreen() {
        mAdConfiguration.getVastAd().fullscreen();

        // Registration creates mAdManagerBroadcastIdentifier, so it must come before the
        // identifier is put into the intent.
        registerAdManagerBroadcastReceiver();

        final Intent intent = new Intent(mContext, FullscreenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(AD_CONFIGURATION_KEY, mAdConfiguration);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", mAdManagerBroadcastIdentifier);
        intent.putExtra("PLAY_MORE", true);
        // NO_USER_ACTION keeps the calling activity's onUserLeaveHint from firing, and NO_HISTORY
        // keeps FullscreenActivity out of the back stack once it is left.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        mContext.startActivity(intent);
    }

    @Override
    public void onUnmute() {
        if (mAdListener != null)
            mAdListener.onUnmuteAd();
    }

    @Override
    public void onMute() {
        if (mAdListener != null)
            mAdListener.onMuteAd();
    }

    @Override
    public void onClose() {
        if (mAdListener != null)
            mAdListener.onCloseAd();

        // Closing clears the ad, so the next visibility or load starts a fresh request.
        reset();
    }

    @Override
    public void onReplay() {
        if (mAdListener != null)
            mAdListener.onReplayAd();
    }

    @Override
    public void onFailedToPlayAd(final ErrorCode errorCode) {
        // The error is logged immediately; the listener hears of it later through the handler.
        Log.e(errorCode);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null)
                    mAdListener.onFailedToPlayAd(errorCode);
            }
        });
    }

    @Override
    public void onAdViewVisible() {
        Log.d(toString() + ": onAdViewVisible: ad is ready? = " + isReady());

        // Registering first unregisters any earlier screen receiver, so repeated visibility does
        // not stack receivers.
        registerScreenStateBroadcastReceiver();

        // When not ready, load() runs, and its eventual ready() starts this AdView directly.
        if (isReady()) {
            if (mAdView != null)
                mAdView.startAd();
        } else {
            load();
        }
    }

    @Override
    public void onAdViewInvisible() {
        Log.d(toString() + ": onAdViewInvisible");

        //The ad is not in view anymore, stop playing the video and stop registering receiver to save resources
        reset();
        unregisterScreenStateBroadcastReceiver();
    }

    public void onScreenOn() {
        Log.d(toString() + ": onScreenOn");

        // Screen-on is treated as the view becoming visible again, and since screen-off reset the
        // ad, this normally triggers a new load.
        onAdViewVisible();
    }

    public void onScreenOff() {
        Log.d(toString() + ": onScreenOff");

        //Reset the ad, stop playing video and set it does not ready anymore
        reset();

        if (mAdView != null)
            mAdView.onScreenOff();
    }

    /* Private Methods */

    /**
     * Initialize AdManager
     */
    private void init(Context context, String pubId, Env env) {
        mContext = context;

        mConfig = new Config(context, env);
        mConfig.setPubId(pubId);

        mIsReady = false;
        // Default preload: the ad is ready once metadata arrives.
        mPreloadType = PreloadType.METADATA;

        // The handler binds to the Looper of the thread that constructs the manager, and all
        // posted listener calls run there.
        mHandler = new Handler();

        // Semi-transparent black: alpha 75 out of 255.
        mBackgroundColor = Color.argb(75, 0, 0, 0);

        // Screen metrics must exist before any media file is scored.
        initializeScreenDimensions();
        CacheService.initialize(mContext);
    }

    /**
     * If an AdView is already attached the ad starts playing at once; otherwise the listener is
     * told it can be shown, but not both.
     */
    private void ready() {
        Log.d(this.toString() + ": ready: adView is null? = " + (mAdView == null));

        mIsReady = true;

        if (mAdView != null) {
            mAdView.startAd();
        } else {
            onReadyToPlayAd();
        }
    }

    /**
     * Reset AdManager: stop playing ads and set it as not ready
     */
    private void reset() {
        Log.d(toString() + ": reset");

        mIsReady = false;
        mAdConfiguration = null;
        mContentView = null;

        if (mRequesting != null) {
            mRequesting.cancel();
            mRequesting = null;
        }
    }

    /**
     * The lowest fitness wins, ties keep the earlier file, and files of other types or without a
     * positive width and height are skipped; if none qualifies, the first file of the
     * configuration's list is used regardless of type, and null is returned only when that list is
     * empty.
     */
    private MediaFile selectBestMediaFile(List<MediaFile> mediaFiles) {
        MediaFile bestMediaFile = null;
        // Starting at infinity lets the first scored file win.
        double bestMediaFileFitness = Double.POSITIVE_INFINITY;

        // Select the most fit MediaFile: the closest matching mediaFile with progressive video content
        for (MediaFile mediaFile : mediaFiles) {
            String mediaFileType = mediaFile.getType();
            String mediaFileUrl = mediaFile.getUrl().toString();

            if (VIDEO_MIME_TYPES.contains(mediaFileType) && mediaFileUrl != null) {
                int mediaWidth = mediaFile.getWidth();
                int mediaHeight = mediaFile.getHeight();
                if (mediaWidth > 0 && mediaHeight > 0) {
                    double mediaFileFitness = calculateFitness(mediaWidth, mediaHeight);
                    if (mediaFileFitness < bestMediaFileFitness) {
                        bestMediaFileFitness = mediaFileFitness;
                        bestMediaFile = mediaFile;
                    }
                }
                //TODO: otherwise use original size (size of content view, ignore video source)
            }
        }

        if (bestMediaFile == null && !mAdConfiguration.getVastAd().getMediaFiles().isEmpty()) {
            bestMediaFile = mAdConfiguration.getVastAd().getMediaFiles().get(0);
        }

        return bestMediaFile;
    }

    /**
     * Scores the fit to the screen, where 0 is a perfect match. On a 640x360 dp screen, a 640x360
     * file scores 0. A 1280x720 file has the same ratio, and an area ratio of 4 gives 70 × 16 × ln
     * 4 ≈ 1552.6. A 320x180 file has an area ratio of 0.25, giving 70 × 0.0625 × ln 4 ≈ 6.1, so
     * the squared factor penalises files smaller than the screen far less than larger ones.
     */
    private double calculateFitness(int width, int height) {
        double mediaFileAR = width / (double) height;
        int mediaFileArea = width * height;

        // Compute the standardized ratio of mediaFile / screen
        double arRatio = mediaFileAR / mScreenAspectRatio;
        double areaRatio = mediaFileArea / (double) mScreenArea;

        // Fitness has the objective of being minimal ; the ideal MediaFile is the same size and AR as the placeholder.
        // The final fitness is a weighted sum of the log distances of these ratios from 1
        double fitness = ASPECT_RATIO_WEIGHT * Math.abs(Math.log(arRatio)) +
                AREA_WEIGHT * (Math.pow(areaRatio, 2) * Math.abs(Math.log(areaRatio)));

        return fitness;
    }

    /**
     * Fails when the disk cache cannot start; an already cached file makes the ad ready with no
     * download; otherwise the file is downloaded in the background and the cache is checked again
     * once it completes.
     */
    private void downloadMediaFile(final VastAd vastAd) {
        if (!CacheService.initializeDiskCache(mContext)) {
            onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
        } else if (updateBestMediaFileDiskUrl(vastAd)) {
            if (mPreloadType == PreloadType.ALL)
                ready();
        } else {
            VastVideoDownloadTask vastVideoDownloadTask = new VastVideoDownloadTask(new VastVideoDownloadTask.VastVideoDownloadTaskListener() {
                @Override
                public void onComplete(boolean success) {
                    Log.d("Finished download: " + vastAd.getBestMediaFileNetworkUrl() + " sucess = " + success);
                    if (success && updateBestMediaFileDiskUrl(vastAd)) {
                        if (mPreloadType == PreloadType.ALL)
                            ready();
                    } else {
                        // A failed download, or a file still missing from the cache afterwards, is
                        // reported as a cache error.
                        onFailedToPlayAd(ErrorCode.CACHE_SERVICE_ERROR);
                    }
                }
            });

            try {
                Log.d("Start download: " + vastAd.getBestMediaFileNetworkUrl());
                // The network URL is both the download argument and the cache key that
                // updateBestMediaFileDiskUrl looks up, so the two must match.
                AsyncTasks.safeExecuteOnExecutor(vastVideoDownloadTask, new String[]{vastAd.getBestMediaFileNetworkUrl()});
            } catch (Exception ex) {
                Log.e(ErrorCode.UNSPECIFIED, ex);
                onFailedToPlayAd(ErrorCode.UNSPECIFIED);
            }
        }
    }

    /**
     * Returns true and sets the disk path only when the network URL is a cache key; otherwise
     * vastAd is left unchanged.
     */
    private boolean updateBestMediaFileDiskUrl(VastAd vastAd) {
        String mediaFileKey = vastAd.getBestMediaFileNetworkUrl();
        boolean ret;

        if (CacheService.containsKeyDiskCache(mediaFileKey)) {
            String diskFilePath = CacheService.getFilePathDiskCache(mediaFileKey);
            vastAd.setBestMediaFileDiskUrl(diskFilePath);
            ret = true;
        } else {
            ret = false;
        }

        return ret;
    }

    private void updateBestMediaFileNetworkUrl(VastAd vastAd) {
        MediaFile bestMediaFile = selectBestMediaFile(vastAd.getMediaFiles());
        // The ad needs at least one media file, since the chosen file is dereferenced here.
        vastAd.setBestMediaFileNetworkUrl(bestMediaFile.getUrl().toString());
    }

    private void initializeScreenDimensions() {
        Point dims = DeviceUtils.getDeviceDimensions(mContext);
        // Taking the longer side as width keeps the ratio at 1 or more in either orientation.
        int screenWidth = Math.max(dims.x, dims.y);
        int screenHeight = Math.min(dims.x, dims.y);

        // Take the density into account: dimensions are compared in DIP
        float density = mContext.getResources().getDisplayMetrics().density;
        // Example: 1080x1920 px at density 3 gives 640x360 dp, a ratio of about 1.78 and an area
        // of 230400; ceil rounds fractional dp up.
        int screenWidthDp = (int) Math.ceil(screenWidth / density);
        int screenHeightDp = (int) Math.ceil(screenHeight / density);
        mScreenAspectRatio = screenWidthDp / (double) screenHeightDp;
        mScreenArea = screenWidthDp * screenHeightDp;
    }

    /**
     * Returns the value stored under the key, or creates and stores a new one when the preference
     * is missing, so the same identifier survives across instances and launches.
     */
    private Long generateIdentifier(String identifierKey) {
        final SharedPreferences pref = mContext.getSharedPreferences("apvSharedPreferences", Context.MODE_PRIVATE);

        // Try to retrieve stored identifier
        Long broadcastIdentifier = pref.getLong(identifierKey, -1L);

        // Generate a non zero and non negative identifier
        if (broadcastIdentifier == -1L) {
            Random random = new Random();
            // Values of zero or below are drawn again; -1 marks a missing preference and is never
            // stored.
            do {
                broadcastIdentifier = Long.valueOf(random.nextLong());
            } while (broadcastIdentifier <= 0L);

            final SharedPreferences.Editor editor = pref.edit();
            editor.putLong(identifierKey, broadcastIdentifier);
            // apply writes in the background, and the value is returned without waiting for the
            // write.
            editor.apply();
        }

        return broadcastIdentifier;
    }

    private void registerScreenStateBroadcastReceiver() {
        unregisterScreenStateBroadcastReceiver();

        mScreenStateBroadcastReceiver = new ScreenStateBroadcastReceiver(this);
        mScreenStateBroadcastReceiver.register(mContext);
    }

    private void unregisterScreenStateBroadcastReceiver() {
        if (mScreenStateBroadcastReceiver != null)
            mScreenStateBroadcastReceiver.unregister();
    }

    /* Interstitial Methods */

    public enum PreloadType {
        NONE,
        METADATA,
        ALL
    }

    /**
     * Show an interstitial ad
     * <p/>
     * This method starts an `FullscreenActivity` that manages the
     * ads playback for an interstitial overlay ad view.
     */
    public void showInterstitial(final Activity activity) {
        // This does not check readiness: the extra carries whatever mAdConfiguration holds, which
        // is null before a load or after reset, so load first.
        registerAdManagerBroadcastReceiver();

        final Intent intent = new Intent(activity, FullscreenActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(AD_CONFIGURATION_KEY, mAdConfiguration);
        intent.putExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", mAdManagerBroadcastIdentifier);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
    }

    public void finishInterstitial() {
        // Before any fullscreen registration there is no identifier, and nothing is sent.
        if (mAdManagerBroadcastIdentifier != null) {
            FullscreenActivityBroadcastReceiver.broadcastAction(mContext, mAdManagerBroadcastIdentifier, FullscreenActivityBroadcastReceiver.ACTION_FINISH);
        }
    }

    private void registerAdManagerBroadcastReceiver() {
        // Only one receiver per manager is registered; the identifier is obtained before the
        // receiver is built because the receiver filters on it.
        unregisterAdManagerBroadcastReceiver();

        mAdManagerBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdManagerBroadcastIdentifier");
        mAdManagerBroadcastReceiver = new AdManagerBroadcastReceiver(this, mAdManagerBroadcastIdentifier);
        mAdManagerBroadcastReceiver.register(mContext);
    }

    private void unregisterAdManagerBroadcastReceiver() {
        if (mAdManagerBroadcastReceiver != null)
            mAdManagerBroadcastReceiver.unregister();
    }
}
