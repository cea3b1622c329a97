/*
 * A transparent SurfaceView banner that draws the latest ad from OpenXAdData and opens its link on
 * touch. surfaceCreated starts a single-thread scheduler that runs task at a fixed rate. task
 * calls OpenXAdJson.setJsonData and, on success, posts an invalidate so that onDraw draws the
 * stored bitmap into Const.canvasWidth x Const.canvasHeight. surfaceDestroyed shuts the scheduler
 * down, and the next surfaceCreated builds a fresh one.
 */
package com.brirovia.adlibs.openxadSilentCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

import com.brirovia.adlibs.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@SuppressLint("DrawAllocation") public class OpenXAdView extends SurfaceView implements SurfaceHolder.Callback {
    private Bitmap image;

    // 広告のリンク先URLを保持します
    public String mUrl = null;

    /**
     * Measured view height, at least 150 px.
     */
    private int height;
    /**
     * Screen width in pixels, read once in the constructor and used for the measured width.
     */
    private int disWidth;

	// スレッドを宣言
	private ScheduledExecutorService service = null;

	// タスクを宣言
    public Runnable task = new Runnable() {
        @Override
        public void run() {
            // Runs on the scheduler thread, so network I/O stays off the UI thread and the redraw
            // is requested with postInvalidate.
            if (OpenXAdJson.setJsonData(getContext())) {
                // 画像取得が成功したら、onDrawを発動します
                postInvalidate();
            }
        }
    };

    public OpenXAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registering itself as the callback lets surface creation and destruction start and stop
        // the fetch scheduler.
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // A translucent format, top z-order and transparent background let the window beneath show
        // through where nothing is drawn.
        this.setZOrderOnTop(true);
        this.setBackgroundColor(0x00ffffff);

        try {
            // After scaling to 150x150, the height check yields 150. If decoding or scaling throws
            // NullPointerException, the catch sets the same 150.
            image = BitmapFactory.decodeResource(this.getResources(), R.drawable.openxad_initialize);
            image = Bitmap.createScaledBitmap(image, 150, 150, true);

            height = 150 > image.getHeight() ? 150: image.getHeight();
        }
        catch (NullPointerException e) {
            height = 150;
        }

        // 画面サイズに合わせてviewのサイズを変更するための宣言
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        disWidth = disp.getWidth();

    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();

        // サーバーから取得した画像をcanvasのトリミングされていない領域を残して描く
        float toCanvasScale = this.calcBitmapScale(
                Const.canvasWidth,
                Const.canvasHeight,
                320,
                50);
        // calcBitmapScale scales a 320x50 source to cover the canvas. diff is the overflow in
        // canvas pixels, and add is half of it in source pixels, so rSrc is a centered crop. For
        // ldpi 240x37: scale 0.75, diffY 0.5, addY about 0.33, giving source rect (0,0,320,49).
        float diffX = 320f * toCanvasScale - Const.canvasWidth;
        float diffY = 50f * toCanvasScale - Const.canvasHeight;
        float addX = diffX / toCanvasScale / 2f;
        float addY = diffY / toCanvasScale / 2f;

        Rect rSrc = new Rect(
                       (int) (0 + addX),
                       (int) (0 + addY),
                       (int) (Const.canvasWidth /toCanvasScale + addX),
                       (int) (Const.canvasHeight /toCanvasScale + addY));

        RectF rDest = new RectF(
                0,
                0,
                Const.canvasWidth,
                Const.canvasHeight);

        // Drawing happens only once a link exists. mUrl is refreshed here for onTouchEvent. If the
        // image is null, the link is still set but nothing is drawn.
        if (OpenXAdData.getUrl() != null) {
            mUrl = OpenXAdData.getUrl().toString();
            // 画像の取得に失敗した場合は描画しない
            if (OpenXAdData.getImage() != null) {
                canvas.drawBitmap(OpenXAdData.getImage(), rSrc, rDest, paint);
            }
        }

    }

    /*
     * bitmapをcanvasに綺麗に収める為のscale値算出
     * */
    private float calcBitmapScale(int canvasWidth, int canvasHeight,
                                  int bmpWidth, int bmpHeight) {
        // Takes the width ratio, and switches to the height ratio when the scaled height would
        // fall short, so the result covers the canvas. For a 320x60 canvas: 1.0 gives height 50,
        // which is below 60, so 1.2 is used.
        float scale = (float) canvasWidth / bmpWidth;
        float tmp = bmpHeight * scale;

        if (tmp < canvasHeight) {
            scale = (float) canvasHeight / bmpHeight;
        }

        return scale;
    }


    public boolean onTouchEvent(MotionEvent me) {
        // Opens the link only on ACTION_DOWN. Returning true consumes every event, so the rest of
        // each gesture also comes here.
        if (me.getAction() == MotionEvent.ACTION_DOWN && mUrl != null) {

            Uri uri = Uri.parse(mUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            this.getContext().startActivity(i);
        }
        return true;
    }

    /**
     * Viewのsizeを画面幅と広告の高さに変更
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	// Ignores the parent's constraints and always measures as screen width by height.
    	setMeasuredDimension(disWidth, height);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * サーフェスが作成された時に呼び出される
     * 
     * スレッドの作成、開始
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    	// The null check keeps a repeated surfaceCreated from starting a second scheduler.
    	if (service == null) {
	        service = Executors.newSingleThreadScheduledExecutor();
            // Stored waits of 0 and 9999 use AD_INTERVAL (15000 ms), and other values are the
            // period in ms. The initial delay is 0, so the first fetch is immediate. The period is
            // fixed until the surface is recreated. A negative wait makes scheduleAtFixedRate
            // throw IllegalArgumentException.
            if (OpenXAdData.getWait() != 9999) {
                if (OpenXAdData.getWait() == 0) {
                    service.scheduleAtFixedRate(task, 0, Const.AD_INTERVAL, TimeUnit.MILLISECONDS);
                }
                else {
                    // wait秒毎に広告を呼び出す
                    service.scheduleAtFixedRate(task, 0, OpenXAdData.getWait(), TimeUnit.MILLISECONDS);
                }
            }
            else {
                service.scheduleAtFixedRate(task, 0, Const.AD_INTERVAL, TimeUnit.MILLISECONDS);
            }
    	}
    }

    /**
     * サーフェスが削除された時に呼び出される
     * 
     * スレッドを停止、破棄
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    	// shutdown cancels the periodic runs without interrupting one already running. Nulling the
    	// field lets the next surfaceCreated build a new scheduler.
    	service.shutdown();
    	
    	service = null;
    }
}
