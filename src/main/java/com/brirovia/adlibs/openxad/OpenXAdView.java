/*
 * Banner ad view that refreshes and draws the shared ad on a transparent surface layered above the
 * window. When the surface is created, it starts a single-thread scheduler that calls
 * OpenXAdJson.setJsonData repeatedly and requests a redraw after each completed fetch. onDraw
 * crops and scales the OpenXAdData image into Const's canvas size and records the ad link. A touch
 * opens that link and reports the click to the mediation listener if one is set; the scheduler
 * stops when the surface is destroyed.
 */
package com.brirovia.adlibs.openxad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.brirovia.adlibs.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "DrawAllocation", "NewApi" })
public class OpenXAdView extends SurfaceView implements
		SurfaceHolder.Callback {

	public String mUrl = null;
	private CustomEventBannerListener mCustomEventBannerListener;
	// タイマー処理クラス
	private ScheduledExecutorService service = null;

	// デフォルトの広告画像高さ
	private int height;

	// 広告表示幅
	private int disWidth;

	// 画像
	private Bitmap image;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param attrs
	 */
	public OpenXAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// surfaceholder.callbackにthisを設定する
		getHolder().addCallback(this);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		this.setZOrderOnTop(true);
		this.setBackgroundColor(Color.argb(0, 255, 255, 255));

		// 画像をセットする広告枠の高さを設定:初期画像が表示された場合
		try {
			// The placeholder is scaled to 150 by 50, so height resolves to 150 in both branches;
			// the catch covers a null result from decodeResource.
			image = BitmapFactory.decodeResource(getResources(), R.drawable.openxad_initialize);
			image = Bitmap.createScaledBitmap(image, 150, 50, true);
			height = 150 > image.getHeight() ? 150 : image.getHeight();
		} catch (NullPointerException e) {
			height = 150;
		}

		// 画面幅の取得
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Display.getWidth gives the full screen width in pixels, which onMeasure uses whatever
		// the parent allows.
		disWidth = disp.getWidth();
	}

	/**
	 * 広告バナー描画処理
	 *
	 * @param canvas
	 */
	@Override
	public void onDraw(Canvas canvas) {

		// ペイントオブジェクトの作成
		Paint paint = new Paint();

		// キャンバスに合わせて画像のサイズを拡大縮小
		float toCanvasScale = calcBitmapScale(Const.canvasWidth, Const.canvasHeight, 320, 50);

		// 拡大もしくは縮小した結果、画像の移動量(平行移動量を求める)
		float diffX = 320 * toCanvasScale - Const.canvasWidth;
		// The overflow past the canvas, converted to source pixels, is split evenly to centre the
		// crop. With the default 640 by 100 canvas the scale is 2 and both offsets are 0, giving
		// source rectangle 0,0,320,50. For 240 by 37 the scale is 0.75, diffY is 0.5 and the
		// source spans 0 to 49 vertically.
		float diffY = 50 * toCanvasScale - Const.canvasHeight;

		// 拡大もしくは縮小の中心点から見て、移動量の半分が左側に残る
		float addX = (diffX / toCanvasScale) / 2;
		float addY = (diffY / toCanvasScale) / 2;

		// オリジナルのソース画像領域
		Rect rSrc = new Rect((int) addX, (int) addY,
				(int) (Const.canvasWidth / toCanvasScale + addX),
				(int) (Const.canvasHeight / toCanvasScale + addY));

		// 出力結果画像の領域
		RectF rDest = new RectF(0, 0, Const.canvasWidth, Const.canvasHeight);

		// 画像を描画
		if ((OpenXAdData.getUrl() != null)) {
			// The link is captured whenever a draw runs, even if the image is null, so touches use
			// the link from the most recent draw.
			mUrl = OpenXAdData.getUrl().toString();
			if (OpenXAdData.getImage() != null) {
				// The source rectangle is in 320 by 50 coordinates, so the image is taken to be
				// that size; other sizes are cropped or stretched to match.
				canvas.drawBitmap(OpenXAdData.getImage(),
						rSrc, rDest, paint);
			}
		}
	}

	private float calcBitmapScale(int canvasWidth, int canvasHeight,
			int bmpWidth, int bmpHeight) {

		// 横に合わせて縮小する場合の縦のサイズ
		float scale = canvasWidth / (float) bmpWidth;
		// Fits the width first, and if the resulting height falls short of the canvas the height
		// decides instead, so the scaled image covers the canvas both ways. Example: a 480 by 100
		// canvas and a 320 by 50 bitmap give 1.5, height 75 is below 100, so the scale becomes 2.
		float tmp = bmpHeight * scale;

		if (tmp < canvasHeight) {
			// 縦に合わせる
			scale = canvasHeight / (float) bmpHeight;
		}
		return scale;
	}


	/**
	 * ユーザーのタッチイベント処理
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Only the press starts navigation; returning true consumes every event, so the rest of
		// the gesture also arrives here.
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			if (mUrl != null) {

				if (mCustomEventBannerListener != null) {
					try {
						// Listener exceptions are swallowed so the link still opens.
						mCustomEventBannerListener.onClick();
						mCustomEventBannerListener.onPresentScreen();
						mCustomEventBannerListener.onLeaveApplication();
					} catch (Exception e) {

					}
				}

				Uri uri = Uri.parse(mUrl);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(i);
			}
		}
		return true;
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are ignored: width is the screen width and height is the
		// value fixed in the constructor.
		setMeasuredDimension(disWidth, height);
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	/**
	 * サーフェース生成時のイベント処理.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The null check keeps one scheduler per surface; the interval is read once here, so later
		// wait changes apply only after the surface is recreated.
		if (service == null) {
			service = Executors.newSingleThreadScheduledExecutor();
			if (OpenXAdData.getWait() != 9999) {
				// Wait is 0 before any ad has loaded, so the first schedule normally uses
				// AD_INTERVAL, as does the 9999 branch.
				if (OpenXAdData.getWait() == 0) {
					service.scheduleAtFixedRate(task, 0,
							Const.AD_INTERVAL,
							TimeUnit.MILLISECONDS);
				} else {
					service.scheduleAtFixedRate(task, 0,
							OpenXAdData.getWait(),
							TimeUnit.MILLISECONDS);
				}
			} else {
				service.scheduleAtFixedRate(task, 0,
						Const.AD_INTERVAL,
						TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * サーフェース終了時のイベント処理.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// shutdown lets an in-progress fetch finish but cancels future runs; clearing the field
		// lets the next surfaceCreated build a new scheduler.
		service.shutdown();
		service = null;
	}

	/**
	 * 広告バナー表示runnablerオブジェクト
	 */
	public Runnable task = new Runnable() {
		@Override
		public void run() {
			// Runs on the scheduler thread, so postInvalidate asks for a redraw from off the UI
			// thread; a failed fetch skips the redraw.
			if (OpenXAdJson.setJsonData(getContext())) {
				postInvalidate();
			}
		}
	};

	/**
	 * カスタムイベントリスナーの設定
	 * @param customEventBannerListener
	 */
	public void setCustomListener(CustomEventBannerListener customEventBannerListener) {
		mCustomEventBannerListener = customEventBannerListener;
	} 
}
