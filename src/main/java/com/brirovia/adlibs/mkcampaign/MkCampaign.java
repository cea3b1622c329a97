/*
 * Holds one campaign's data in static volatile fields that every instance shares and that
 * CampaignRunnable fills on a pooled executor. The constructor records the target package and,
 * while today's Tokyo date is not past the given limit, schedules one fetch. The getters read
 * whatever the fetch has stored so far, so they return defaults until it completes.
 * campaignFirstDialog shows MkCampaignDialog once per install, guarded by a shared-preferences
 * flag.
 */
package com.brirovia.adlibs.mkcampaign;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.brirovia.adlibs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MkCampaign {
	static volatile boolean isRequest = false;
	/**
	 * Stays the string "false" until a fetch succeeds; isCampaign compares it with the text
	 * "true", not a boolean.
	 */
	static volatile String isStatus = "false";
	static volatile String isError = "";
	static volatile String mTitle = "";
	static volatile String mBody = "";
	static volatile String mUrl = "";
	static volatile String mPkg = "";
	static volatile String mIcon = "";
	static volatile Bitmap mIconImage = null;

	public static final int MAX_THREAD_COUNT = 10;
	public static ScheduledExecutorService sScheduledExecutorService = Executors.newScheduledThreadPool(MAX_THREAD_COUNT);

	/**
	 * MKキャンペーンクラスのコンストラクタ
	 * 
	 * @param activity
	 *            呼び出し元
	 * @param pkg
	 *            端末設定から取得したキャンペーン対象アプリのパッケージ名
	 * @param limitDate
	 *            キャンペーン終了日
	 */
	public MkCampaign(Activity activity, String pkg, int limitDate) {
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar calendar = Calendar.getInstance(tz, Locale.JAPAN);
		calendar.setTimeZone(tz);
		format.setTimeZone(tz);

		// Reading yyyyMMdd as an integer keeps calendar order, so a later day is always a larger
		// number and can be compared with limitDate directly.
		int nowDate = Integer.valueOf(format.format(calendar.getTime())); // 現在日時

		// mPkg is written before scheduling so the runnable sees the package when it builds its
		// request URL.
		mPkg = pkg;

		// The comparison is inclusive, so the fetch is still scheduled on the limit day itself;
		// after it no fetch runs and isStatus stays "false".
		if (nowDate <= limitDate) { // 相互キャンペーン期間中か否か?
			try {
				sScheduledExecutorService.schedule(new CampaignRunnable(), 0, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				// If scheduling throws, for example after stopScheduledExecutor has shut the pool
				// down, a new pool replaces the shared one and the fetch is scheduled again.
				sScheduledExecutorService = Executors.newScheduledThreadPool(MAX_THREAD_COUNT);
				sScheduledExecutorService.schedule(new CampaignRunnable(), 0, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * キャンペーン対象の可否
	 * 
	 * @return true キャンペーン対象あり, false キャンペーン対象なし
	 */
	public boolean isCampaign() {
		// The device default locale must equal Locale.JAPAN and the server status must read
		// "true"; with any other locale isCampaign returns false.
		if (Locale.JAPAN.equals(Locale.getDefault()) == true && "true".equals(isStatus)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * キャンペーンタイトル取得
	 * 
	 * @return キャンペーンタイトル
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * キャンペーン内容取得
	 * 
	 * @return キャンペーン内容
	 */
	public String getBody() {
		return mBody;
	}

	/**
	 * キャンペーン対象アプリURL取得
	 * 
	 * @return キャンペーン対象アプリURL
	 */
	public String getUrl() {
		return mUrl;
	}

	/**
	 * キャンペーンアイコン URL取得
	 * 
	 * @return キャンペーンアイコン URL
	 */
	public String getIconUrl() {
		return mIcon;
	}

	/**
	 * キャンペーンアイコン用 画像取得
	 * 
	 * @return キャンペーンアイコン用 画像
	 */
	@SuppressLint("NewApi")
	public Drawable getIconImage(Context context) {
		Resources r = context.getResources();

		// With no downloaded icon, the bundled drawable's bitmap is cached in mIconImage; a later
		// successful download replaces it.
		if (mIconImage == null) {
			Drawable d = r.getDrawable(R.drawable.mk_icon);
			mIconImage = ((BitmapDrawable) d).getBitmap();
		}
		// 指定されたBitmapからBitmapDrawableオブジェクトを生成
		BitmapDrawable db = new BitmapDrawable(r, mIconImage);

		return db;
	}

	public String getIsError() {
		return isError;
	}

	public static void stopScheduledExecutor() {
		// shutdownNow interrupts a running fetch; the constructor's catch block rebuilds the pool
		// the next time a fetch is scheduled.
		sScheduledExecutorService.shutdownNow();
	}

	/**
	 * MkAdLibsイベントハンドラ
	 */
	public void Destory() {
	}

	/**
	 * 初回アプリ起動時にキャンペーンダイアログを表示する
	 * 
	 * @param activity
	 *            呼び出し元
	 * @param mk
	 *            キャンペーン情報
	 * @param appName
	 *            アプリ名
	 */
	public void campaignFirstDialog(Activity activity, MkCampaign mk, String appName) {

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

		if (!sp.getBoolean("Mk_campaign_dialog", false)) { // 表示済みフラグの取得
			MkCampaignDialog.show(activity, mk, appName);
			// The flag is set right after the show call, whatever data the dialog had, so later
			// launches never show it again.
			sp.edit().putBoolean("Mk_campaign_dialog", true).commit(); // 表示済みフラグの設定
		}
	}
}
