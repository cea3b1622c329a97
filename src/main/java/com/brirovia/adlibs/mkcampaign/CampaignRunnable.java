/*
 * Fetches campaign details for the package in MkCampaign.mPkg from a campaign server on a worker
 * thread, and stores them in MkCampaign's static fields for the UI side to read later. setJsonData
 * posts an empty form to the server and hands the exchange to getJsonData. It then parses the JSON
 * reply, sets isRequest and downloads the icon bitmap. getJsonData shuts down the client's
 * connection manager when it finishes, so each call needs a fresh client.
 */
package com.brirovia.adlibs.mkcampaign;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignRunnable implements Runnable {
	@Override
	public void run() {
		// A RuntimeException from getJsonData ends run; under a scheduled executor it is held in
		// the returned future and no handler here sees it.
		setJsonData();
	}

	public static void setJsonData() {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String URI_OPEN_MKCAMPAIGN = "http://campaign-server.example/campaign/?app=";
		HttpPost httpPost = new HttpPost(URI_OPEN_MKCAMPAIGN + MkCampaign.mPkg);
		ArrayList<NameValuePair> requestData = new ArrayList<NameValuePair>();
		try {
			// The form list is empty, so the request body carries no fields and the package
			// travels only in the query string. An encoding failure is printed and the post is
			// still sent.
			httpPost.setEntity(new UrlEncodedFormEntity(requestData, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sJsonData = getJsonData(httpClient, httpPost);
		if (sJsonData == null) { // ステータス200以外、または応答本文の読み込みに失敗
			MkCampaign.isRequest = false;
			return;
		}
		try {
			// JSONデータ処理
			JSONObject rootObject = new JSONObject(sJsonData);

			// getString throws JSONException on a missing key, so fields parsed before the missing
			// one keep their new values while isRequest is set false below.
			MkCampaign.isStatus = rootObject.getString("status");
			MkCampaign.isError = rootObject.getString("isNoErr");
			MkCampaign.mTitle = rootObject.getString("title");
			MkCampaign.mBody = rootObject.getString("body");
			MkCampaign.mUrl = rootObject.getString("url");
			MkCampaign.mIcon = rootObject.getString("iconUrl");
			// isRequest turns true once the text fields are parsed, before the icon download and
			// whatever its outcome.
			MkCampaign.isRequest = true;

			try {
				// A malformed icon URL raises MalformedURLException, an IOException, so it reaches
				// the same log-only handler and mIconImage keeps its previous value.
				URL url = new URL(MkCampaign.mIcon);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				MkCampaign.mIconImage = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();
			} catch (IOException e) {
				Log.i("CampaignRunnable.getImage", "画像の取得に失敗");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			MkCampaign.isRequest = false;
		}
	}

	/**
	 * JSONデータの取得
	 * 
	 * @param httpClient
	 * @param httpPost
	 * @return 応答本文（ステータス200以外の場合はnull）
	 */
	public static String getJsonData(DefaultHttpClient httpClient,
			HttpPost httpPost) {
		String ret = "";

		try {
			ret = httpClient.execute(httpPost, new ResponseHandler<String>() {
				@Override
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {
					String responseText = null;
					// Only status 200 reads the body; every other code leaves responseText null,
					// which setJsonData treats as a failed request.
					switch (response.getStatusLine().getStatusCode()) {
					case HttpStatus.SC_OK:
						try {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							response.getEntity().writeTo(os);
							// toString decodes the collected bytes with the platform default
							// charset.
							responseText = os.toString();
						} catch (Exception e) {
						}
						break;
					}
					return responseText;
				}
			});
		} catch (ClientProtocolException exception) {
			// Transport and protocol errors escape as unchecked exceptions, so setJsonData does
			// not reset isRequest for them.
			throw new RuntimeException(exception);
		} catch (IOException exception) {
			throw new RuntimeException(exception);
		} finally {
			// 接続を解除
			ClientConnectionManager ccm = httpClient.getConnectionManager();
			// Runs after success or failure alike, and the client cannot be reused afterwards.
			ccm.shutdown();
		}
		return ret;
	}
}
