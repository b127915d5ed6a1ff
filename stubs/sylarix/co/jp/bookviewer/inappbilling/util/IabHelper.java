package sylarix.co.jp.bookviewer.inappbilling.util;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the in-app billing helper: the store's billing service can't be had here. Setup
 * succeeds, nothing is ever bought through it, and the inventory holds only the purchases a
 * test puts in PURCHASED itself.
 */
public class IabHelper {

	/** The store's record of what this account bought; empty unless a test adds to it. */
	public static final Set<String> PURCHASED = new HashSet<String>();

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, String sku);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(PURCHASED));
	}

	/** The purchase is never paid here: it ends as cancelled by the user. */
	public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), sku);
	}

	public void dispose() {
	}
}
