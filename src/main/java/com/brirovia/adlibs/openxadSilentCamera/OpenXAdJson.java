/*
 * Fetches the ad description from the server and stores it into OpenXAdData. setJsonData builds
 * its URL from Const.ZONE_ID and Const.APP_PACKAGE, so OpenXad.Start must run first. It posts the
 * request and, on HTTP 200, parses the body as a JSON array, downloads the image via
 * Const.getImage and calls OpenXAdData.setData. Everything runs synchronously on the calling
 * thread, which is OpenXAdView's scheduler thread.
 */
package com.brirovia.adlibs.openxadSilentCamera;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * JSONの取得・解析を行う。取得後、OpenXAdDataへ格納します。
 */
public class OpenXAdJson {
    /**
     * Raw body of the last 200 response. It is static and is overwritten by each call.
     */
    private static String sJsonData = null;
    // ログ用の便利タグ
    private static String LOG_TAG = OpenXAdJson.class.getSimpleName();

    /**
     * JSONの取得・解析。
     * @param context
     * @return 取得、解析の成否結果
     */
    public static boolean setJsonData(final Context context) {
        // Without a network it returns false before any request, so the view does not redraw.
        if (!Const.isNetworkAvailable(context)) {
            return false;
        }
        else {
            // URL文字列構築
            String url = Const.URI_OPENX_AD + Const.ZONE_ID + Const.URI_BUILDER_PARAM_PACKAGE
                    + Const.APP_PACKAGE;

            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            try {
                // The handler's return value is ignored. execute waits for the handler, so setData
                // has run before setJsonData returns.
                httpClient.execute(httpPost, new ResponseHandler<String>() {
                    public String handleResponse(HttpResponse pResponse)
                            throws ClientProtocolException, IOException {
                        // Any status other than 200 falls to default and stores nothing, yet
                        // setJsonData still returns true.
                        switch (pResponse.getStatusLine().getStatusCode()) {
                            case HttpStatus.SC_OK:
                                // レスポンスデータ取得
                                try {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    pResponse.getEntity().writeTo(baos);
                                    // toString decodes the bytes with the platform default
                                    // charset.
                                    sJsonData = baos.toString();
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e(LOG_TAG, "message 4", e);
                                    return null;
                                }

                                // jsonアイテム宣言
                                String image = null;
                                String adUrl = null;
                                // If the array is empty, the loop never runs, so image and adUrl
                                // stay null and wait stays 15000; these values still go to
                                // getImage and setData.
                                int wait = 15000;

                                // JSONパース
                                try {
                                    JSONArray jsonarray = new JSONArray(sJsonData);

                                    // Each element overwrites the previous values, so only the
                                    // last element survives. With two ads, the second one is
                                    // stored.
                                    for (int i = 0; i<jsonarray.length(); i++) {
                                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                                        // A missing key or a non-numeric wait throws
                                        // JSONException. The catch below returns without storing
                                        // anything.
                                        image = jsonobject.getString(Const.CATEGORY_IMAGE);
                                        adUrl = jsonobject.getString(Const.CATEGORY_URL);
                                        wait = jsonobject.getInt(Const.CATEGORY_WAIT);

                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(LOG_TAG, "message 5", e);
                                    return null;
                                }

                                // 画像データ取得
                                Bitmap bitmap = Const.getImage(image, context);

                                // 取得結果セット
                                OpenXAdData.setData(bitmap, adUrl, wait);
                                break;
                            default:
                                break;

                        }
                        return null;
                    }
                });
            }
            catch (ClientProtocolException e) {
                // Protocol and I/O failures return false, so the task skips the redraw.
                return false;
            }
            catch (IOException e) {
                return false;
            }
            finally {
                // A new DefaultHttpClient is built per call, so the finally block shuts down its
                // connection manager on every path.
                ClientConnectionManager ccm = httpClient.getConnectionManager();
                ccm.shutdown();
            }
            // true means no transport exception occurred, even when the status was not 200 or the
            // JSON failed to parse.
            return true;
        }
    }
}
