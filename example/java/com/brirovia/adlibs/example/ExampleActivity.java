/*
 * Builds one screen that holds the views of several ad libraries and starts each ad job once from
 * onCreate, logging results through say into the static lines list, which ExampleRun later
 * searches. Jobs that answer through a callback log from their listener or from the inner
 * Mediation and Video classes. Jobs that only fill a static data holder are watched by when, which
 * polls on the activity's Handler every 200 ms until a condition holds and then runs the
 * follow-up. onDestroy clears that Handler, so pending polls end with the activity.
 */
package com.brirovia.adlibs.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brirovia.adlibs.R;
import com.brirovia.adlibs.admob.AdMob;
import com.brirovia.adlibs.admob.AdMobInterstitial;
import com.brirovia.adlibs.admob.AdMob_PhGame;
import com.brirovia.adlibs.admob.CustomEventOpenX;
import com.brirovia.adlibs.inappad.InAppAd;
import com.brirovia.adlibs.inappad.InAppAdData;
import com.brirovia.adlibs.inappad.InAppAdView;
import com.brirovia.adlibs.mkcampaign.MkCampaign;
import com.brirovia.adlibs.openxad.OpenXAdData;
import com.brirovia.adlibs.openxad.OpenXAdView;
import com.brirovia.adlibs.openxad.OpenXad;
import com.brirovia.adlibs.privonia.PrivoniaAdInterstitial;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.AdListener;
import com.nordelin.ads.AdManager;
import com.nordelin.ads.ErrorCode;
import com.syleno.games.casual.groantube.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.privonia.gnadsdk.banner.GNAdMediationAdapter;
import jp.co.privonia.gnadsdk.interstitial.GNInterstitial;

/**
 * Starts each job of the ad libraries once, as a game would, and prints one line per job with what came back.
 */
public class ExampleActivity extends Activity {
    /**
     * One ad unit ID shared by the AdMob banner, the PhGame banner and the AdMob interstitial.
     */
    private static final String UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Public and static so ExampleRun can read it after the activity ran. ExampleRun only checks
     * that its string form contains each job's prefix, so each logged line starts with the job
     * name and a colon.
     */
    public static final List<String> lines = new ArrayList<String>();

    /**
     * Created on the thread that builds the activity, so each poll from when and each follow-up it
     * runs happen on that thread's looper.
     */
    private final Handler handler = new Handler();
    /**
     * Package-private so that ExampleRun can call surfaceCreated on this view and on cameraAdView,
     * since no real surface is created for them under the test host.
     */
    OpenXAdView openXAdView;
    com.brirovia.adlibs.openxadSilentCamera.OpenXAdView cameraAdView;

    /**
     * Package-private so that ExampleRun adds its own result lines to the same list; each line is
     * also echoed to standard output.
     */
    static void say(String line) {
        lines.add(line);
        System.out.println(line);
    }

    /** Runs then once done answers true, looking every 200 ms. */
    private void when(final Callable<Boolean> done, final Runnable then) {
        // The first check runs 200 ms after the call, not at once; the same Runnable re-posts
        // itself, so only one poll is pending per call.
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // An exception from done counts as not done yet. A condition that throws while
                    // its data is still missing therefore keeps being polled instead of ending the
                    // loop.
                    if (done.call()) {
                        then.run();
                        return;
                    }
                } catch (Exception e) {
                }
                // There is no retry limit: a condition that never holds polls until onDestroy
                // clears the Handler.
                handler.postDelayed(this, 200);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message of this Handler, which ends the
        // open polls from when.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the views are built; the poll further down waits for InAppAdData.getImage
        // to become non-null before it logs the result.
        final InAppAd inAppAd = new InAppAd(this);
        inAppAd.Start(getPackageName(), true, 9000);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout video = new FrameLayout(this);
        // -1 is MATCH_PARENT, so the frame spans the full width at 200 px high. The in-content
        // video is shown here by its Video listener.
        layout.addView(video, new LinearLayout.LayoutParams(-1, 200));
        FrameLayout banner = new FrameLayout(this);
        // The frame into which adMob.start places the AdMob banner.
        layout.addView(banner);
        layout.addView(new InAppAdView(this, null));
        layout.addView(openXAdView = new OpenXAdView(this, null));
        layout.addView(cameraAdView = new com.brirovia.adlibs.openxadSilentCamera.OpenXAdView(this, null));
        setContentView(layout);

        // AdMob banner
        AdMob adMob = new AdMob(this);
        adMob.set(UNIT_ID);
        adMob.setListener(new AdListener() {
            public void onAdLoaded() {
                say("AdMob banner: loaded");
            }
        });
        adMob.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adMob.buildAd();
        adMob.start(banner);

        // AdMob banner, PhGame form
        AdMob_PhGame phGame = new AdMob_PhGame(this);
        phGame.set(UNIT_ID);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The call gets the activity itself, and the
        // count below shows what ended up in the content frame.
        phGame.start(new FrameLayout.LayoutParams(-1, -2), this);
        phGame.hide();
        phGame.show();
        // setContentView put one child, the layout, in the content frame, so a count above 1 means
        // another view was added beside it.
        say("AdMob PhGame banner: content views " + ((ViewGroup) findViewById(android.R.id.content)).getChildCount());

        // Advertising-ID toast (the toast shows on screen)
        adMob.AdvertisingID(this);

        // AdMob interstitial
        new AdMobInterstitial(this, UNIT_ID).load().show(new AdMobInterstitial.OnLoadCallback() {
            public void onLoading() {
            }

            public void onLoaded() {
                say("AdMob interstitial: loaded and shown");
            }

            public void onFail() {
                say("AdMob interstitial: failed");
            }
        });

        // The mediation adapters: the mediation host's part, a request with a listener
        new CustomEventOpenX().requestBannerAd(new Mediation("OpenX through mediation"), this, "openx", "1", AdSize.BANNER, new MediationAdRequest(), null);
        // Each adapter gets a Mediation listener whose job name becomes the prefix of its logged
        // lines; no custom-event extras are passed.
        new GNAdMediationAdapter().requestBannerAd(new Mediation("Geniee banner through mediation"), this, "geniee", "12345", AdSize.BANNER, new MediationAdRequest(), null);

        // In-house ad banner (its view is in the layout)
        when(() -> InAppAdData.getImage() != null, () -> {
            // Destory is called only after the image and URL have been seen, so the ad data is
            // logged before the ad is torn down.
            say("in-house ad: " + InAppAdData.getUrl());
            inAppAd.Destory();
        });

        // Cross-promotion campaign
        final MkCampaign campaign = new MkCampaign(this, getPackageName(), 99991231);
        // Waits for a non-empty title. ExampleRun later presses the positive button of each
        // AlertDialog still showing, including the one from campaignFirstDialog, and logs the
        // activity that starts.
        when(() -> campaign.getTitle().length() > 0, () -> {
            say("campaign: " + campaign.getTitle() + " (isCampaign=" + campaign.isCampaign() + ")");
            campaign.campaignFirstDialog(this, campaign, "Groan Tube");
        });

        // OpenX banners
        say("OpenX: " + new OpenXad(this).Start(getPackageName(), this, 1));
        // The two OpenX packages each have their own OpenXAdData, so each banner needs its own
        // poll.
        when(() -> OpenXAdData.getUrl() != null, () -> say("OpenX banner: " + OpenXAdData.getUrl()));
        say("OpenX SilentCamera: " + new com.brirovia.adlibs.openxadSilentCamera.OpenXad(this).Start(getPackageName(), this, 1, false));
        // Polls the SilentCamera package's own data holder, separate from the one polled above.
        when(() -> com.brirovia.adlibs.openxadSilentCamera.OpenXAdData.getUrl() != null,
                () -> say("OpenX SilentCamera banner: " + com.brirovia.adlibs.openxadSilentCamera.OpenXAdData.getUrl()));

        // Geniee interstitial
        new PrivoniaAdInterstitial(this, 1234).setDialogListener(new GNInterstitial.GNInterstitialDialogListener() {
            public void onClose() {
                say("Geniee interstitial: closed");
            }

            public void onButtonClick(int buttonIndex) {
                say("Geniee interstitial: button " + buttonIndex);
            }
        }).init().show();

        // Video ad in content, video interstitial
        final AdManager inContent = new AdManager(this, "groantube");
        // Passing the video frame makes this listener show the ad in the frame; the null container
        // given to the second listener selects the interstitial path instead.
        inContent.setAdListener(new Video("video in content", inContent, video));
        // Only the in-content manager sets a preload type; the interstitial manager keeps its
        // default.
        inContent.setPreloadType(AdManager.PreloadType.ALL);
        inContent.load();
        AdManager interstitial = new AdManager(this, "groantube");
        interstitial.setAdListener(new Video("video interstitial", interstitial, null));
        interstitial.load();

        // Game sound (a game passes its own sound resource)
        SoundManager sounds = new SoundManager(this);
        sounds.addSound(1, R.drawable.mk_icon);
        // Sound ID 1 is the one registered just above; the value playSound returns is logged as
        // the stream.
        say("sound: playing stream " + sounds.playSound(1, 1f));
    }

    /**
     * Connects CustomEventBannerListener to say: only receipt and failure are logged, and the
     * click and screen callbacks are left empty.
     */
    private class Mediation implements CustomEventBannerListener {
        private final String job;

        Mediation(String job) {
            this.job = job;
        }

        public void onReceivedAd(View view) {
            // The class name of the delivered view shows which kind of view the adapter produced.
            say(job + ": ad received (" + view.getClass().getSimpleName() + ")");
        }

        public void onFailedToReceiveAd() {
            say(job + ": failed");
        }

        public void onClick() {
        }

        public void onPresentScreen() {
        }

        public void onDismissScreen() {
        }

        public void onLeaveApplication() {
        }
    }

    /**
     * Records the order of callbacks for one AdManager and logs the whole history once the ad
     * completes. A null container chooses the fullscreen interstitial over showing the ad in
     * content.
     */
    private class Video implements com.nordelin.ads.AdListener {
        private final String job;
        private final AdManager manager;
        private final FrameLayout container;
        /**
         * Kept per instance, so the in-content history and the interstitial history stay separate.
         */
        private final List<String> heard = new ArrayList<String>();

        Video(String job, AdManager manager, FrameLayout container) {
            this.job = job;
            this.manager = manager;
            this.container = container;
        }

        /**
         * The ad is shown as soon as it is ready, so nothing else in the activity has to call
         * showAd or showInterstitial.
         */
        public void onReadyToPlayAd() {
            heard.add("ready");
            if (container != null) {
                manager.showAd(container);
            } else {
                manager.showInterstitial(ExampleActivity.this);
            }
        }

        public void onPlayingAd() {
            heard.add("playing");
        }

        public void onCompletionAd() {
            heard.add("completion");
            // A clean run logs, for example, "video in content: [ready, playing, completion]",
            // with mute or unmute added wherever they occurred.
            say(job + ": " + heard);
            if (container == null) {
                // Only the interstitial is finished here. ExampleRun checks afterwards whether the
                // fullscreen activity is finishing.
                manager.finishInterstitial();
            }
        }

        public void onClickAd() {
        }

        public void onUnmuteAd() {
            heard.add("unmute");
        }

        public void onMuteAd() {
            heard.add("mute");
        }

        public void onCloseAd() {
        }

        public void onReplayAd() {
        }

        public void onFailedToPlayAd(ErrorCode errorCode) {
            // This line also starts with the job prefix, so ExampleRun counts a failed video as
            // having answered.
            say(job + ": failed " + errorCode.name());
        }
    }
}
