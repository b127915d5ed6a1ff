package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Play services' "the user must grant access" failure, which no registry serves:
 * the intent opens the screen that asks.
 */
public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
