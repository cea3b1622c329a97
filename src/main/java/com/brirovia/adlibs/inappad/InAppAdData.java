/*
 * Keeps the single current ad image and link in static fields. Each InAppAdView timer tick writes
 * them, and drawing and touching read them; even the constructor overwrites this shared pair.
 */
package com.brirovia.adlibs.inappad;

import android.graphics.Bitmap;
import android.text.Html;

public class InAppAdData {

	private static Bitmap mImage;
	private static String mUrl;
	
	public InAppAdData(Bitmap image, String url) {
		mImage = image;
		mUrl = url;
	}
	
	public static Bitmap getImage() {
		return mImage;
	}
	
	public static CharSequence getUrl() {
		return Html.fromHtml(mUrl);
	}
	
	public static void setData(Bitmap image, String url) {
		mImage = image;
		mUrl = url;
	}
}
