/*
 * Entry point of the ad library. The constructor registers the instance and sizes the ad from the
 * screen. Start sets the run flag, the interval and the ad set in Const. Destory cancels the
 * shared timer and restores the defaults.
 */
package com.brirovia.adlibs.inappad;

import android.app.Activity;

import java.util.Locale;

/*
 * 広告ライブラリ
 */
public class InAppAd {

	/**
	 * 広告のサイズを自動算出する
	 * @param activity
	 */
	public InAppAd(Activity activity) {
		Const.mainActivity = this;
		Const.setDensity(activity);
	}
	
	public void Start(String app_package, boolean run, int interval) {
		Const.AD_RUN = run;
		Const.AD_INTERVAL = interval;
		Const.APP_PACKAGE = app_package;
		//アプリの言語設定確認
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			Const.APP_LANGUAGE = Locale.JAPAN;
		} else {
			Const.APP_LANGUAGE = Locale.US;
		}
		
	}
	
	public void Destory() {
		if(Const.timer != null) {
			Const.timer.cancel();
			Const.timer = null;
		}
		// APP_LANGUAGE and mainActivity are left unchanged.
		Const.AD_RUN = false;
		Const.AD_INTERVAL = 9000;
		Const.APP_PACKAGE = "";
	}
}
