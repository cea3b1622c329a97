// Stand-in for Google Play services (a service that can't be had here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int errorCode, String message) {
		super(message + ": " + errorCode);
	}
}
