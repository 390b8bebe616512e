// Stand-in for the in-app billing helper (Play billing is not served here): only the members PurchaseHandler calls; it answers unpaid.
package com.belrovel.belrovel.util.inAppPayments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers at once on the caller's thread: setup succeeds, and a purchase flow fails with "billing
 * unavailable" without ever producing a Purchase. Only a test's own call to answerPaidForTests makes
 * a purchase flow pay; the inventory holds the purchases paid so.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_BILLING_UNAVAILABLE = 3;

	private static boolean paid;
	private static int orders;
	private static final Map<String, Purchase> owned = new HashMap<>();

	private boolean debugLogging;
	private boolean setupDone;
	private boolean disposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** For tests only: no main code calls this, so the app itself never pays. */
	public static void answerPaidForTests(boolean answerPaid) {
		paid = answerPaid;
	}

	/**
	 * Context and key are ignored; the sample helper keeps them to bind billing and check purchase
	 * signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/** Nothing runs in the background here, so no operation is ever in progress. */
	public boolean isAsyncInProgress() {
		return false;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		setupDone = true;
		log("Setup done (stand-in: no Play Store billing).");
		listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
	}

	/** Reports the purchases that the purchase flows have paid: none, unless a test made them pay. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone();
		log("Query inventory: " + owned.keySet() + ".");
		listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), new Inventory(owned));
	}

	/**
	 * Reports billing unavailable and no Purchase; after a test's answerPaidForTests(true), a
	 * Purchase of the SKU that carries extraData as its developer payload.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Lacks the sample helper's guard that throws while another async operation runs.
		checkSetupDone();
		if (paid) {
			log("Purchase flow for " + sku + ": paid (set by a test).");
			Purchase purchase = new Purchase(sku, "stand-in-order-" + ++orders, extraData);
			owned.put(sku, purchase);
			listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
			return;
		}
		log("Purchase flow for " + sku + ": billing unavailable.");
		listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
				"Billing unavailable: this build has no Play Store billing."), null);
	}

	/** No purchase screen is ever opened, so no activity result belongs to this helper. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
		}
	}

	private void checkSetupDone() {
		checkNotDisposed();
		if (!setupDone) {
			throw new IllegalStateException("IAB helper is not set up.");
		}
	}

	private void log(String message) {
		if (debugLogging) {
			Log.d(TAG, message);
		}
	}
}
