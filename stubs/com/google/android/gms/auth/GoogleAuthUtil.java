package com.google.android.gms.auth;

import android.content.Context;

/**
 * Stand-in for Play services' sign-in, which no registry serves: the access token for an account
 * and scope is made from the two.
 */
public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("no account chosen");
		}
		// Builds the token from its arguments, where Play services fetch a real one.
		return "standin." + accountName + "." + scope;
	}
}
