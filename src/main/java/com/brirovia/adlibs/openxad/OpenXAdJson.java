/*
 * Fetches the current banner ad from the ad server and stores it in OpenXAdData. setJsonData
 * checks connectivity and posts to the URL built from Const's zone and package. Inside the
 * response handler, on the calling thread, it parses the JSON array, downloads the image and calls
 * setData. The return value only reports whether the exchange itself completed.
 */
package com.brirovia.adlibs.openxad;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenXAdJson {

	private static String sJsonData = null;
	// ロガー
	private static String LOG_TAG = OpenXAdJson.class.getSimpleName();

	/**
	 * JSONデータの取得
	 * 
	 * @param context
	 * @return false：ネットワーク接続なし、または通信の失敗
	 */
	public static boolean setJsonData(final Context context) {

		// Without a connection no request is made and OpenXAdData keeps the previous ad.
		if (!Const.isNetworkAvailable(context)) { // ネットワーク接続がない場合
			return false;
		} else {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(Const.URI_OPENX_AD + Const.ZONE_ID
					+ Const.URI_BUILDER_PARAM_PACKAGE + Const.APP_PACKAGE);

			try {
				// The handler's return value is ignored; all results flow through OpenXAdData.
				httpClient.execute(httpPost, new ResponseHandler<String>() {
					@Override
					public String handleResponse(HttpResponse response)
							throws ClientProtocolException, IOException {
						switch (response.getStatusLine().getStatusCode()) {
						// Any status other than 200 leaves OpenXAdData untouched, and the method
						// still returns true.
						case HttpStatus.SC_OK:
							try {
								// アウトプットストリームに返信ログと変換して落とし込む
								ByteArrayOutputStream os = new ByteArrayOutputStream();
								response.getEntity().writeTo(os);
								sJsonData = os.toString();
							} catch (Exception e) {
								e.printStackTrace();
								Log.e(LOG_TAG, "message 4", e);
								return null;
							}

							// 画像
							String image = null;
							// URL
							String url = null;
							// 表示待機時間
							int wait = 15000;

							try {
								JSONArray _jsonArr = new JSONArray(sJsonData);
								// Each element overwrites the previous values, so only the last ad
								// in the array is kept; an empty array leaves image and url null
								// and wait at 15000.
								for (int i = 0; i < _jsonArr.length(); i++) {
									JSONObject jsonObject = _jsonArr
											.getJSONObject(i);
									image = jsonObject.getString(Const.CATEGORY_IMAGE);
									url = jsonObject.getString(Const.CATEGORY_URL);
									// getInt on a missing or non-numeric wait throws
									// JSONException, which returns early without updating the ad.
									wait = jsonObject.getInt(Const.CATEGORY_WAIT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(LOG_TAG, "message 5", e);
								return null;
							}

							// The image is downloaded on this thread before the connection manager
							// shuts down; a null image URL makes getImage return null.
							OpenXAdData.setData(Const.getImage(image, context),
									url, wait);
							break;
						}
						return null;
					}
				});
			} catch (ClientProtocolException exception) {
				// Transport failures return false, so OpenXAdView skips the redraw.
				return false;
			} catch (IOException exception) {
				return false;
			} finally {
				// 接続を解除
				ClientConnectionManager ccm = httpClient.getConnectionManager();
				ccm.shutdown();
			}
			return true;
		}
	}
}
