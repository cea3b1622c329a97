/*
 * Builds an ad request URL from a base URL, the app ID and a table of optional query parameters,
 * fetches banner data over HTTP in a background task, and reports the parsed banners or a failure
 * to a listener. Most setters fill the params map and ignore null or empty values.
 * setAdTagRequestURL must run after them, because the URL is a snapshot taken when it is called.
 * loadAd starts only one APITask at a time. On the first request the task looks up the advertising
 * ID, which rebuilds the URL when an ID is found, and then sends the request.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 広告を要求する為の処理をまとめたクラス.
 */
class GNAdLoader {

	private static final String TAG = "GNAdLoader";

	/**
	 * Timeouts are in milliseconds: one second to connect and ten seconds waiting for data. Both
	 * are applied in callAPI.
	 */
	private static final int TIMEOUT_CONNECTION = 1000;
	private static final int TIMEOUT_SO = 10000;

	/**
	 * When true, BASE_URL switches to the test endpoint, and setTestSdkBaseUrl may override that
	 * endpoint.
	 */
	private boolean testMode = false;

	private String sdk_base_url_test = null;

	private String appId = null;

	// リクエストに付加するパラメータのテーブル.
	private final HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Handed to GNBanner.fromJson with every response body.
	 */
	private ArrayList<GNBanner> tags = null;
	/**
	 * Stays empty until setAdTagRequestURL runs, so parameter changes made after that call are not
	 * sent until the URL is rebuilt.
	 */
	private String adTagURL = "";

	/**
	 * Blocks overlapping requests in loadAd and is cleared in APITask.onPostExecute.
	 */
	private boolean bAdLoading = false;

	/**
	 * Last accepted coordinates, which updateGeoLocation compares against to detect a change.
	 */
	private String strLatitude = "";
	private String strLongitude = "";

	/**
	 * Set once getIdThread has run, whether or not an ID was obtained, so the lookup happens only
	 * before the first request.
	 */
	private boolean adIDUpdated = false;

	private Context context = null;

	private String strUa = null;

	private final GNAdLogger log;

	/**
	 * コンストラクタ.
	 * 
	 * @param log
	 *            ロガー
	 * @param context
	 *            コンテキスト
	 */
	protected GNAdLoader(GNAdLogger log, Context context) {
		this.log = log;
		tags = new ArrayList<GNBanner>();
		this.context = context;
	}

	/**
	 * テストモードを指定.
	 * 
	 * @param test
	 *            テストモードを使用する場合はtrue
	 */
	public final void setTestMode(boolean test) {
		testMode = test;
	}

	/**
	 * 広告を取得するベースURLを取得する.
	 * 
	 * @return ベースURL
	 */
	private final String BASE_URL() {
		// Test mode prefers a URL set through setTestSdkBaseUrl over the fixed test endpoint;
		// otherwise the production endpoint is returned.
		if (testMode) {
			if (sdk_base_url_test != null)
				return sdk_base_url_test;
			return "http://other.privonia.jp/nw/d/ms.php";
		}

		return "http://a-mobile.genieesspv.jp/yie/ld/ms";
	}

	/**
	 * SSPアプリIDを設定する.
	 * 
	 * @param appId
	 *            SSP管理コンソールにて発行されたアプリID
	 */
	protected void setAppId(final String appId) {
		this.appId = appId;
	}

	/**
	 * SSPアプリIDを取得する.
	 * 
	 * @return SSP管理コンソールにて発行されたアプリID
	 */
	protected String getAppId() {
		return this.appId;
	}

	/**
	 * 広告IDを設定する
	 * 
	 * @param key
	 *            広告ID
	 */
	protected void setTerminalKey(final String key) {
		if (key != null && key.length() > 0) {
			params.put("a_adid", key);
		}
	}

	/**
	 * 広告ID
	 * 
	 * @return 広告ID
	 */
	protected String getTerminalKey() {
		return params.get("a_adid");
	}

	/**
	 * 世代ID
	 * 
	 * @param generation
	 *            世代ID
	 */
	protected void setGeneration(int generation) {
		params.put("GenerationID", String.valueOf(generation));
	}

	/**
	 * 世代ID
	 * 
	 * @return 世代ID
	 */
	protected int getGeneration() {
		String generation = params.get("GenerationID");

		// Only setGeneration writes this key, so the stored text is always numeric; an unset value
		// reads as 0.
		return generation != null ? Integer.valueOf(generation) : 0;
	}

	/**
	 * 性別ID
	 * 
	 * @param gender
	 *            性別ID
	 */
	protected void setGender(int gender) {
		params.put("GenderID", String.valueOf(gender));
	}

	/**
	 * 性別ID
	 * 
	 * @return 性別
	 */
	protected int getGender() {
		String gender = params.get("GenderID");

		return gender != null ? Integer.valueOf(gender) : 0;
	}

	/**
	 * 設定しているロケール.
	 * 
	 * @param id
	 *            2文字のロケールID
	 */
	protected void setLocale(String id) {
		// A value that is not exactly two characters long is ignored, and any earlier locale is
		// kept.
		if (id != null && id.length() == 2) {
			params.put("LocaleID", id);
		}
	}

	/**
	 * 設定しているロケール.
	 * 
	 * @return ロケールID
	 */
	protected String getLocale() {
		return params.get("LocaleID");
	}

	/**
	 * 広告を要求する際にエンドユーザの住所情報をセットする。
	 * 
	 * @param location
	 *            住所
	 */
	protected void setLocation(String location) {
		if (location != null && location.length() > 0) {
			params.put("Location", location);
		}
	}

	/**
	 * 設定した住所情報を取得する
	 * 
	 * @return 住所
	 */
	protected String getLocation() {
		return params.get("Location");
	}

	/**
	 * 広告タグの一覧を取得する
	 * 
	 * @return 広告タグの一覧
	 */
	protected ArrayList<GNBanner> getTags() {
		return tags;
	}

	/**
	 * 広告の読み込み.
	 */
	protected void loadAd(GNAdLoadEventListener listener) {
		// A call made while a request is in flight is dropped, and its listener is never notified.
		if (!bAdLoading) {
			bAdLoading = true;
			(new APITask(listener, appId)).execute();
		}
	}

	protected String getApId() {
		return params.get("ap_id");
	}

	protected void setApId(String apid) {
		if (apid != null && apid.length() > 0) {
			params.put("ap_id", apid);
		}
	}

	protected String getApName() {
		return params.get("ap_name");
	}

	protected void setApName(String apname) {
		if (apname != null && apname.length() > 0) {
			params.put("ap_name", apname);
		}
	}

	protected void setUa(String ua) {
		if (ua != null && ua.length() > 0) {
			params.put("ua", ua);
		}
	}

	/**
	 * Kept apart from params and sent as the HTTP User-Agent header, whereas setUa sends its value
	 * as a query parameter.
	 */
	protected void setUaStr(String ua) {
		if (ua != null && ua.length() > 0) {
			strUa = ua;
		}
	}

	protected void setLan(String lan) {
		if (lan != null && lan.length() > 0) {
			params.put("lan", lan);
		}
	}

	protected void setCarrier(String carrier) {
		if (carrier != null && carrier.length() > 0) {
			params.put("carrie", carrier);
		}
	}

	protected void setModelName(String modelname) {
		if (modelname != null && modelname.length() > 0) {
			params.put("dv_model", modelname);
		}
	}

	protected void setAdId(String adid) {
		if (adid != null && adid.length() > 0) {
			params.put("i_adid", adid);
		}
	}

	/**
	 * The flag is inverted: limited tracking is sent as ad_track=0, and unlimited tracking as 1.
	 */
	protected void setAdLimitTrack(boolean limit_track) {
		if (limit_track) {
			params.put("ad_track", "0");
		} else {
			params.put("ad_track", "1");
		}
	}

	protected void setAdTagRequestURL() {
		setAdTagRequestURL(false);
	}

	protected void setAdTagRequestURL(boolean ad_blank) {
		// Example: appId "123" without ad_blank gives
		// base?ver=2.0.4&zoneid=123&app_id=123&yield=1, followed by &key=value for each params
		// entry in HashMap iteration order. Only the values are Uri-encoded; the keys and appId
		// are not.
		adTagURL = BASE_URL() + "?ver=" + "2.0.4" + "&zoneid="
				+ appId + "&app_id=" + appId + "&yield="
				+ "1"
				+ (ad_blank ? "&ad_blank=1" : "");
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				adTagURL += "&" + param.getKey() + "=" + Uri.encode(param.getValue());
			}
		}
	}

	protected boolean updateGeoLocation(String latitude, String longitude) {
		boolean setflag = false;
		if (latitude != null && longitude != null && latitude.length() > 0
				&& longitude.length() > 0) {
			// Only a changed pair is stored, and the return value tells the caller whether
			// anything changed. The URL is not rebuilt here.
			if (!latitude.equals(strLatitude)
					|| !longitude.equals(strLongitude)) {
				setflag = true;
				strLatitude = latitude;
				params.put("geo_lat", latitude);
				strLongitude = longitude;
				params.put("geo_lng", longitude);
			}
		}
		return setflag;
	}

	// AdvertisingIDの取得.
	public void getIdThread() {
		AdvertisingIdClient.Info adInfo = null;
		try {
			// Blocking call to Google Play services; callAPI invokes this method from
			// doInBackground, off the main thread.
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
		} catch (IOException e) {
			// Unrecoverable error connecting to Google Play services.
			log.w(TAG, e.toString());
		} catch (GooglePlayServicesNotAvailableException e) {
			// Google Play services is not available entirely.
			log.w(TAG, e.toString());
		} catch (IllegalStateException e) {
			log.w(TAG, e.toString());
		} catch (GooglePlayServicesRepairableException e) {
			// Encountered a recoverable error connecting to Google Play
			// services.
			log.w(TAG, e.toString());
		} catch (Exception e) {
			// Unknown exception
			log.w(TAG, e.toString());
		}
		// The URL is rebuilt only when a non-empty ID is found; otherwise it keeps whatever
		// setAdTagRequestURL last produced.
		if (adInfo != null) {
			String adid = adInfo.getId();
			boolean isLAT = adInfo.isLimitAdTrackingEnabled();
			if (adid != null && adid.length() > 0) {
				setAdId(adid);
				setAdLimitTrack(isLAT);
				setAdTagRequestURL();
			}
		}
		adIDUpdated = true;
	}

	public void setTestSdkBaseUrl(String url) {
		// The override is accepted only while test mode is already on, so setTestMode must be
		// called first.
		if (testMode) {
			if (url != null && url.length() > 0) {
				sdk_base_url_test = url;
			}
		}
	}

	/**
	 * APIを呼び出す為のAsyncTask
	 */
	class APITask extends AsyncTask<Void, Void, ArrayList<GNBanner>> {

		GNAdLoadEventListener listener;
		// App Id
		String appId;

		public APITask(GNAdLoadEventListener listener, String appId) {
			this.listener = listener;
			// Captures the app ID when the task is created, so a later setAppId does not affect
			// this task.
			this.appId = appId;
		}

		@Override
		protected ArrayList<GNBanner> doInBackground(Void... params) {
			// 広告タグ
			ArrayList<GNBanner> tags = null;
			try {
				// バナー広告情報の取得.
				tags = callAPI(appId);

			} catch (GNAPIException e) {
				// A thrown GNAPIException becomes a null result, which onPostExecute reports as
				// loadFailed, the same as the null returns from callAPI.
				log.w(TAG, "Failed loading Ad tag data.", e);
			}
			return tags;
		}

		@Override
		protected void onPostExecute(ArrayList<GNBanner> result) {
			// Runs on the main thread. Any non-null list goes to loadFinished, and null from any
			// failure path goes to loadFailed.
			if (listener != null) {
				bAdLoading = false;

				if (result != null) {
					listener.loadFinished(result);
				} else {
					listener.loadFailed();
				}
			}
		}

		/**
		 * APIを呼び出す.
		 * 
		 * @param appId
		 *            App ID
		 * @return 広告タグ
		 * @throws GNAPIException
		 */
		private ArrayList<GNBanner> callAPI(String appId)
				throws GNAPIException {
			// A missing or empty app ID fails before any network work is done.
			if (appId == null || "".equals(appId)) {
				log.w(TAG, "App Id is required.[W001].");
				return null;
			}
			// The ad ID lookup runs before the URL is read, so any ID it finds is included in
			// adTagURL.
			if (!adIDUpdated) {
				getIdThread();
			}

			log.i(TAG, "willStartLoadURL : " + adTagURL);

			final HttpGet httpget = new HttpGet(adTagURL);
			final DefaultHttpClient httpclient = new DefaultHttpClient();
			final HttpParams httpParameters = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_CONNECTION);
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SO);
			// Sets the header only when setUaStr received a non-empty value; otherwise the
			// client's default agent is used.
			if (strUa != null) {
				httpParameters.setParameter("http.useragent", strUa);
			}
			try {
				// Any exception here is logged and falls through to return null. The finally block
				// shuts down the connection manager on every path, including the successful
				// return.
				final HttpResponse response = httpclient.execute(httpget);
				final String res = EntityUtils.toString(response.getEntity());
				log.i(TAG, "didReceiveResponse : " + res);
				return GNBanner.fromJson(res, getTags());
			} catch (ClientProtocolException e) {
				log.w(TAG, "An error occured while loading banner data.[W004].");
			} catch (IOException e) {
				log.w(TAG, "An error occured while loading banner data.[W004].");
			} catch (ParseException e) {
				log.w(TAG, "Invalid banner data.[W002].");
			} catch (Exception e) {
				log.w(TAG, e.toString());
			} finally {
				httpclient.getConnectionManager().shutdown();
			}

			return null;
		}
	}

}
