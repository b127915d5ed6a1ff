package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library, which no registry serves: the push service is not
 * rebuilt. It keeps its state in the app's preferences, with only the members the app calls.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_ON_SERVER = "onServer";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The registration id, or "" before register. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	/** Registers the device at once: the id is made here, as no push service answers. */
	public static void register(Context context, String... senderIds) {
		// Stores an id at once and ignores senderIds; the real GCM library registers in the
		// background and delivers the id later.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(PROPERTY_REG_ID, "device-" + java.util.UUID.randomUUID()).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}
}
