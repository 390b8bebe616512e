// Stand-in for the in-app billing helper (Play billing is not served here): only the members PurchaseHandler calls; it answers unpaid.
package com.belrovel.belrovel.util.inAppPayments;

/** One bought item; IabHelper makes one only after a test has called answerPaidForTests(true). */
public class Purchase {
	private final String sku;
	private final String orderId;
	private final String developerPayload;

	public Purchase(String sku, String orderId, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: sku " + sku + ", order " + orderId;
	}
}
