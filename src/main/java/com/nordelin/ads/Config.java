/*
 * Assembles ad-server request URLs from device, network and app facts. The constructor keeps the
 * application context and, through init, caches a ConnectivityManager and reads carrier codes. The
 * caller supplies the environment, publication id and advertising-id info through setters.
 * buildAdRequestURL picks a base endpoint by environment and appends parameters that private
 * helpers compute on each call. buildVastAdTagUrl fills macros in a supplied VAST tag instead, and
 * both builders read mAdvertisingIdInfo, so it must be set first.
 */
package com.nordelin.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.nordelin.common.Log;
import com.nordelin.common.util.DeviceUtils;
import com.nordelin.common.util.Dips;
import com.nordelin.common.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Locale;

public class Config {
	/**
	 * Android's numeric type for an Ethernet connection, matched in
	 * NetworkType.fromAndroidNetworkType to yield ETHERNET.
	 */
	private static final int TYPE_ETHERNET = 9;
	private static final String SHA_PREFIX = "sha:";
	private static final String IFA_PREFIX = "ifa:";
	private static final int UNKNOWN_NETWORK = -1;
	private static final String DEVICE_ORIENTATION_UNKNOWN = "u", DEVICE_ORIENTATION_PORTRAIT = "p", DEVICE_ORIENTATION_LANDSCAPE = "l", DEVICE_ORIENTATION_SQUARE = "s";

	private Context mContext;

	private ConnectivityManager mConnectivityManager;

	/**
	 * Selects the base endpoint in buildAdRequestURL; any value other than DEVELOPMENT or TEST
	 * gets the production endpoint.
	 */
	private Env mEnv;
	private String mPubId;
	private AdvertisingIdInfo mAdvertisingIdInfo;
	private String mcc;
	private String mnc;
	private String networkOperatorName;
	private String networkCountryIso;

	public Config(Context applicationContext, Env env) {
		// Keeps the application context rather than the one passed in, so this object holds no
		// reference to a shorter-lived component.
		mContext = applicationContext.getApplicationContext();
		mEnv = env;
		init();
	}

	public Env getEnv() {
		return mEnv;
	}

	public void setEnv(Env env) {
		this.mEnv = env;
	}

	public String getPubId() {
		return mPubId;
	}

	public void setPubId(String pubId) {
		this.mPubId = pubId;
	}

	public AdvertisingIdInfo getAdvertisingIdInfo() {
		return mAdvertisingIdInfo;
	}

	public void setAdvertisingIdInfo(AdvertisingIdInfo advertisingIdInfo) {
		this.mAdvertisingIdInfo = advertisingIdInfo;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public void setNetworkOperatorName(String networkOperatorName) {
		this.networkOperatorName = networkOperatorName;
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	public void setNetworkCountryIso(String networkCountryIso) {
		this.networkCountryIso = networkCountryIso;
	}

	/**
	 * Parameters appear in a fixed order, and most values come from helpers evaluated at call
	 * time, so two calls differ at least in cb. dnt is "1" when the advertising id info reports
	 * limit-ad-tracking, else "0".
	 */
	public URL buildAdRequestURL() throws MalformedURLException {
		String baseUrl = null;
		if (mEnv == Env.DEVELOPMENT) {
			baseUrl = "https://dev.adserver.example/endpoints2/vast.xml.php";
		} else if (mEnv == Env.TEST) {
			baseUrl = "https://test.adserver.example/test/dev/vast/testing-vast-wrapper.xml.php";
		} else {
			baseUrl = "https://api.adserver.example/v2/vast.xml.php";
		}

		StringBuffer adUrl = new StringBuffer();
		adUrl.append(baseUrl)
			// 必須項目s
			.append("?s=").append(mPubId)
			// 必須項目ty
			.append("&ty=").append(mAdvertisingIdInfo.getAdvertisingId())
			// Do not track
			.append("&dnt=").append(mAdvertisingIdInfo.isLAT() ? "1" : "0")
			// 端末種別
			.append("&dt=").append("Android")
			// OSバージョン
			.append("&dv=").append(Build.VERSION.RELEASE);
				// Model, carrier, app name and package are URL-encoded. UTF-8 is always available
				// on Java, and since each key is appended before encoding runs, a failed encode
				// would leave the key with an empty value.
				try {
					// モデル
					adUrl.append("&mdl=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Log.e(ErrorCode.UNSPECIFIED,e);
				}
				adUrl
					// SDKバージョン
					.append("&sv=").append("3.05")
					// キャッシュバスティング
					.append("&cb=").append(System.currentTimeMillis());
						try {
							// キャリア
							adUrl.append("&cr=").append(URLEncoder.encode(networkOperatorName, "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							Log.e(ErrorCode.UNSPECIFIED,e);
						}
						// nt is the NetworkType id as text, such as "2" for Wi-Fi; dnst is the
						// float density, such as "2.0"; dl is Locale.toString, such as "ja_JP".
						adUrl
							// MCC
							.append("&mcc=").append(mcc)
							// MNC
							.append("&mnc=").append(mnc)
							// 国ISOコード
							.append("&sci=").append(networkCountryIso)
							// 画面の向き
							.append("&oren=").append(getOrientationString())
							// ネットワークタイプ
							.append("&nt=").append(getActiveNetworkType())
							// ピクセル密度
							.append("&dnst=").append(getDensity())
							// スクリーンの幅(ピクセル)
							.append("&dsw=").append(getDeviceDimensions().x)
							// スクリーンの高さ(ピクセル)
							.append("&dsh=").append(getDeviceDimensions().y)
							// 言語
							.append("&dl=").append(getDeviceLocale())
							// スクリーンの幅(dip)
							.append("&dipw=").append(getDeviceScreenWidthDip())
							// スクリーンの高さ(dip)
							.append("&diph=").append(getDeviceScreenHeightDip());
		try {
			adUrl.append("&appname=").append(URLEncoder.encode(getApplicationName(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(ErrorCode.UNSPECIFIED,e);
		}
				try {
					adUrl.append("&appid=").append(URLEncoder.encode(mContext.getPackageName(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Log.e(ErrorCode.UNSPECIFIED,e);
				}

		return new URL(adUrl.toString());
	}

	/**
	 * Accepts both the [name] and ${name} macro forms, and String.replace swaps every occurrence.
	 * Each replace computes its value anew, so [RANDOM] and ${RANDOM} or the two cache-busting
	 * forms can get different values in one URL. Only the app name is URI-encoded.
	 */
	public URL buildVastAdTagUrl(URL vastAdTagUrl) throws MalformedURLException {
		String url = vastAdTagUrl.toString();
		url = url.replace("[user_id]", "" + mAdvertisingIdInfo.getAdvertisingId());
		url = url.replace("[app_name]", "" + Uri.encode(getApplicationName()));
		url = url.replace("[app_id]", "" + mContext.getPackageName());
		url = url.replace("[CACHEBUSTING]", "" + System.currentTimeMillis());
		url = url.replace("[RANDOM]", "" + getRandomString());
		url = url.replace("${user_id}", "" + mAdvertisingIdInfo.getAdvertisingId());
		url = url.replace("${app_name}", "" + Uri.encode(getApplicationName()));
		url = url.replace("${app_id}", "" + mContext.getPackageName());
		url = url.replace("${CACHEBUSTING}", "" + System.currentTimeMillis());
		url = url.replace("${RANDOM}", "" + getRandomString());
		return new URL(url);
	}

	/*
	 * Private Methods
	 */

	private void init() {
		mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

		// The operator code is MCC then MNC: "44010" gives mcc "440" and mnc "10". The MNC can
		// have two or three digits, so the rest of the string is taken.
		String opCode = tel.getNetworkOperator();
		if (opCode != null
				&& !opCode.equals("")) {
			mcc = opCode.substring(0, 3);
			mnc = opCode.substring(3);
		} else {
			// With no operator code both values become "999"; the operator name and country ISO
			// below fall back to "Simulator" and "999" the same way.
			mcc = "999";
			mnc = "999";
		}

		String opName = tel.getNetworkOperatorName();
		if (opName != null
				&& !opName.equals("")) {
			networkOperatorName = opName;
		} else {
			networkOperatorName = "Simulator";
		}

		String iso = tel.getNetworkCountryIso();
		if (iso != null
				&& !iso.equals("")) {
			networkCountryIso = iso;
		} else {
			networkCountryIso = "999";
		}
	}

	/**
	 * Network categories sent as the nt parameter. toString yields the numeric id, so string
	 * concatenation sends "3" for MOBILE.
	 */
	public enum NetworkType {
		UNKNOWN(0), ETHERNET(1), WIFI(2), MOBILE(3);

		private final int mId;

		private NetworkType(int val) {
			mId = val;
		}

		@Override
		public String toString() {
			return Integer.toString(mId);
		}

		/**
		 * All mobile subtypes (MMS, SUPL, DUN, HIPRI) collapse to MOBILE. Any other type,
		 * including the -1 sentinel, becomes UNKNOWN.
		 */
		private static NetworkType fromAndroidNetworkType(int networkType) {
			NetworkType thisNetworkType;

			switch (networkType) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_MOBILE_MMS:
			case ConnectivityManager.TYPE_MOBILE_SUPL:
			case ConnectivityManager.TYPE_MOBILE_DUN:
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				thisNetworkType = MOBILE;
				break;
			case ConnectivityManager.TYPE_WIFI:
				thisNetworkType = WIFI;
				break;
			case TYPE_ETHERNET:
				thisNetworkType = ETHERNET;
				break;
			default:
				thisNetworkType = UNKNOWN;
				break;
			}
			return thisNetworkType;
		}

		public int getId() {
			return mId;
	    }
	}


	/**
	 * Reads the app's display label through PackageManager, or returns null after logging if the
	 * package lookup fails.
	 */
	private String getApplicationName() {
		PackageManager packageManager = mContext.getPackageManager();
		String applicationName = null;

		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			applicationName = String.valueOf(packageManager.getApplicationLabel(packageInfo.applicationInfo));
		} catch (NameNotFoundException e) {
			Log.e(ErrorCode.UNSPECIFIED,e);
		}

		return applicationName;
	}

	/**
	 * Any orientation constant other than the three checked, such as undefined, stays "u".
	 */
	private String getOrientationString() {
		int orientationInt = mContext.getResources().getConfiguration().orientation;

		String orientation = DEVICE_ORIENTATION_UNKNOWN;
		if (orientationInt == Configuration.ORIENTATION_PORTRAIT) {
			orientation = DEVICE_ORIENTATION_PORTRAIT;
		} else if (orientationInt == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = DEVICE_ORIENTATION_LANDSCAPE;
		} else if (orientationInt == Configuration.ORIENTATION_SQUARE) {
			orientation = DEVICE_ORIENTATION_SQUARE;
		}

		return orientation;
	}

	/**
	 * Without ACCESS_NETWORK_STATE, or with no active network, the result is UNKNOWN.
	 */
	private NetworkType getActiveNetworkType() {
		int androidNetworkType = UNKNOWN_NETWORK;

		if (mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED){
			NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
			if (activeNetwork != null) {
				androidNetworkType = activeNetwork.getType();
			} else {
				androidNetworkType = UNKNOWN_NETWORK;
			}
		}

		return NetworkType.fromAndroidNetworkType(androidNetworkType);
	}

	private float getDensity() {
		return mContext.getResources().getDisplayMetrics().density;
	}

	private Locale getDeviceLocale() {
		return mContext.getResources().getConfiguration().locale;
	}

	private int getDeviceScreenWidthDip() {
		return Dips.screenWidthAsIntDips(mContext);
	}

	private int getDeviceScreenHeightDip() {
		return Dips.screenHeightAsIntDips(mContext);
	}

	/**
	 * Gives a 0 by 0 point when mContext is null; buildAdRequestURL calls this once for width and
	 * once for height.
	 */
	private Point getDeviceDimensions() {
		if (Preconditions.NoThrow.checkNotNull(mContext)) {
			return DeviceUtils.getDeviceDimensions(mContext);
		} else {
			return new Point(0, 0);
		}
	}

	/**
	 * 130 random bits in base 32 give at most 26 characters, since each digit holds 5 bits.
	 */
	private String getRandomString() {
		SecureRandom random = new SecureRandom();
		return new BigInteger(130, random).toString(32);
	}
}
