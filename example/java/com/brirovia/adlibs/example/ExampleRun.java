/*
 * Drives ExampleActivity under Robolectric and passes when each job prefix in jobs occurs in
 * ExampleActivity.lines. After building the activity, it makes the window visible and creates both
 * OpenX surfaces by hand. It then alternates real sleeps with advancing the main looper's clock
 * until the video interstitial logs or 300 rounds pass, and builds any FullscreenActivity that
 * gets started so that activity can play. Last, it logs the latest toast, presses OK on each
 * showing AlertDialog, and logs what the campaign dialog opened and whether the fullscreen
 * activity finished.
 */
package com.brirovia.adlibs.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.nordelin.ads.FullscreenActivity;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs ExampleActivity under Robolectric, the Android host, and does the device's part: a Japanese locale,
 * the window on screen, the OpenX surfaces, the media player, the clock, the activities the ads start, and a tap
 * on the OK button of each dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        // Every data source reports a 4000 ms clip that is ready after 1000 ms of simulated
        // preparation, so the videos can reach completion as the looper clock advances.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 1000));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        activity.openXAdView.surfaceCreated(activity.openXAdView.getHolder());
        activity.cameraAdView.surfaceCreated(activity.cameraAdView.getHolder());
        FullscreenActivity fullscreen = null;
        // Each round sleeps 100 ms of real time, which gives background network threads time to
        // post, and then advances the looper 250 ms. 300 rounds therefore cap the wait at about 30
        // s of real time and 75 s of looper time.
        for (int i = 0; i < 300 && !String.valueOf(ExampleActivity.lines).contains("video interstitial:"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Only a started FullscreenActivity is built; other started intents are taken off the
            // queue and dropped.
            if (started != null && FullscreenActivity.class.getName().equals(started.getComponent().getClassName())) {
                fullscreen = Robolectric.buildActivity(FullscreenActivity.class, started).setup().get();
                fullscreen.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
            }
        }
        // Runs whatever is already due on the main looper before the toast and the dialogs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ExampleActivity.say("advertising-id toast: " + ShadowToast.getTextOfLatestToast());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling after each click lets the click's work, such as starting an activity, run
                // before the next dialog is handled.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // The loop above took earlier started intents off the queue, so the next one comes from
        // the dialog clicks.
        ExampleActivity.say("campaign dialog OK opens: " + shadowOf(activity).getNextStartedActivity().getDataString());
        ExampleActivity.say("fullscreen activity finished: " + (fullscreen != null && fullscreen.isFinishing()));
        String[] jobs = { "AdMob banner:", "AdMob PhGame banner:", "advertising-id toast:", "AdMob interstitial:",
                "OpenX through mediation:", "in-house ad:", "campaign:", "OpenX banner:", "OpenX SilentCamera banner:",
                "Geniee interstitial:", "Geniee banner through mediation:", "video in content:", "video interstitial:", "sound:" };
        for (String job : jobs) {
            // A job passes whether it logged success or failure, since only its prefix is checked.
            assertTrue(job, String.valueOf(ExampleActivity.lines).contains(job));
        }
    }
}
