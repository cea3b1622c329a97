/*
 * Shared configuration and helpers for the banner ad module. It holds the ad server URL pieces and
 * mutable static settings such as zone, package and canvas size. It also provides a blocking image
 * download, a connectivity check and a density-based canvas size. OpenXAdJson joins the URL pieces
 * into its request and uses getImage and isNetworkAvailable. OpenXAdView draws into canvasWidth by
 * canvasHeight, which keep their 640 by 100 defaults until setDensity runs.
 */
package com.brirovia.adlibs.openxad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ScheduledExecutorService;

public class Const {

	// URI
	public static final String URI_OPENX_AD = "http://ad-server.example/json.php";

	// ZONE ID
	public static final String ZONE_ID_JP = "?zone_id=1";
	public static final String ZONE_ID_WORLD = "?zone_id=11";

	// URL PARAM
	public static final String URI_BUILDER_PARAM_PACKAGE = "&package=";

	// CATEGORY
	public static final String CATEGORY_IMAGE = "image";
	public static final String CATEGORY_URL = "url";
	public static final String CATEGORY_WAIT = "wait";

	// メインの画面
	public static OpenXad mainActivity;
	// タイマー(広告処理処理用)
	public static ScheduledExecutorService service = null;
	// デフォルトの広告キャンバスサイズ
	public static int canvasHeight = 100;
	public static int canvasWidth = 640;
	// SetJson取得間隔
	public static int AD_INTERVAL = 10000;
	// ユーザーが選択されたアプリを保持する変数
	public static String APP_PACKAGE = "";
	// MenueCustomZoneID
	public static String ZONE_ID_CUSTOM = "?zone_id=";
	// MenueZoneID
	public static String ZONE_ID = ZONE_ID_JP;

	// デバイス解像度
	protected static final int DENSITY_LDPI = 0;
	protected static final int DENSITY_MDPI = 1;
	protected static final int DENSITY_HDPI = 2;
	protected static final int DENSITY_XDPI = 3;
	protected static final int DENSITY_XXDPI = 4;


	/**
	 * 画像の取得処理
	 * 
	 * @param imageURL
	 * @return 画像データ
	 */
	public static Bitmap getImage(String imageURL, Context context) {
		Bitmap b = null;
		// Downloads that share one Context object run one at a time, and the lock is held for the
		// whole network read.
		synchronized (context) {
			try {
				URL url = new URL(imageURL);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream returns null for data it cannot decode; an IOException, including a
				// malformed URL, is logged and also gives null.
				b = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();

			} catch (IOException e) {
				Log.i("JsonManager.getImage", "画像の取得に失敗");
			}
			return b;
		}
	}

	/**
	 * インターネット接続チェック.
	 * 
	 * @param c
	 *            コンテキスト
	 * @return true：接続あり false：接続なし
	 */
	public static boolean isNetworkAvailable(Context c) {

		boolean ret = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as unavailable.
		if (networkInfo != null && networkInfo.isConnected()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * デバイス設定.
	 * 
	 * @param activity
	 *            メインアクティビティ
	 */
	public static void setDensity(Activity activity) {
		final DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each tier scales the 320 by 50 base banner: density 0.75 gives 240 wide and 37.5 high,
		// truncated to 37, and a density of 2.625 falls in the 3.0 tier and gets 960 by 150.
		if (dm.density <= 0.75) { // QVGA ldpi
			canvasHeight = 37;
			canvasWidth = 240;
		} else if (dm.density <= 1.0) { // HVGA mdpi
			canvasHeight = 50;
			canvasWidth = 320;
		} else if (dm.density <= 1.5) { // hdpi
			canvasHeight = 75;
			canvasWidth = 480;
		} else if (dm.density <= 2.0) { // xhdpi
			canvasHeight = 100;
			canvasWidth = 640;
		} else if (dm.density <= 3.0) { // xxhdpi
			canvasHeight = 150;
			canvasWidth = 960;
		} else { // xxxhdpi
			canvasHeight = 200;
			canvasWidth = 1280;
		}
	}
}
