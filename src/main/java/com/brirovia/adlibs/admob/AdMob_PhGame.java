/*
 * Manages a banner laid over an activity's content using layout parameters the caller supplies.
 * set fixes the unit ID and a standard banner size together, and start loads a request and adds
 * the view with addContentView. show and hide toggle visibility without unloading the ad. buildAd
 * can prepare the request ahead of start; otherwise start builds one. Lifecycle calls forward to
 * the view, and AdvertisingID shows the advertising ID in a toast using a worker thread.
 */
package com.brirovia.adlibs.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdMob_PhGame {

  private AdView adView = null;
  private AdRequest adRequest = null;


  public AdMob_PhGame(Activity activity) {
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
      // The size is fixed to the standard banner here; this class has no size setter.
      adView.setAdSize(AdSize.BANNER);
    }
  }

  public void show() {
    if(adView != null) {
      adView.setVisibility(View.VISIBLE);
    }
  }
  
  public void hide() {
    if(adView != null) {
      // INVISIBLE keeps the banner's space in the layout, unlike GONE, so hiding does not shift
      // nearby views.
      adView.setVisibility(View.INVISIBLE);
    }
  }
  
  public void buildAd() {
    adRequest = new AdRequest.Builder().build();
  }
  //------------------------------------------
  //
  //  処理開始
  //
  //------------------------------------------
  public void start(FrameLayout.LayoutParams layout, Activity activity) {
    // Falls back to a plain request when buildAd was not called.
    if(adRequest == null) {
      adRequest = new AdRequest.Builder().build();
    }
    adView.loadAd(adRequest);
    // addContentView places the view on top of the activity's existing content, and the given
    // parameters, such as gravity, decide where it sits.
    activity.addContentView(adView, layout);
    // Made visible explicitly, so a hide issued before start is undone here.
    adView.setVisibility(View.VISIBLE);
  }
  //------------------------------------------
  //
  //  resume
  //
  //------------------------------------------
  public void resume() {
    // resume, pause and destroy forward to the view and follow the host activity's lifecycle.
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

  // Advertising ID を取得する方法
  public void AdvertisingID(final Activity activity) {
	  // Bound to the calling thread's Looper; the toast is posted back to that thread.
	  final Handler handler = new Handler();
	    Thread thr = new Thread(new Runnable(){ 
	      //ここの中が別スレッドなる。
	      public void run(){

	        Context ctx = activity.getApplicationContext();
	        try {
	          // A blocking lookup run on the worker thread; on any caught exception the trace is
	          // printed and no toast appears.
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
