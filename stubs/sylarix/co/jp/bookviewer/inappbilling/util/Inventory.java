package sylarix.co.jp.bookviewer.inappbilling.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in: the products the account owns, by sku.
 */
public class Inventory {

	private final Set<String> purchased;

	Inventory(Set<String> purchased) {
		this.purchased = new HashSet<String>(purchased);
	}

	/** The purchase of sku, or null when it was not bought. */
	public String getPurchase(String sku) {
		// Gives the sku itself, where the real class returns a Purchase.
		return purchased.contains(sku) ? sku : null;
	}
}
