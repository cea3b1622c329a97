package com.nordelin.ads;

/**
 * The game's callbacks for the ads of an AdManager
 */
public interface AdListener {

    void onReadyToPlayAd();

    void onPlayingAd();

    void onCompletionAd();

    void onClickAd();

    void onUnmuteAd();

    void onMuteAd();

    void onCloseAd();

    void onReplayAd();

    void onFailedToPlayAd(ErrorCode errorCode);
}
