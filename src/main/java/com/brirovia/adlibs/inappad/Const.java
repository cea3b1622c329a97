/*
 * Holds the ad library's shared static state: ad image and URL tables paired by index (one
 * Japanese set and one worldwide set), the drawing size, the run flag, the interval and the shared
 * timer. InAppAd fills this state through setDensity, Start and Destory. InAppAdView reads the
 * tables and the size on each timer tick and each draw. getImage loads a bitmap over HTTP while
 * locking on the registered InAppAd instance.
 */
package com.brirovia.adlibs.inappad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;

import com.brirovia.adlibs.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;

/*
 * 共通変数
 */
public class Const {

	/**
	 * Set by the InAppAd constructor; getImage synchronizes on it, so an InAppAd must exist before
	 * getImage is called.
	 */
	public static InAppAd mainActivity;

	//サイズ
	protected static final int DENSITY_LDPI = 0;	//DENSITY_LOW
	protected static final int DENSITY_MDPI = 1;	//DENSITY_MEDIUM
	protected static final int DENSITY_HDPI = 2;	//DENSITY_HIGH
	protected static final int DENSITY_XDPI = 3;	//DENSITY_XHIGH
	protected static final int DENSITY_XXDPI = 4;

	// 広告リスト
	public static int[] MK_AD_IMAGE_JP = { R.drawable.inappad_1,
			R.drawable.inappad_2, R.drawable.inappad_3, R.drawable.inappad_4,
			R.drawable.inappad_5, R.drawable.inappad_6, R.drawable.inappad_7,
			R.drawable.inappad_8, R.drawable.inappad_9, R.drawable.inappad_10, };
	/**
	 * Entries pair by index with MK_AD_IMAGE_JP, so both arrays must keep the same length and
	 * order; the view draws one random index and uses it for both.
	 */
	public static String[] MK_AD_URL_JP = {
		"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210599&_image=210608&d=1",
	    "http://ads.example/ad/s/r?_site=12&_article=2215&_link=210600&_image=210609&d=1",
	    "http://ads.example/ad/s/r?_site=12&_article=2215&_link=210601&_image=210610&d=1",
		"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210602&_image=210611&d=1",
		"https://play.google.com/store/apps/details?id=soft.kinoko.customlocker",
		"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210609&_image=210618&d=1",
		"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210605&_image=210614&d=1",
		"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210606&_image=210615&d=1",
		"http://ads.example/ad/s/r?_site=12&_article=2215&_link=210607&_image=210616&d=1",
        "http://ads.example/ad/s/r?_site=12&_article=2215&_link=210608&_image=210617&d=1", };
    /**
     * Same pairing rule as the Japanese tables, here with MK_AD_URL_WORLD.
     */
    public static int[] MK_AD_IMAGE_WORLD = { R.drawable.inappad_world_1,
        R.drawable.inappad_world_2, R.drawable.inappad_world_3,
        R.drawable.inappad_world_4, R.drawable.inappad_world_5,
        R.drawable.inappad_world_6, R.drawable.inappad_world_7,
        R.drawable.inappad_world_8, R.drawable.inappad_world_9,
        R.drawable.inappad_world_10, };
    public static String[] MK_AD_URL_WORLD = {
        "https://play.google.com/store/apps/details?id=soft.kinoko.SilentCamera",
        "https://play.google.com/store/apps/details?id=com.appall.optimizationbox",
        "https://play.google.com/store/apps/details?id=soft.kinoko.customlocker",
        "https://play.google.com/store/apps/details?id=cn.menue.cacheclear",
        "https://play.google.com/store/apps/details?id=com.brirovia.sh.beautycamera",
        "https://play.google.com/store/apps/details?id=com.adcall.smartoptimize",
        "https://play.google.com/store/apps/details?id=com.kk.decopuri",
        "https://play.google.com/store/apps/details?id=cn.menue.applock.international",
        "https://play.google.com/store/apps/details?id=cn.menue.batterysave.international",
        "https://play.google.com/store/apps/details?id=com.syleno.apps.utility.whiteboard", };

	/**
	 * Pixel size the ad is drawn at, a 320×50 banner scaled by screen density; setDensity
	 * overwrites these defaults.
	 */
	public static int canvasHeight = 100;	//初期値としてxhdpi基準 広告画像のサイズは320*50 * canvas_height / 50 * canvas_width / 320
	public static int canvasWidth = 640;

	/**
	 * Checked on every timer tick; when false the tick does nothing, but the timer keeps running.
	 */
	public static boolean AD_RUN = false;
	/**
	 * One timer shared by all views; the first InAppAdView creates it and InAppAd.Destory cancels
	 * and clears it.
	 */
	public static Timer timer;
	/**
	 * Timer period in milliseconds. It is read only when InAppAdView creates the shared timer, so
	 * changing it later leaves a running timer's period unchanged.
	 */
	public static int AD_INTERVAL = 9000;	//9秒表示
	public static String APP_PACKAGE = "";
	/**
	 * Picks the ad set the view uses: the Japanese tables only when this equals Locale.JAPAN,
	 * otherwise the world tables.
	 */
	public static Locale APP_LANGUAGE = Locale.JAPAN;

	/**
	 * pos must lie in 0..9 for the current tables; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String adUrl_JP(int pos) {
		return MK_AD_URL_JP[pos];
	}

	@SuppressWarnings("deprecation")
	public static Bitmap adImage_JP(Context c, int pos) {
		Resources r = c.getResources();
		Bitmap bitmap = BitmapFactory
				.decodeResource(r, MK_AD_IMAGE_JP[pos]);
		return bitmap;
	}

    public static String adUrl_WORLD(int pos) {
	    return MK_AD_URL_WORLD[pos];
	}

    @SuppressWarnings("deprecation")
    public static Bitmap adImage_WORLD(Context c, int pos) {
	    Resources r = c.getResources();
        Bitmap bitmap = BitmapFactory
                .decodeResource(r, MK_AD_IMAGE_WORLD[pos]);
        return bitmap;
    }

	/**
	 * WebからImageを取得する。
	 */
	public static Bitmap getImage(String imageURL) {
		// The lock is held across the whole network read, so concurrent getImage calls run one
		// after another.
		synchronized(mainActivity) {
			Bitmap b = null;
			try {
				URL url = new URL(imageURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setDoInput(true);
				connection.connect();

				InputStream input = connection.getInputStream();

				b = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();

			} catch (IOException e) {
				// On IOException the method logs and returns null; decodeStream also yields null
				// when the data is not a decodable image.
				Log.i("JsonManager.getImage", "画像の取得に失敗");
			}
			return b;
		}
	}

	/**
	 * 解像度に合わせて画像のサイズを変更する
	 */
	public static void setDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Each threshold is an inclusive upper bound on density; e.g. 1.5 falls in the hdpi branch
		// (480×75) and 2.625 in the xxhdpi branch (960×150).
		if(dm.density <= 0.75) {	//ldpi
			// 50 × 0.75 = 37.5, truncated to 37.
			canvasHeight = 37;
			canvasWidth = 240;
		} else if(dm.density <= 1) {	//mdpi
			canvasHeight = 50;	//640:100 480:75 320:50 (160dpi)
			canvasWidth = 320;
		} else if(dm.density <= 1.5) { //hdpi
			canvasHeight = 75;
			canvasWidth = 480;
		} else if (dm.density <= 2) { //xhdpi
			canvasHeight = 100;
			canvasWidth = 640;
		} else if (dm.density <= 3) { //xxhdpi
			canvasHeight = 150;
			canvasWidth = 960;
		} else { //xxxhdpi
			canvasHeight = 200;
			canvasWidth = 1280;
		}
	}

}
