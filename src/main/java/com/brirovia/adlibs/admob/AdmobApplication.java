/*
 * Application subclass that holds one shared interstitial for all activities; it is null until
 * set.
 */
package com.brirovia.adlibs.admob;

import android.app.Application;

public class AdmobApplication extends Application
{

    protected AdMobInterstitial mAdMobInterstitial;

    public void setAdMobInterstitial(AdMobInterstitial interstitial) {
      mAdMobInterstitial = interstitial;

    }

    public AdMobInterstitial getAdMobInterstitial() {
      return mAdMobInterstitial;
    }

}
