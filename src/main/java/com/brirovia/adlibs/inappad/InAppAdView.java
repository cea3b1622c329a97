/*
 * Custom view that shows the current ad and opens its link. The first instance starts the shared
 * timer; while AD_RUN is set, each tick posts work through the handler that picks a random index,
 * stores that image and URL in InAppAdData, and redraws. onDraw crops the 320×50 image to the
 * Const canvas size, and a touch opens the stored URL.
 */
package com.brirovia.adlibs.inappad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class InAppAdView extends View {

	ArrayList<String> taskLogs = new ArrayList<String>();
	/**
	 * Created on the thread that builds the view, so the ad swap and invalidate posted through it
	 * run there rather than on the timer thread.
	 */
	Handler handler = new Handler();

	private Context c;

	private Paint paint = new Paint();

	public InAppAdView(Context context, AttributeSet attrs) {
		super(context);

		c = context;

		paint.setStrokeWidth(1);
        paint.setColor(Color.argb(255, 255, 255, 255));

		// Only the first view creates the timer; later views reuse it, so ticks keep running
		// through the first view's handler, context and invalidate.
		if(Const.timer == null) {
			// false makes the timer thread non-daemon; it runs until Destory cancels it.
			Const.timer = new Timer(false);
			Const.timer.schedule(new TimerTask() {

				@Override
				public void run() {
					//ライブラリ設定チェック
					if(Const.AD_RUN) {
						//広告表示
						handler.post((new Runnable() {

							@Override
							public void run() {

							    if(Const.APP_LANGUAGE.equals(Locale.JAPAN)){
								    //日本用広告を表示
									Random rnd = new Random();
									// The same random index selects both image and URL so the pair
									// matches.
									int ran = rnd.nextInt(Const.MK_AD_IMAGE_JP.length);
									InAppAdData.setData(Const.adImage_JP(c, ran), Const.adUrl_JP(ran));
								}else{
								    //World用広告を表示
								    Random rnd = new Random();
								    int ran = rnd.nextInt(Const.MK_AD_IMAGE_WORLD.length);
								    InAppAdData.setData(Const.adImage_WORLD(c, ran), Const.adUrl_WORLD(ran));
								}
								invalidate();
							}
						}));
					}
				}
			}, 0, Const.AD_INTERVAL);
		}
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
		if(canvas != null) {
			try {
				//1. 320*50の画像を描画領域のサイズにスケール
				float toCanvasScale = calcBitmapScale(Const.canvasWidth, Const.canvasHeight, 320, 50);

		        //2. スケールしたビットマップの大きさが描画領域と異なる場合は拡大する。
		        float diffX = 320.f * toCanvasScale - Const.canvasWidth;
		        float diffY = 50.f * toCanvasScale - Const.canvasHeight;

		        // Converts the overflow back to source pixels and halves it, so the crop is
		        // centered.
		        float addX = diffX / toCanvasScale / 2;
		        float addY =  diffY / toCanvasScale / 2;

		        // For 240×37 at scale 0.75: diffY = 0.5 and addY ≈ 0.33, giving the source rect
		        // (0,0,320,49); for 640×100 it is the full (0,0,320,50).
		        Rect rSrc = new Rect( (int)addX, (int)addY, (int)(Const.canvasWidth/toCanvasScale+addX), (int)(Const.canvasHeight/toCanvasScale+addY) );
		        RectF rDest = new RectF( 0.f, 0.f, Const.canvasWidth, Const.canvasHeight);

				// A NullPointerException here is swallowed, and the frame is left without the ad.
				canvas.drawBitmap(InAppAdData.getImage(), rSrc, rDest, paint);
			} catch (NullPointerException e) {
			}
		}

		super.onDraw(canvas);
	}

	/**
	 * Cover scaling: scale to the width, and switch to the height scale if the height then falls
	 * short; e.g. for 240×37, 240/320 = 0.75 and 50 × 0.75 = 37.5 ≥ 37, so 0.75 stays.
	 */
	private float calcBitmapScale(int canvasWidth, int canvasHeight, int bmpWidth, int bmpHeight){
	        // ビットマップが描画領域全体を覆うようにスケールする
	        float toCanvasScale = (float)canvasWidth / bmpWidth;     // 横幅基準でスケール
	        float tmp = bmpHeight * toCanvasScale;
	        if( tmp < canvasHeight ){                             // 縦がキャンバスに足りないとき
	            toCanvasScale = (float)canvasHeight / bmpHeight;     // 縦幅基準でスケール
	        }
	        return toCanvasScale;
	    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			try {
				Uri uri = Uri.parse(InAppAdData.getUrl().toString());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				c.startActivity(i);
	        } catch (NullPointerException e) {}
		}

		// Returns true for every event so the view receives the rest of each gesture; only
		// ACTION_DOWN opens the link.
		return true;
	}

}
