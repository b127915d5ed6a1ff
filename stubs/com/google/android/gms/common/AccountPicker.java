package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Play services' account picker, which no registry serves: the intent names the
 * picker and carries the asked-for account types and the current account; the host answers it
 * with the chosen account's name (AccountManager.KEY_ACCOUNT_NAME).
 */
public final class AccountPicker {

	private AccountPicker() {
	}

	public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
			String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptionsBundle) {
		// Only the account types and the selected account go into the intent; the other arguments
		// are ignored, whereas the Play services picker honours them.
		return new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT")
				.putExtra("allowableAccountTypes", allowableAccountTypes)
				.putExtra("selectedAccount", selectedAccount);
	}
}
