package com.belrovel.belrovel;

import android.content.Intent;
import android.util.Log;

import com.belrovel.belrovel.mqtt.MQTTSenderService;
import com.belrovel.belrovel.mqtt.MQTTService;
import com.belrovel.belrovel.util.inAppPayments.AppPurchaseThread;
import com.belrovel.belrovel.util.inAppPayments.IabHelper;
import com.belrovel.belrovel.util.inAppPayments.IabResult;
import com.belrovel.belrovel.util.inAppPayments.Inventory;
import com.belrovel.belrovel.util.inAppPayments.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * All state is static, so there is one billing session per process; initialise must run first,
 * since every other path uses mHelper and myActivity.
 */
public class PurchaseHandler {
    private static final String SKU_PREMIUM = "premium.no.ads";
    private static final int RC_REQUEST = 10001; // arbitrary number. could be anything

    private static final String TAG = "PurchaseHandler";

    public static transient AppPurchaseThread purchaseThread = new AppPurchaseThread("default", "default");

    // This is the helper object responsible for connecting to the Play Store and handling purchases
    private static IabHelper mHelper;

    /**
     * Held only in memory: it is set by the inventory query or a successful premium purchase, and
     * starts false on each process start.
     */
    private static boolean mIsPremium = false;

    private static boolean canPremium = true; // could check if the device supports in app payments or not.

    // Used to pass on result from iabHelper that result was not handled in iabHelper
    private static MainActivity myActivity;

    public static void initialise(MainActivity activity){
        myActivity = activity;

        // The helper is created after loadData, and setup is requested only once the helper
        // exists.
        loadData();

        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(myActivity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        queryInventory();
    }

    private static boolean settingUp = false;

    public static void queryInventory() {
        // start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");

        // If initialise has not run yet or onDestroy has disposed the helper, mHelper is null and
        // the call ends here silently.
        try{
            // settingUp is set before startSetup and is not cleared in this class, so setup starts
            // at most once per process, even when it fails.
            if(!mHelper.isSetupDone() && !settingUp) {
                settingUp = true;

                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Log.d(TAG, "Setup finished.");

                        if (result.isFailure()) {
                            // 3: billing unavailable
                            if (result.getResponse() == 3) {
                                // Billing is unavailable, so no upgrade can be offered on this
                                // device.
                                setCanPremium(false);
                                complain(myActivity.getString(R.string.play_store_unavailable));
                            }
                            return;
                        }

                        // Have we been disposed of in the meantime? If so, quit.
                        if (mHelper == null) return;

                        // IAB is fully set up. Now, let's get an inventory of stuff we own.
                        Log.d(TAG, "Setup successful. Querying inventory.");

                        // The helper runs one async operation at a time, so the query is skipped
                        // while another operation is in flight.
                        if (!mHelper.isAsyncInProgress()) {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    }
                });
            }
        } catch(IllegalStateException | NullPointerException e) {
            // ignored
        }
    }

    // User clicked the "Upgrade to Premium" button.
    public static void onUpgradeAppButtonClicked() {
        if(!MQTTService.isConnected()) {
            JavascriptInterface.messageToast("No internet connection available.");
        } else {
            Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
            setWaitScreen(true);

            purchaseFlow(SKU_PREMIUM);
        }
    }

    /**
     * Blocks the caller until purchaseThread ends. The server's answer becomes the developer
     * payload, and an empty answer means no purchase flow is launched.
     */
    private static void purchaseFlow(String SKU) {
        // get order id from server
        // Waits for the MQTT server to answer
        Map<String, String> messageMap = new HashMap<>();
        messageMap.put("msgtype", "appPurchase");
        messageMap.put("userid", StaticVariables.currentUserID + "");
        messageMap.put("regid", StaticVariables.regID);

        MQTTSenderService.sendMessage(messageMap);

        purchaseThread = new AppPurchaseThread("purchase", "");
        purchaseThread.start();

        // The finally block also runs after the interrupted return, so data that has already
        // arrived still launches the flow.
        try {
            purchaseThread.join();
        } catch (InterruptedException e) {
            return;
        } finally {
            if (!purchaseThread.getData().isEmpty()) {
                Log.d(TAG, "Initialising purchase flow!");
                // start purchase flow
                mHelper.launchPurchaseFlow(myActivity, SKU, RC_REQUEST,
                        mPurchaseFinishedListener, purchaseThread.getData());
            }

            Log.d(TAG, "Reached finally");
            // reset thread to default
            purchaseThread = new AppPurchaseThread("default", "");
            System.gc();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // 3: billing unavailable
                if (result.getResponse() == 3) {
                    setCanPremium(false);
                    complain(myActivity.getString(R.string.play_store_unavailable));
                }
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the premium upgrade?
            Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);

            // Owning the SKU is not enough: the purchase's payload must also match the server's.
            // This makes a blocking server round trip inside the listener.
            mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));

            Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));

            // Once premium, the upgrade is no longer offered.
            if (mIsPremium) {
                setCanPremium(false);
            }

            updateUi();
            setWaitScreen(false);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                complain("Error purchasing: " + result);
                setWaitScreen(false);
                return;
            }
            // Same check as on startup: a purchase whose payload the server does not confirm is
            // rejected.
            if (!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            if (purchase.getSku().equals(SKU_PREMIUM)) {
                // bought the premium upgrade!
                Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                alert("Thank you", "You are now upgraded to premium!");
                mIsPremium = true;
                updateUi();
                setWaitScreen(false);
            }
        }
    };

    // We're being destroyed. It's important to dispose of the helper here!
    public static void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        // The null check lets onDestroy run more than once. Setting mHelper to null also makes the
        // pending listeners stop early.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    public static void updateUi() {
    }

    public static boolean isPremium(){
        return mIsPremium;
    }

    public static boolean canPremium () {
        return canPremium;
    }

    public static void setCanPremium(boolean canDo) {
        canPremium = canDo;
    }

    // Enables or disables the "please wait" screen.
    static void setWaitScreen(boolean set) {}

    static void complain(String message) {
        Log.e(TAG, "**** Way Out Words Error: " + message);
        alert("Error", message);
    }

    static void alert(String title, String message) {
        JavascriptInterface.infoDialog(title, message, "Okay");
    }

    static void saveData() {

    }

    static void loadData() {


    }

    // Called when the activity returned back from the
    // purchase dialog
    protected static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // if we were disposed of in the meantime, quit.
        if (mHelper != null) {
            // Pass on the activity result to the helper for handling
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves (here's where you'd
                // perform any handling of activity results not related to in-app
                // billing...
                myActivity.handleActivityResult(requestCode, resultCode, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /** Verifies the developer payload of a purchase. */
    static boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        String payloadServer = null;

        // ask the server for the payload belonging to this order
        Map<String, String> messageMap = new HashMap<>();
        messageMap.put("msgtype", "appPurchaseVerification");
        messageMap.put("userid", StaticVariables.currentUserID + "");
        messageMap.put("regid", StaticVariables.regID);
        messageMap.put("orderid", p.getOrderId());
        MQTTSenderService.sendMessage(messageMap);

        purchaseThread = new AppPurchaseThread("purchaseVerification", "");
        purchaseThread.start();

        // After an interrupt, the finally block still compares against whatever data the thread
        // holds.
        try {
            purchaseThread.join();
        } catch (InterruptedException e) {
            // compare with whatever has arrived so far
        } finally {
            if (!purchaseThread.getData().isEmpty()) {
                payloadServer = purchaseThread.getData();
            }

            purchaseThread = new AppPurchaseThread("default", ""); // reset thread
            System.gc();
        }

        // An empty or missing server answer always fails verification. Only an exact match with
        // the purchase's payload passes.
        return payloadServer != null && payload.equals(payloadServer);
    }
}
