package com.nordelin.ads;

import com.nordelin.ads.vast.VastAd;

import java.io.Serializable;

/**
 * A loaded ad and how to place it; travels to FullscreenActivity in its Intent
 */
public class AdConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    private final VastAd mVastAd;
    private final PlacementInfo mPlacementInfo;

    public AdConfiguration(VastAd vastAd, PlacementInfo placementInfo) {
        mVastAd = vastAd;
        mPlacementInfo = placementInfo;
    }

    public VastAd getVastAd() {
        return mVastAd;
    }

    public PlacementInfo getPlacementInfo() {
        return mPlacementInfo;
    }
}
