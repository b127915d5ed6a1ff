package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library, which no registry serves: the push service is not
 * rebuilt. It keeps its state in the app's preferences, with only the members the app calls.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}
}
