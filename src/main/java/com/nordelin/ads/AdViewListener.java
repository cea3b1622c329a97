package com.nordelin.ads;

/**
 * What an AdView asks of the manager that shows it (AdManager in content, FullscreenManager in FullscreenActivity)
 */
public interface AdViewListener {

    AdConfiguration getAdConfiguration();

    boolean isReady();

    int getBaseControlSize();

    int getBackgroundColor();

    void load();

    void onPlaying();

    void onCompletion();

    void onClick();

    void onClickThrough();

    void onThroughSkipOffset();

    void onUnmute();

    void onMute();

    void onClose();

    void onReplay();

    void onFailedToPlayAd(ErrorCode errorCode);

    void onAdViewVisible();

    void onAdViewInvisible();
}
