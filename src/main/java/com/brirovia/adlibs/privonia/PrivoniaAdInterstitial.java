/*
 * Wraps a GNInterstitial for one activity and zone, with chainable setters. Listeners set through
 * setListener and setDialogListener reach the SDK only when init() runs, so call them first;
 * show() then starts a load. With the default listener the ad is shown as soon as its setting
 * arrives, and a failure shows a toast.
 */
package com.brirovia.adlibs.privonia;

import android.app.Activity;
import android.widget.Toast;

import jp.co.privonia.gnadsdk.interstitial.GNInterstitial;

public class PrivoniaAdInterstitial {
	private GNInterstitial mInterstitial;
	private Activity mActivity;
	
	//仅Geniee广告回调
	private GNInterstitial.GNInterstitialListener mListener = new GNInterstitial.GNInterstitialListener() {
	    @Override
	    public void onReceiveSetting() {
	        // Displays on the activity passed to the constructor.
	        mInterstitial.show(mActivity);
	    }

	    @Override
	    public void onFailedToReceiveSetting() {
	        Toast.makeText(mActivity, "onFailedToReceiveSetting", Toast.LENGTH_SHORT).show();
	    }
	};
	
	/**
	 * The default dialog listener ignores close and button events.
	 */
	private GNInterstitial.GNInterstitialDialogListener mDialogListener = new GNInterstitial.GNInterstitialDialogListener() {
	    @Override
	    public void onClose() {
	    }

	    @Override
	    public void onButtonClick(int buttonIndex) {
	    }
	};
	
	public PrivoniaAdInterstitial(Activity a, int zoneId) {
		mActivity = a;
		mInterstitial = new GNInterstitial(mActivity, zoneId);
	}
	
	public PrivoniaAdInterstitial setListener(GNInterstitial.GNInterstitialListener l) {
		mListener = l;
		return this;
	}
	
	public PrivoniaAdInterstitial setLogLevel(int logLevel) {
		mInterstitial.setLogPriority(logLevel); // 运行时log打印级别
		return this;
	}
	
	public PrivoniaAdInterstitial setDialogListener(GNInterstitial.GNInterstitialDialogListener l) {
		mDialogListener = l;
		return this;		
	}
	
	public PrivoniaAdInterstitial init() {
		mInterstitial.setListener(mListener);
		mInterstitial.setDialoglistener(mDialogListener);
		return this;
	}
	
	public void show() {
		mInterstitial.load(mActivity);
	}
}
