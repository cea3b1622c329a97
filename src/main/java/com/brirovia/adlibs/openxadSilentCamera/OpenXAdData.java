/*
 * Holds the latest fetched ad as static volatile fields that every instance shares. OpenXAdJson
 * stores the image, link and wait through setData from the scheduler thread. OpenXAdView reads
 * them in onDraw and when it chooses the refresh period. The constructor writes the same static
 * fields as setData.
 */
package com.brirovia.adlibs.openxadSilentCamera;

import android.graphics.Bitmap;
import android.text.Html;

/**
 * このクラスはOpenx広告の結果を保持します。
 *
 */
public class OpenXAdData {

    /** OpenXから構築された画像情報 */
    private static volatile Bitmap mImage = null;

    /** OpenXから構築されたURL情報*/
    private static volatile String mUrl = null;

    /** OpenXから構築されたWait情報（ミリ秒）*/
    private static volatile int mWait = 0;

    public OpenXAdData(Bitmap image, String url, int wait) {
        mImage = image;
        mUrl = url;
        mWait = wait;
    }

    public static Bitmap getImage() {
        Bitmap ret = null;
        try {
            ret = mImage;
        }
        catch (NullPointerException e) {

        }

        return ret;
    }

    public static CharSequence getUrl() {
        CharSequence ret = null;
        try {
            // Html.fromHtml turns HTML-escaped link text into plain characters, for example
            // "&amp;" into "&".
            ret = Html.fromHtml(mUrl);
        }
        catch (NullPointerException e) {

        }

        return ret;
    }

    public static int getWait() {
        // 9999 is returned only when the server sent 9999. The field starts at 0, and OpenXAdView
        // maps both 0 and 9999 to AD_INTERVAL.
        int ret = 9999;
        try {
            ret = mWait;
        }
        catch (NullPointerException e) {

        }

        return ret;
    }

    public static void setData(Bitmap image, String url, int wait) {
        mImage = image;
        mUrl = url;
        mWait = wait;
    }

}
