package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services, which no registry serves: this host has them exactly when
 * the host (a test, the start) has put a Google account on the device; otherwise it reports them
 * missing, and its error dialog says so.
 */
public final class GooglePlayServicesUtil {

	private static final int SUCCESS = 0;
	private static final int SERVICE_MISSING = 1;
	private static final int SERVICE_DISABLED = 3;

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return AccountManager.get(context).getAccountsByType("com.google").length > 0 ? SUCCESS : SERVICE_MISSING;
	}

	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode >= SERVICE_MISSING && errorCode <= SERVICE_DISABLED;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		// The requestCode is ignored and the dialog offers only OK, not the install or enable
		// action that Play services give.
		return new AlertDialog.Builder(activity)
				.setMessage("Google Play services are not available (code " + errorCode + ").")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
