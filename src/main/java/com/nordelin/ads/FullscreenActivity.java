/*
 * Shows one ad, taken from an AdConfiguration in the launching Intent, full screen on a black
 * FrameLayout. onCreate adjusts that configuration, creates a FullscreenManager that relays player
 * events, and builds an AdView on it. The PLAY_MORE extra switches to an immediately skippable,
 * non-interstitial mode with the close button and link text shown. onDestroy tears the manager
 * down.
 */
package com.nordelin.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class FullscreenActivity extends Activity {
    private AdView mPlayer;
    private FullscreenManager mFullscreenManager;

    @SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Window features must be requested before setContentView, which runs below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        AdConfiguration adConfiguration = (AdConfiguration) intent.getSerializableExtra(AdManager.AD_CONFIGURATION_KEY);


    	adConfiguration.getVastAd().setFullscreenEnabled(false);
        adConfiguration.getPlacementInfo().setSoundEnabled(true);

        // プレイヤータイプを定義(インタースティシャルならtrue, 全画面ならfalse)
        boolean isInterstitial = true;
        // 「さらに動画で遊ぶ」フラグを確認
    	if (intent.getBooleanExtra("PLAY_MORE", false)) {

    		// すぐにスキップできるようにする
    		adConfiguration.getPlacementInfo().setSkipOffset(0);

    		// 全画面プレイヤーのタイプを設定
    		isInterstitial = false;
    	}

        // Id of the AdManager receiver the manager broadcasts to; -1 when the extra is absent.
        long adManagerBroadcastIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1L);

        FrameLayout base = new FrameLayout(this);
        base.setBackgroundColor(Color.BLACK);
        setContentView(base, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The manager must exist before the AdView, which is constructed with it.
        mFullscreenManager = new FullscreenManager(this, adConfiguration, adManagerBroadcastIdentifier, isInterstitial);
        mPlayer = new AdView(mFullscreenManager, this);
        base.addView(mPlayer);

        // 「さらに動画で遊ぶ」時だけ、設定変更
    	if (intent.getBooleanExtra("PLAY_MORE", false)) {

    		// 値を変更
    		mPlayer.setCloseButtonHidden(false);
    		// 値を変更したので、変更を即時反映させる
    		mPlayer.showCloseButton();

			// 値を変更
			mPlayer.setLinkTextHidden(false);
			// 値を変更したので、変更を即時反映させる
			mPlayer.showLinkText();
    	}


    }

    @Override
    protected void onDestroy() {
    	// Destroys the manager first, so it exits fullscreen on the ad and unregisters its
    	// receiver before the activity's own teardown.
    	mFullscreenManager.destroy();
        super.onDestroy();
    }
}
