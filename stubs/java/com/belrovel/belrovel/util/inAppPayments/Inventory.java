// Stand-in for the in-app billing helper (Play billing is not served here): only the members PurchaseHandler calls; it answers unpaid.
package com.belrovel.belrovel.util.inAppPayments;

import java.util.HashMap;
import java.util.Map;

/** The purchases a user owns, by SKU: those IabHelper's purchase flows have paid, none unless a test paid one. */
public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = new HashMap<>(purchases);
	}

	/** Returns null when the SKU is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
