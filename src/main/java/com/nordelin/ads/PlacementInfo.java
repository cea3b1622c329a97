package com.nordelin.ads;

import java.io.Serializable;

/**
 * How an ad is placed: sound on or off, and the skip offset after which the close button shows (-1: no close button)
 */
public class PlacementInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean mSoundEnabled;
    private int mSkipOffset;

    public PlacementInfo(boolean soundEnabled, int skipOffset) {
        mSoundEnabled = soundEnabled;
        mSkipOffset = skipOffset;
    }

    public boolean isSoundEnabled() {
        return mSoundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        mSoundEnabled = soundEnabled;
    }

    public int getSkipOffset() {
        return mSkipOffset;
    }

    public void setSkipOffset(int skipOffset) {
        mSkipOffset = skipOffset;
    }
}
