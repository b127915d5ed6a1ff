/*
 * Unlike the real helper, which binds to the store's billing service and can fail setup, this stub
 * ignores its context and key and always succeeds.
 */
package sylarix.co.jp.bookviewer.inappbilling.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

	/** The answers come later on the UI thread, as the billing service's do. */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(PURCHASED);
		handler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
			}
		});
	}

	/** The purchase is never paid here: it ends as cancelled by the user. */
	public void launchPurchaseFlow(final String sku, final OnIabPurchaseFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), sku);
			}
		});
	}

	/**
	 * The real helper unbinds from the billing service here; this does nothing.
	 */
	public void dispose() {
	}
}
