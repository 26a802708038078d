package com.fenrenix.webeecamtrial.InAppPurchase;

import android.util.Log;

import com.fenrenix.webeecamtrial.InAppPurchase.util.IabHelper;
import com.fenrenix.webeecamtrial.InAppPurchase.util.IabResult;

/**
 * Handles the end of billing setup; on success it starts the owned-items query.
 */
class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
    final InAppPurchaseWrapper manager;

    SetupFinishedListener(InAppPurchaseWrapper manager) {
        this.manager = manager;
    }

    @Override
    public void onSetupFinished(IabResult result) {
        manager.logDebug("Setup finished.");
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            manager.setupDone = false;
            // setupDone stays false, so the next cart screen retries setup from onCreate. The
            // message is kept on the manager.
            manager.setupFailureMessage = result.getMessage();
            Log.e("InAppPurchaseWrapper", "SetUp Failed.. " + manager.setupFailureMessage);
            return;
        }
        // Have we been disposed of in the meantime? If so, quit.
        if (manager.iabHelper == null) {
            Log.e("InAppPurchaseWrapper", "iabHelper not found!");
            return;
        }
        // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
        manager.setupDone = true;
        manager.logDebug("Setup successful. Querying inventory.");
        manager.iabHelper.queryInventoryAsync(manager.consumeCallback);
    }
}
