/*
 * Plays a video ad in a frame layout, with an end-credit image, link text and close, replay and
 * sound buttons layered over it, and reports playback and tracking events to an AdViewListener.
 * startAd takes the configuration from the listener, starts a background Runner that posts
 * process() back to the starting thread about every 100 ms, and gives the media URL to the
 * VideoView. process compares on-screen viewability with the last known state to play or pause,
 * then onTimeUpdate fires skip-offset and quartile events from the playback position. VideoView
 * callbacks set the mute state, show end credits or report failure, and reset stops the loop and
 * clears the configuration so startAd can load again.
 */
package com.nordelin.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordelin.ads.vast.VastEventState;
import com.nordelin.common.AsyncTasks;
import com.nordelin.common.HttpGetImageViewBitmapTask;
import com.nordelin.common.Log;
import com.nordelin.common.VideoView;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Strings;
import com.nordelin.common.util.Views;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

/**
 * Every listener call and playback method needs mAdManager, which only the (listener, context)
 * constructor sets.
 */
@TargetApi (14)
public class AdView extends FrameLayout implements VideoView.VideoViewListener {
    private Context mContext;
    private ImageView mEndCreditImage;

    private TextView mLinkText;
    // Read only by hideLinkText. init sets it to true, so the link text can be hidden until a
    // caller sets it to false.
    private boolean mLinkTextHidden;

	private VideoView mVideoView;
	
	// Supplies readiness, configuration, background colour and control size, and receives every
	// playback callback.
	private AdViewListener mAdManager;
	
	// Last viewability result seen by process. Only a change from this value triggers onInView or
	// onOutView.
	private boolean mIsViewable;
	// Decides which sound button hideEndCredits shows when playback resumes after the end credits.
	private boolean mSoundEnabled;
	
	private ImageView mSoundOnButton;
	private ImageView mSoundOffButton;
	private ImageView mCloseButton;
	private ImageView mReplayButton;
    private boolean mCloseButtonHidden;

	// A single Runner per view that drives process while an ad is loaded.
	private final Runner videoLoop = new Runner(this);
    // Null means no ad is loaded. startAd loads only while this is null, and reset sets it back to
    // null.
    private AdConfiguration mAdConfiguration;

    // Throws at once, so code must use the listener constructor to create an AdView.
    public AdView(Context context) {
		super(context);
        throw new AndroidRuntimeException("Default constructor cannot use.");
	}

    // Inflation constructor. It neither calls init nor sets the listener, so no child views or
    // callbacks exist after it.
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initWithAttrs(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initWithAttrs(context, attrs);
    }

    // Builds the child views first, because startAd writes into them. If the listener is not ready
    // yet, the caller must call startAd later.
    public AdView(AdViewListener manager, Context context) {
		super(context);
        mContext = context;
		mAdManager = manager;
		
		init();
		
		if(mAdManager.isReady()) {
			startAd();
		}
	}

    public boolean isCloseButtonHidden() {
        return mCloseButtonHidden;
    }

    // Only changes what a later hideCloseButton call does. The current visibility stays as it is.
    public void setCloseButtonHidden(boolean closeButtonHidden) {
        this.mCloseButtonHidden = closeButtonHidden;
    }

    public boolean isLinkTextHidden() {
        return mLinkTextHidden;
    }

    // Only changes what a later hideLinkText call does. The current visibility stays as it is.
    public void setLinkTextHidden(boolean linkTextHidden) {
        this.mLinkTextHidden = linkTextHidden;
    }

    // Children are added in drawing order (video, end-credit image, link text, then the buttons),
    // so each later view sits on top of the earlier ones.
    private void init() {
        mIsViewable = false;
        mLinkTextHidden = true;
        mCloseButtonHidden = true;

        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        setBackgroundColor(mAdManager.getBackgroundColor());

        // Video
        mVideoView = new VideoView(mContext);
        mVideoView.setVideoViewListener(this);
        mVideoView.setOnClickListener(new OnClickAdListener());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mVideoView, layoutParams);

        // End Credit Image
        mEndCreditImage = new ImageView(mContext);
        mEndCreditImage.setVisibility(View.INVISIBLE);
        mEndCreditImage.setBackgroundColor(Color.TRANSPARENT);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        addView(mEndCreditImage, lp);

        // Five density-independent pixels, rounded down. At density 2.0 this gives 10 px, so the
        // link text gets 20 px of horizontal and 10 px of vertical padding.
        int padding = (int) Math.floor(5.f * mContext.getResources().getDisplayMetrics().density);

        // Link Text
        mLinkText = new TextView(mContext);
        // Gives the link text a random view id.
        mLinkText.setId(new SecureRandom().nextInt());

        mLinkText.setTextColor(Color.WHITE);
        mLinkText.setTextSize(12);
        mLinkText.setPadding(padding * 2, padding, padding * 2, padding);
        mLinkText.setGravity(Gravity.CENTER);
        mLinkText.setVisibility(View.INVISIBLE);

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        // Half-transparent black pill with a thin white border behind the link text.
        gd.setColor(Color.argb(128, 0, 0, 0));
        gd.setStroke(1, Color.WHITE);
        gd.setCornerRadius(7.5f);
        mLinkText.setBackgroundDrawable(gd);
        mLinkText.setOnClickListener(new OnClickThroughAdListener());

        FrameLayout.LayoutParams ltl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ltl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        ltl.setMargins(padding, padding, padding, padding);
        addView(mLinkText, ltl);

        // Close
        int baseControlSize = mAdManager.getBaseControlSize();
        mCloseButton = createImageButton(baseControlSize, baseControlSize, Gravity.TOP | Gravity.END, "http://cdn.videoads.example/ui/uvat-2.x/close.png");
        mCloseButton.setVisibility(View.INVISIBLE);
        mCloseButton.setOnClickListener(new OnCloseListener());
        addView(mCloseButton);

        // Replay
        mReplayButton = createImageButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.videoads.example/ui/uvat-2.x/replay.png");
        mReplayButton.setVisibility(View.INVISIBLE);
        mReplayButton.setOnClickListener(new OnReplayListener());
        addView(mReplayButton);

        // Sound Off
        mSoundOffButton = createImageButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.videoads.example/ui/uvat-2.x/soundon.png");
        mSoundOffButton.setVisibility(View.INVISIBLE);
        mSoundOffButton.setOnClickListener(new OnSoundOffListener());
        addView(mSoundOffButton);

        // Sound On
        mSoundOnButton = createImageButton(baseControlSize, baseControlSize, Gravity.BOTTOM | Gravity.START, "http://cdn.videoads.example/ui/uvat-2.x/soundoff.png");
        mSoundOnButton.setVisibility(View.INVISIBLE);
        mSoundOnButton.setOnClickListener(new OnSoundOnListener());
        addView(mSoundOnButton);
    }

    private void initWithAttrs(Context context, AttributeSet attrs) {

    }

    // The null check makes a second call do nothing while an ad is loaded. Any exception, such as
    // a missing VAST ad, goes to failed, which resets the view and tells the listener.
    public void startAd() {
        Log.d(toString() + ": startAd");
        if(mAdManager.isReady() && mAdConfiguration == null) {
            try {
                mAdConfiguration = mAdManager.getAdConfiguration();

                // The end-credit image is fetched at load time, so it is already in the view when
                // onCompletion shows it.
                if(!Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getEndCreditImageUrl())) {
                    AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(mEndCreditImage),
                            mAdConfiguration.getVastAd().getEndCreditImageUrl());
                }

                if(!Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getLinkText())) {
                    mLinkText.setText(mAdConfiguration.getVastAd().getLinkText());
                }

                // The loop starts before the video is prepared. onTimeUpdate does nothing until
                // the VideoView reports that it is playing.
                videoLoop.start();
                mVideoView.setVideoURL(mAdConfiguration.getVastAd().getBestMediaFileUrl());
            }
            catch(Exception e) {
                failed(ErrorCode.UNSPECIFIED, e);
            }
        }
    }
	
	// Stops playback and the loop, detaches this view from its parent, and only then tells the
	// listener it closed.
	public void close() {
        if(mVideoView != null) {
            mVideoView.stopPlayback();
        }
        reset();
        Views.removeFromParent(this);
		mAdManager.onClose();
	}
	
	// Resets before notifying, so the listener sees a stopped view with no configuration.
	private void failed(ErrorCode error, Throwable e) {
		Log.e(error, e);
        reset();
		mAdManager.onFailedToPlayAd(error);
    }

    // Overlay visibility is left unchanged. Clearing the configuration is what allows startAd to
    // load again.
    private void reset() {
        Log.d(toString() + ": reset");
        videoLoop.stop();
        mVideoView.stopPlayback();

        mIsViewable = false;
        mAdConfiguration = null;
    }

    // Runs on the thread that started the Runner, about every 100 ms. For example, if mIsViewable
    // was false and the view is now on screen, onInView runs once, and later ticks see no change.
    private void process() {
        if(mAdManager.isReady()) {
            boolean viewable = getViewability();
            if (viewable != mIsViewable) {
                if (viewable) {
                    onInView();
                }
                else {
                    onOutView();
                }
            }
            onTimeUpdate();
        }
	}
	
	// A position above zero means the video was paused mid-way, so only then is the VAST resume
	// event sent. A first start sends none.
	public void play() {
        hideEndCredits();
		if(mVideoView != null) {
		    if(!mVideoView.isPlaying()) {
                if(mVideoView.getCurrentPosition() > 0) {
                    mAdConfiguration.getVastAd().resume();
                }
                mVideoView.start();
                if(mAdManager != null) {
                    mAdManager.onPlaying();
                }
            }
        }
	}
	
	// The VAST pause event is sent only when the video was actually playing, which avoids
	// duplicate pause events.
	public void pause() {
		if(mVideoView != null) {
            if(mVideoView.isPlaying()) {
                mVideoView.pause();
                mAdConfiguration.getVastAd().pause();
            }
		}
	}
	
	// Volume 1 on both channels is full volume. The button swap leaves the sound-off button
	// showing.
	public void unmute() {
        mSoundOnButton.setVisibility(View.INVISIBLE);
        mSoundOffButton.setVisibility(View.VISIBLE);
        mVideoView.setVolume(1, 1);
        mAdConfiguration.getVastAd().unmute();
        mAdManager.onUnmute();
		mSoundEnabled = true;
	}
	
	// Volume 0 on both channels silences the video. The sound-on button is shown so the user can
	// unmute.
	public void mute() {
        mSoundOnButton.setVisibility(View.VISIBLE);
        mSoundOffButton.setVisibility(View.INVISIBLE);
        mVideoView.setVolume(0, 0);
        mAdConfiguration.getVastAd().mute();
        mAdManager.onMute();
		mSoundEnabled = false;
	}

	// Works only while stopped, typically after completion. It seeks to 0, restarts, rewinds the
	// VAST ad and hides the end credits.
	private void replay() {
        if(mVideoView != null) {
            if (!mVideoView.isPlaying()) {
                mVideoView.pause();
                mVideoView.seekTo(0);
                mVideoView.start();
                mAdConfiguration.getVastAd().rewind();
                mAdManager.onReplay();
                hideEndCredits();
            }
        }
	}
	
	// Applies the placement's sound setting, seeks to the VAST ad's stored offset, and runs
	// process at once instead of waiting up to 100 ms for the loop.
	public void onPrepared() {
        Log.d(toString() + ": onPreapared");
        if(mAdConfiguration.getPlacementInfo().isSoundEnabled()) {
            unmute();
        }
        else {
            mute();
        }
        mVideoView.seekTo(mAdConfiguration.getVastAd().getSeekTo());
		process();
	}
	
	// COMPLETE is sent only when it is the next expected VAST state, so a repeated completion
	// callback does not report it twice.
	public void onCompletion() {
        Log.d(toString() + ": onCompletion");
		if(mAdConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
            mAdConfiguration.getVastAd().complete();
		}
		mAdManager.onCompletion();
		showEndCredits();
	}

    public void onAvailable() {
        Log.d(toString() + ": onAvailable");
    }

    // Any player error is reported as UNSPECIFIED with no exception attached.
    public void onError() {
        Log.d(toString() + ": onError");
        failed(ErrorCode.UNSPECIFIED, null);
    }

    // Example: with duration 30000 and position 8000, percentile is about 0.267, so firstQuartile
    // fires if it is the next state. The else-if chain fires at most one event per tick, so a
    // skipped state catches up 100 ms later.
    private void onTimeUpdate() {
        if(mVideoView != null && mVideoView.isPlaying()) {
            float duration = mVideoView.getDuration();
            float currentPosition = mVideoView.getCurrentPosition();
            float percentile = currentPosition / duration;

            // Check skip offset
            if(!mAdConfiguration.getVastAd().wasThroughSkipOffset()) {
                if(currentPosition > mAdConfiguration.getVastAd().getSkipOffset()) {
                    onThroughSkipOffset();
                }
            }

            // Check events
            if(mAdConfiguration.getVastAd().compareStateNext(VastEventState.START) && currentPosition > 1000) {
                // Consider ad triggered at 1 second
                mAdConfiguration.getVastAd().impressions();
                mAdConfiguration.getVastAd().start();
            }
            else if(mAdConfiguration.getVastAd().compareStateNext(VastEventState.FIRST_QUARTILE) && percentile > .25f) {
                mAdConfiguration.getVastAd().firstQuartile();
            }
            else if(mAdConfiguration.getVastAd().compareStateNext(VastEventState.MIDPOINT) && percentile > .5f) {
                mAdConfiguration.getVastAd().midpoint();
            }
            else if(mAdConfiguration.getVastAd().compareStateNext(VastEventState.THIRD_QUARTILE) && percentile > .75f) {
                mAdConfiguration.getVastAd().thirdQuartile();
            }
        }
    }


    // A placement skip offset of -1 or lower keeps the close button hidden. The flag is still set,
    // so this runs only once.
    private void onThroughSkipOffset() {
        // Enable close button once through skip offset
        if(mAdConfiguration.getPlacementInfo().getSkipOffset() > -1) {
            showCloseButton();
            mAdManager.onThroughSkipOffset();
        }
        mAdConfiguration.getVastAd().setWasThroughSkipOffset(true);
    }

    // Plays only while COMPLETE is still the next state, so scrolling back into view after the ad
    // finished does not restart it.
    private void onInView() {
		mIsViewable = true;
		if (mAdConfiguration != null && mAdConfiguration.getVastAd() != null) {
            if (mAdConfiguration.getVastAd().compareStateNext(VastEventState.COMPLETE)) {
                play();
            }
            mAdConfiguration.getVastAd().inView();
        }
	}
	
	// Pauses, and sends the out-of-view event only when an ad is loaded.
	private void onOutView() {
		mIsViewable = false;
		if (mAdConfiguration != null && mAdConfiguration.getVastAd() != null) {
            pause();
            mAdConfiguration.getVastAd().outView();
        }
	}
	
	// Drops the loaded ad. Playing again needs a new startAd call.
	public void onScreenOff() {
        reset();
	}

	// Any state other than VISIBLE (INVISIBLE or GONE) resets the view and drops the configuration
	// before the listener is told.
	@Override
    protected void onWindowVisibilityChanged(int visibility) {
        Log.d(toString() + ": onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);

        if(visibility == View.VISIBLE) {
            mAdManager.onAdViewVisible();
        }
        else {
            reset();
            mAdManager.onAdViewInvisible();
        }
	}

    // Hides both sound buttons and shows replay. The image and link appear only if the VAST ad
    // supplied them.
    private void showEndCredits() {
        mReplayButton.setVisibility(View.VISIBLE);
        mSoundOnButton.setVisibility(View.INVISIBLE);
        mSoundOffButton.setVisibility(View.INVISIBLE);
        if(mAdConfiguration.getVastAd() != null) {
            if(!Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getEndCreditImageUrl())) {
                mEndCreditImage.setVisibility(View.VISIBLE);
            }
            if(!Strings.isNullOrEmpty(mAdConfiguration.getVastAd().getLinkText())) {
                showLinkText();
            }
        }
    }

    // The sound button shown matches the last mute or unmute call, through mSoundEnabled.
    private void hideEndCredits() {
        mReplayButton.setVisibility(View.INVISIBLE);
        if(mEndCreditImage != null) {
            mEndCreditImage.setVisibility(View.INVISIBLE);
        }
        if(mLinkText != null) {
            hideLinkText();
        }
        if (mSoundEnabled) {
            mSoundOffButton.setVisibility(View.VISIBLE);
        } else {
            mSoundOnButton.setVisibility(View.VISIBLE);
        }
    }

    public void showLinkText() {
        if(mLinkText != null) {
            mLinkText.setVisibility(View.VISIBLE);
        }
    }

    // With mLinkTextHidden set to false, the link stays visible once it has been shown.
    public void hideLinkText() {
        if(mLinkTextHidden && mLinkText != null) {
            mLinkText.setVisibility(View.INVISIBLE);
        }
    }

    public void showCloseButton() {
        mCloseButton.setVisibility(View.VISIBLE);
    }

    // With mCloseButtonHidden set to false, the close button stays visible once it has been shown.
    public void hideCloseButton() {
        if(mCloseButtonHidden) {
            mCloseButton.setVisibility(View.INVISIBLE);
        }
    }

    // Tests whether the view's centre point, adjusted by the content root's window offset, lies
    // inside the device dimensions. This requires the view's context to be an Activity.
    private boolean getViewability() {
		boolean visible = true;
		if(getWindowVisibility() != View.VISIBLE) {
			visible = false;
		}
		else {
			// Get offset
			int OFFSET_X = 0,
				OFFSET_Y = 0;
			ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView().findViewById(android.R.id.content);
			if(root != null) {
				int[] rootPosition = new int[]{root.getTop(), root.getLeft()};
				// getLocationInWindow overwrites both slots with x and y, so the initial top and
				// left values are never read.
				root.getLocationInWindow(rootPosition);
				OFFSET_X = rootPosition[0];
				OFFSET_Y = rootPosition[1];
			}

			// Get current position
			int[] position = new int[] {getTop(), getLeft()};
			getLocationInWindow(position);

			// Get ad position
			int X = position[0];
			int Y = position[1];
			
			// Get device resolution
			Point device = DeviceUtils.getDeviceDimensions(mContext);
			int WIDTH = device.x;
			int HEIGHT = device.y;
			
			// Get ad dimensions
			int w = getWidth();
			int h = getHeight();

			// Get center point of view
			int left = (X + (w/2)) - OFFSET_X;
			int top = (Y + (h/2)) - OFFSET_Y;
			int right = (X + (w/2)) + OFFSET_X;
			int bottom = (Y + (h/2)) + OFFSET_Y;
			
			// Determine if center point should be rendered visible
			visible = top > 0 && left > 0 && bottom < HEIGHT && right < WIDTH;
            
		}
		return visible;
	}
	
	// Sizes are in dp. Example: a width of 30 at density 2.0 gives (30+5)*2 = 70 px, with a margin
	// of floor(5*2) = 10 px of padding. The image is fetched asynchronously after the button is
	// returned.
	private ImageView createImageButton(int width, int height, int gravity, String url) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		
		int w = (int) ((width+5) * dm.density);
		int h = (int) ((height+5) * dm.density);
		int margin = (int) Math.floor(5.f * dm.density);
		
		ImageView button = new ImageView(mContext);
		button.setAlpha(1.0f);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setPadding(margin, margin, margin, margin);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
		lp.gravity = gravity;
		button.setLayoutParams(lp);
		
		AsyncTasks.safeExecuteOnExecutor(new HttpGetImageViewBitmapTask(button), url);

		return button;
	}
	
	// Taps on the video are forwarded only while the listener is ready.
	private class OnClickAdListener implements OnClickListener {
		public void onClick(View v) {
            Log.d(toString() + ": onClick");
			
			if(mAdManager.isReady()) {
				mAdManager.onClick();
			}
		}
	}
	
	// Taps on the link text trigger a click-through, but only while the listener is ready.
	private class OnClickThroughAdListener implements OnClickListener {
		public void onClick(View v) {
            Log.d(toString() + ": onClick");

			if(mAdManager.isReady()) {
				mAdManager.onClickThrough();
			}
		}
	}
	
	private class OnCloseListener implements OnClickListener {
		public void onClick(View v) {
            Log.d(toString() + ": onClick");

			close();
		}
	}
	
	private class OnReplayListener implements OnClickListener {
		public void onClick(View v) {
            Log.d(toString() + ": onClick");

			replay();
		}
	}
	
	private class OnSoundOnListener implements OnClickListener {
		public void onClick(View v) {
            Log.d(toString() + ": onClick");

			unmute();
		}
	}
	
	private class OnSoundOffListener implements OnClickListener {
		public void onClick(View v) {
            Log.d(toString() + ": onClick");

			mute();
		}
	}

    // The background thread only sleeps and posts. process itself runs on the Handler's thread,
    // which is the thread that called start.
    private class Runner implements Runnable {
        private Thread thread = null;
        private Handler handler = null;
        volatile boolean running = false;
        private WeakReference<AdView> self;

        public Runner(AdView adView) {
            self = new WeakReference<AdView>(adView);
        }

        /**
         * After stop clears the thread, a new Thread is created. Calling start while a loop is
         * running makes thread.start throw IllegalThreadStateException, which is ignored, so no
         * second thread starts.
         */
        public void start() {
            if(thread == null) {
                thread = new Thread(this);
            }
            if(handler == null) {
                handler = new Handler();
            }
            try {
                running = true;
                thread.start();
            }
            catch(IllegalThreadStateException ex) {
                // Thread already started; ignore
            }
        }

        /**
         * The loop exits after its current sleep, once it sees running set to false.
         */
        public void stop() {
            running = false;
            thread = null;
        }

        /**
         * The weak reference lets the view be garbage-collected. When it is gone, the loop stops
         * itself.
         */
        public void run() {
            while(running) {
                final AdView adView = self.get();
                if(adView != null) {
                    handler.post(new Runnable() {
                        public void run() {
                            if(adView != null) {
                                adView.process();
                            }
                        }
                    });
                    try {
                        Thread.sleep(100);
                    }
                    catch(InterruptedException ex) {
                        // Keep polling
                    }
                }
                else {
                    stop();
                    break;
                }
            }
        }
    }

}
