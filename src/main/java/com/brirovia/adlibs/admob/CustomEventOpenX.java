/*
 * Supplies a banner through AdMob custom-event mediation using the OpenX helper classes. The
 * server parameter is parsed as an integer and passed to OpenXad.Start. A background task then
 * calls OpenXAdJson.setJsonData and reads the URL from OpenXAdData. On the main thread, the image
 * from OpenXAdData is scaled to the canvas size in Const, placed in an inflated ImageView and
 * handed to the listener. A tap reports click, present-screen and leave-application, then opens
 * the URL. With no URL or image, the listener is told the ad failed.
 */
package com.brirovia.adlibs.admob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.brirovia.adlibs.R;
import com.brirovia.adlibs.openxad.Const;
import com.brirovia.adlibs.openxad.OpenXAdData;
import com.brirovia.adlibs.openxad.OpenXAdJson;
import com.brirovia.adlibs.openxad.OpenXad;

public class CustomEventOpenX implements CustomEventBanner {

  @Override
  public void destroy() {

  }

  @Override
  public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity,
                              String label, String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra) 
  {
    // With a null server parameter the method returns without calling the listener.
    if (serverParameter != null) {

      // OpenXADクラスを初期化
      OpenXad ad = new OpenXad(activity);
      // A non-numeric parameter makes Integer.parseInt throw NumberFormatException, which nothing
      // here catches.
      ad.Start(activity.getPackageName(), activity, Integer.parseInt(serverParameter), false);

        new AsyncTask<Object, Object, String>() {

            @Override
            protected String doInBackground(Object... params) {
                String url = null;

                // URLを取得
                try {
                    // Runs off the main thread; any exception leaves url null, which leads to
                    // onFailedToReceiveAd.
                    OpenXAdJson.setJsonData(activity);
                    CharSequence csUrl = OpenXAdData.getUrl();
                    Log.d("openx", "url:" + csUrl);
                    if(csUrl != null) {
                        url = csUrl.toString();
                    }
                } catch( RuntimeException e ) {

                } catch( Exception e ){

                }

                return url;
            }

            @Override
            protected void onPostExecute(String url) {

                if(url != null) {
              // 画像のリサイズ率計算材
              float toCanvasScale = 
                calcBitmapScale(Const.canvasWidth, Const.canvasHeight, 320, 50);  // 320x50 bmpサイズ
              // The scale is computed for a 320x50 bitmap whatever the image's actual size, and it
              // is applied equally on both axes.
              Matrix matrix = new Matrix();
              matrix.postScale(toCanvasScale, toCanvasScale);

              // 画像をリサイズ
              try {
                  // A null image throws NullPointerException here, and the catch below turns it
                  // into onFailedToReceiveAd.
                  Bitmap bmpRsz = Bitmap.createBitmap(OpenXAdData.getImage(), 0, 0, OpenXAdData.getImage().getWidth(), OpenXAdData.getImage().getHeight(), matrix, true);
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Inflated without a parent; mediation attaches the view through the listener.
                ImageView view = (ImageView) inflater.inflate(R.layout.openx_ad_image_view, null);
                view.setImageBitmap(bmpRsz);
                view.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // The URL is read from OpenXAdData at tap time, not taken from the value
                    // fetched above.
                    CharSequence csUrl = OpenXAdData.getUrl();
                    String adUrl = csUrl != null ? csUrl.toString() : null;
                    if (adUrl != null) {
                      if (listener != null) {
                        // Exceptions from the listener calls are ignored, so the URL still opens.
                        try {
                          listener.onClick();
                          listener.onPresentScreen();
                          listener.onLeaveApplication();
                        } catch (Exception e) {
                        }
                      }
                      // 広告のURLを開く
                      Uri uri = Uri.parse(adUrl);
                      Intent i = new Intent(Intent.ACTION_VIEW, uri);
                      // If no activity can handle ACTION_VIEW for this URI, startActivity throws
                      // ActivityNotFoundException.
                      activity.startActivity(i);
                    }
                  }
                });
                // Reached only once the image is scaled and the view is built.
                listener.onReceivedAd(view);
              } catch (NullPointerException e) {
                listener.onFailedToReceiveAd();
              }
            } else {
              listener.onFailedToReceiveAd();
            }
          }
        }.execute();
    }
  }

  /**
   * 画像サイズの倍率を計算する
   */
  private float calcBitmapScale(int canvasWidth, int canvasHeight, int bmpWidth, int bmpHeight) {
    // Scales by width first and switches to the height ratio if the scaled height would fall
    // short, so the result covers both sides. A 640x200 canvas with a 320x50 bitmap gives 2.0,
    // height 100 < 200, so 4.0. A 640x80 canvas keeps 2.0.
    float scale = (float)canvasWidth / bmpWidth;
    float tmp = bmpHeight * scale;
    if(tmp < canvasHeight) {
      scale = (float)canvasHeight / bmpHeight;
    }

    return scale;
  }

}
