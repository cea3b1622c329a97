/*
 * Prefixes each message with a sub-tag and writes it under one tag when the configured minimum
 * priority allows it.
 */
package jp.co.privonia.gnadsdk.common;

import android.util.Log;

/**
 * ログ出力. 指定された優先度以上のログだけを android.util.Log へ書き出す.
 */
public class GNAdLogger {

	private final String tag;

	private final int priority;

	/**
	 * コンストラクタ.
	 * 
	 * @param tag
	 *            ログのタグ
	 * @param priority
	 *            出力する最低の優先度(Log.INFO, Log.WARN, 出力しない場合はInteger.MAX_VALUE)
	 */
	public GNAdLogger(String tag, int priority) {
		this.tag = tag;
		this.priority = priority;
	}

	public void i(String subTag, String msg) {
		// Uses android.util.Log's ordering, where INFO is below WARN: a logger built with Log.WARN
		// drops i calls but writes w calls.
		if (priority <= Log.INFO) {
			Log.i(tag, subTag + ": " + msg);
		}
	}

	public void w(String subTag, String msg) {
		w(subTag, msg, null);
	}

	public void w(String subTag, String msg, Throwable tr) {
		if (priority <= Log.WARN) {
			Log.w(tag, subTag + ": " + msg, tr);
		}
	}
}
