/*
 * Shared static settings and helpers for the ad classes. OpenXad writes the package name, the zone
 * query fragment and the density-based canvas size here. OpenXAdJson joins URI_OPENX_AD, ZONE_ID,
 * the package parameter and APP_PACKAGE into its request URL, then uses the JSON key constants and
 * getImage. OpenXAdView reads canvasWidth and canvasHeight when drawing, and AD_INTERVAL when it
 * schedules fetches. All fields are plain static values, so whichever class writes last wins.
 */
package com.brirovia.adlibs.openxadSilentCamera;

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

/**
 * 定数クラス。
 * 各クラスから参照されることを想定。
 */
public class Const {
    // JSONの項目で使用する定数
    public static final String CATEGORY_IMAGE = "image";
    public static final String CATEGORY_URL = "url";
    public static final String CATEGORY_WAIT = "wait";

    // 広告の縦幅・横幅
    public static int canvasHeight = 100;
    /**
     * The defaults equal the xhdpi branch of setDensity (density up to 2). Constructing OpenXad
     * overwrites both values.
     */
    public static int canvasWidth = 640;
    // 広告の切り替わり間隔
    public static int AD_INTERVAL = 15000;

    public static ScheduledExecutorService service = null;
    // アプリのパッケージ名を設定します
    public static String APP_PACKAGE = "";
    // 登録されたOpenXadのインスタンスを保持します
    public static OpenXad mainActivity;

    /**
     * 画素密度
     */
    protected final static int DENSITY_LDPI = 0;
    // 160dpi
    protected final static int DENSITY_MDPI = 1;
    // 240dpi
    protected final static int DENSITY_HDPI = 2;
    // 320dpi
    protected final static int DENSITY_XDPI = 3;
    // 480dpi
    protected final static int DENSITY_XXDPI = 4;

    // OPENX広告のURL
    public static final String URI_OPENX_AD = "http://adx.adserver.example/json_camera.php";

    // OPENX広告のZONE-ID
    public static final String ZONE_ID_JP = "?zone_id=1";
    /**
     * OpenXad.Start selects this zone for non-Japanese locales unless the caller asked for the
     * world ad.
     */
    public static final String ZONE_ID_WORLD = "?zone_id=11";

    /**
     * This follows ZONE_ID, so a request looks like base + "?zone_id=1&package=" + APP_PACKAGE.
     */
    public static final String URI_BUILDER_PARAM_PACKAGE = "&package=";

    /**
     * Start appends the numeric zone ID to this prefix, so zoneID 7 gives "?zone_id=7".
     */
    public static String ZONE_ID_CUSTOM = "?zone_id=";
    /**
     * Holds the Japan zone until Start replaces it. Start leaves it as it is when it returns early
     * for showWorldAd.
     */
    public static String ZONE_ID = ZONE_ID_JP;

    /**
     * Downloads the URL and decodes the body into a Bitmap. On IOException it logs the failure and
     * returns null, and OpenXAdView then skips drawing. Locking on the passed context serializes
     * downloads that share that context.
     */
    public static Bitmap getImage(String imageURL, Context c){
        InputStream is = null;
        Bitmap image = null;

        synchronized(c) {
            try {
                URL url = new URL(imageURL);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.connect();
                is = con.getInputStream();
                // InputStreamからBitmapへ変換
                image = BitmapFactory.decodeStream(is);
                is.close();
                con.disconnect();
            } catch (IOException e) {
                Log.i("JsonManager.getImage", "画像の取得に失敗");
            }

            return image;
        }
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no active network, so only a present and
        // connected network counts as available.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // ネット接続が拒否されている場合、NULLになる
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 画素密度に応じて広告の縦幅・横幅を設定する
     */
    public static void setDensity(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each bucket is the 320x50 base banner multiplied by the density factor. For example,
        // density 1.5 gives 480x75 and 3 gives 960x150. Densities above 3 get 4x (1280x200).
        if (dm.density <= 0.75) {
            // ldpi
            canvasHeight = 37;
            canvasWidth = 240;
        }
        else if (dm.density <= 1) {
            // mdpi
            canvasHeight = 50;
            canvasWidth = 320;
        }
        else if (dm.density <= 1.5) {
            // hdpi
            canvasHeight = 75;
            canvasWidth = 480;
        }
        else if (dm.density <= 2) {
            // xhdpi
            canvasHeight = 100;
            canvasWidth = 640;
        }
        else if (dm.density <= 3) {
            // xxhdpi
            canvasHeight = 150;
            canvasWidth = 960;
        }
        else {
            // xxxhdpi
            canvasHeight = 200;
            canvasWidth = 1280;
        }
    }
}
