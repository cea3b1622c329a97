/*
 * Loads one interstitial ad and shows it, waiting for a pending load when needed. The ad listener
 * sets two volatile flags, loaded and failed; load resets them and show polls them from a
 * background task. When the ad is not ready, show checks every 200 ms until it loads, fails or the
 * timeout passes. It then shows the ad on the main thread or reports failure through an optional
 * callback. The rate variants attempt a show for only a given percentage of calls.
 */
package com.brirovia.adlibs.admob;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class AdMobInterstitial {

  /**
   * Upper bound in milliseconds that show waits for a pending load; the default is three seconds.
   */
  private long mTimeOutMsec = 3000;
  private InterstitialAd mInterstitial;
  private String mAdUnitId;
  /**
   * Volatile because the listener writes these flags on the main thread while show's background
   * loop reads them.
   */
  private volatile boolean mIsLoaded = false;
  private volatile boolean mIsLoadFail = false;

  public AdMobInterstitial(Context context, String adUnitId) {
    mAdUnitId = adUnitId;
    mInterstitial = new InterstitialAd(context);
    mInterstitial.setAdUnitId( adUnitId );
    mInterstitial.setAdListener(new AdListener(){
      @Override
      public void onAdLoaded() {
        mIsLoaded = true;
        mIsLoadFail = false;
      }
      @Override
      public void onAdFailedToLoad(int errorCode) {
        // Only the fail flag is set and mIsLoaded stays false, so a show waiting on this load
        // stops at its next check.
        mIsLoadFail = true;
      }
    });
  }

  // タイムアウト時間(msec)を設定する
  public AdMobInterstitial setTimeOut(long timeoutMsec) {
    // Returns this for chaining, as in new AdMobInterstitial(ctx, id).setTimeOut(5000).load().
    mTimeOutMsec = timeoutMsec;
    return this;
  }

  public boolean isLoaded() {
    return mIsLoaded;
  }
  
  public AdMobInterstitial load() {
    AdRequest adRequest = new AdRequest.Builder().build();
    return load(adRequest);
  }

  public AdMobInterstitial load(AdRequest adRequest) {
    // Both flags are reset before the request, so a show issued now waits for this load instead of
    // acting on an earlier result.
    mIsLoadFail = false;
    mIsLoaded = false;
    mInterstitial.loadAd(adRequest);
    return this;
  }

  public void show() {
    show( null );
  }
  

  public void show(final OnLoadCallback callback) {

      if( !isLoaded() ) {
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
          private long startTime;

          @Override
          protected void onPreExecute() {
            startTime = System.currentTimeMillis();
            if( callback != null ) {
              // Runs on the main thread before the wait starts.
              callback.onLoading();
            }
          }

          @Override
          protected Object doInBackground(Object... params) {

            // Checks about every 200 ms and exits on the first check past the timeout. With the
            // default 3000 ms the wait can reach roughly 3200 ms.
            while (!isLoaded()) {

              long now = System.currentTimeMillis();
              // タイムアウトなら終了
              if (now - startTime > mTimeOutMsec) {
                break;
              }

              // 失敗時も終了
              if (mIsLoadFail) {
                break;
              }

              // 200ミリ秒ごとに表示できるかチェックする
              try {
                // An interrupt is swallowed and the loop simply checks again.
                Thread.sleep(200);
              } catch (InterruptedException e) {
              }
            }
            return null;
          }

          @Override
          protected void onPostExecute(Object result) {
            // 広告を表示する
            try {
              // Back on the main thread; the flag is read again because the loop may have ended on
              // timeout or failure.
              if( isLoaded() ) {
                if( callback != null ) {
                  callback.onLoaded();
                }
                try {
                  // Needs both the listener flag and the ad's own state; onLoaded has already been
                  // sent before this check.
                  if(mInterstitial != null && mInterstitial.isLoaded()) { 
                      mInterstitial.show();
                  }
                } catch( Exception e ) {
                  if( callback != null ) {
                    callback.onFail();
                  }
                }
              } else {
                if( callback != null ) {
                  callback.onFail();
                }
              }
            } catch( NullPointerException e ) {
              if( callback != null ) {
                callback.onFail();
              }
            }
          }
        };
        task.execute();
      } else {
        // When the ad is already loaded it is shown first and onLoaded follows; onLoading is not
        // called on this path.
        mInterstitial.show();
        if( callback != null ) {
          callback.onLoaded();
        }
      }
  }
  public void show(int rate ) {
    show(rate, null);
  }

  public void show(int rate, OnLoadCallback callback ) {
    // Draws 0 to 99, so rate is a percent chance. With rate 30, draws 0–29 show; a rate of 0 or
    // less never shows and 100 or more always does.
    int rand     = new Random().nextInt( 100 );
    if( rand < rate ) {
      show(callback);
    } else {
      if( callback != null ) {
        // A skipped show is reported as onFail, the same as a failed load.
        callback.onFail();
      }
    }
  }

  /**
   * onLoading fires only when show has to wait; onLoaded or onFail reports the outcome, and a show
   * that throws after onLoaded also gets onFail.
   */
  public interface OnLoadCallback {
    void onLoading();
    void onLoaded();
    void onFail();
  }

}
