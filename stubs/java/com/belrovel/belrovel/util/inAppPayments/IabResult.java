// Stand-in for the in-app billing helper (Play billing is not served here): only the members PurchaseHandler calls; it answers unpaid.
package com.belrovel.belrovel.util.inAppPayments;

/** A billing response code (0 = OK, 3 = billing unavailable) with a message. */
public class IabResult {
	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isFailure() {
		return response != 0;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
