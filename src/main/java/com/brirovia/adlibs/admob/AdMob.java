/*
 * Wraps one AdMob banner view created for an activity. Callers set the ad unit ID, listener and
 * size, and then start loads an ad request and adds the view to a layout. resume, pause and
 * destroy pass the host's lifecycle on to the view. buildAd applies the stored size and prepares
 * the request that start reuses; without it, start builds a plain request and this class applies
 * no size. A second path for Cocos2d returns the configured view for the caller to place and loads
 * it separately. AdvertisingID looks up the device's advertising ID on a worker thread and shows
 * it in a toast.
 */
package com.brirovia.adlibs.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdMob {

  private AdView adView = null;
  private AdRequest adRequest = null;
  /**
   * Defaults to the standard banner; setAdSize only records a new value, which reaches the view
   * when buildAd runs.
   */
  private AdSize mAdSize = AdSize.BANNER;


  public AdMob(Activity activity) {
    adView  = new AdView(activity);
  }

  //------------------------------------------
  //
  //  佈告設定しナルIDを登録する。
  //  引数
  //  admobkey・・AdMobの広告ユニットＩＤ
  //
  //------------------------------------------
  public void set(String admobkey) {
    if(adView != null) {
      adView.setAdUnitId(admobkey);
    }
  }

  public void setListener(AdListener listener) {
    if(adView != null) {
      adView.setAdListener(listener);
    }
  }
  public void setAdSize(AdSize size) {
    mAdSize = size;
  }

  /**
   * Call before start for a custom size to take effect; it also replaces any earlier request with
   * a fresh one.
   */
  public void buildAd() {
    adView.setAdSize(mAdSize);
    adRequest = new AdRequest.Builder().build();
  }
  //------------------------------------------
  //
  //  処理開始
  //
  //------------------------------------------
  public void start(ViewGroup layout) {
    // Falls back to a plain request when buildAd was not called, so start also works on its own.
    if(adRequest == null) {
      adRequest = new AdRequest.Builder().build();
    }
    // Loading is asynchronous, so the view joins the layout at once and fills in when the ad
    // arrives.
    adView.loadAd(adRequest);
    //AdViewを画面上のレイアウトに適用する
    layout.addView(adView);
  }
  //------------------------------------------
  //
  //  resume
  //
  //------------------------------------------
  public void resume() {
    // resume, pause and destroy forward to the view and are meant to follow the host activity's
    // matching callbacks.
    adView.resume();
  }
  //------------------------------------------
  //
  //  pause
  //
  //------------------------------------------
  public void pause() {
    adView.pause();
  }
  //------------------------------------------
  //
  //  destroy
  //
  //------------------------------------------
  public void destroy() {
    adView.destroy();
  }


  /**
   * Sets size, a transparent background and the unit ID directly, bypassing set and buildAd, and
   * returns the view so the caller can attach it; showAdMobCocos2d then loads it.
   */
  public AdView setAdmobCocos2d( String key ) {
    adView.setAdSize(AdSize.BANNER);
    adView.setBackgroundColor( Color.TRANSPARENT );
    adView.setAdUnitId( key );
    return adView;
  }

  public void showAdMobCocos2d( ) {
    // Builds a local request on each call, leaving the field that start uses untouched.
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }


  // Advertising ID を取得する方法
  public void AdvertisingID(final Activity activity) {
    // Created on the calling thread, so that thread needs a Looper, normally the main thread; the
    // toasts are posted back to it.
    final Handler handler = new Handler();
    Thread thr = new Thread(new Runnable(){ 
      //ここの中が別スレッドなる。
      public void run(){

        Context ctx = activity.getApplicationContext();
        try {
          // This lookup blocks, which is why it runs on the worker thread; each caught exception
          // is only printed, and no toast appears then.
          final Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
          // handlerでtoastを表示するようにする。
          handler.post(new Runnable(){
            public void run() {
              if(adInfo != null) 
                Toast.makeText(activity,"ID:"+adInfo.getId(), Toast.LENGTH_SHORT).show();
              else
                Toast.makeText(activity,"ID:"+"NULL", Toast.LENGTH_SHORT).show();
            }
          }) ;
        } catch(IllegalStateException e) {
          e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
          e.printStackTrace();
        }
      }
    }) ;
    thr.start();
  }




}
