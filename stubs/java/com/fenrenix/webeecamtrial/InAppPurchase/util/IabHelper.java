// Stand-in for Google's in-app billing helper (IabHelper sample, util package) and the Play Store billing
// service behind it, which are not rebuilt here. It answers unpaid: setup succeeds, the inventory holds only
// purchases recorded on this device, and a purchase flow ends without one (no Play Store screen to pay in:
// the flow comes back cancelled). A purchase is recorded only when the Play Store's answer to the flow, an
// activity result with INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE, is handed to handleActivityResult,
// which only a test does. Signatures are not checked (that needs the app's real key).
package com.fenrenix.webeecamtrial.InAppPurchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    boolean mDebugLog = false;
    boolean mSetupDone = false;
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;
    // the billing service's record of this user's purchases
    SharedPreferences mOwned;
    Handler mHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        mOwned = ctx.getApplicationContext().getSharedPreferences("billing_service_purchases", Context.MODE_PRIVATE);
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mHandler.post(new Runnable() {
            public void run() {
                mSetupDone = true;
                listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Only clears flags, unlike the real helper, which also unbinds from the billing service.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mPurchaseListener = null;
    }

    /**
     * No setup check and no guard against a flow already running, unlike the real helper, which
     * throws IllegalStateException in both cases.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        mHandler.post(new Runnable() {
            public void run() {
                handleActivityResult(requestCode, Activity.RESULT_CANCELED, new Intent());
            }
        });
    }

    /**
     * Handles the result without checking that setup is done or that the helper is not disposed;
     * the real helper throws IllegalStateException then.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode) return false;
        IabResult result;
        Purchase purchase = null;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
                if (purchaseData == null || dataSignature == null) {
                    result = new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
                } else {
                    try {
                        purchase = new Purchase(purchaseData, dataSignature);
                        mOwned.edit().putString(purchase.getSku(), purchaseData)
                                .putString(purchase.getSku() + ":signature", dataSignature).commit();
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                    }
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(responseCode, "Problem purchashing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase result: " + result);
        if (mPurchaseListener != null) mPurchaseListener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Runs on the main looper with no setup check, whereas the real helper throws
     * IllegalStateException before setup and queries on a background thread.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                Inventory inv = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                for (String key : mOwned.getAll().keySet()) {
                    if (key.endsWith(":signature")) continue;
                    try {
                        inv.addPurchase(new Purchase(mOwned.getString(key, null), mOwned.getString(key + ":signature", null)));
                    } catch (JSONException e) {
                        result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory (querying owned items).");
                    }
                }
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d("IabHelper", msg);
    }
}
