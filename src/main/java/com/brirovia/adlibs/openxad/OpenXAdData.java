/*
 * Holds the current banner image, link and wait time in static fields, so every instance and every
 * caller share one ad. OpenXAdJson writes them through setData, and OpenXAdView reads them in its
 * drawing and scheduling code.
 */
package com.brirovia.adlibs.openxad;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;

public class OpenXAdData {

	// 広告の画像イメージ
	private static volatile Bitmap mImage;
	// 広告のURL
	private static volatile String mUrl;
	// 次の広告表示までウェイト
	private static volatile int mWait;

	public OpenXAdData(Bitmap img, String url, int wait) {
		mImage = img;
		mUrl = url;
		mWait = wait;
	}

	/**
	 * 広告画像を取得する.
	 */
	public static Bitmap getImage() {
		Bitmap b = null;
		try {
			b = mImage;
		} catch (NullPointerException e) {

		}
		return b;
	}

	/**
	 * 広告URLを取得する.
	 */
	public static CharSequence getUrl() {
		Spanned b = null;
		try {
			b = Html.fromHtml(mUrl);
		} catch (NullPointerException e) {

		}
		return b;
	}

	/**
	 * 次の広告表示までのウェイトを取得する.
	 */
	public static int getWait() {
		int i = 9999;
		try {
			i = mWait;
		} catch (NullPointerException e) {

		}
		return i;
	}

	/**
	 * 広告データを設定する.
	 */
	public static void setData(Bitmap image, String url, int wait) {
		// The fields are written one by one, so a reader on another thread may briefly see a new
		// image with the old link.
		mImage = image;
		mUrl = url;
		mWait = wait;
	}

}
