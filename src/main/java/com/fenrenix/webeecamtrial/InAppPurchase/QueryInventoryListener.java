/*
 * Sets feature state from a full inventory query, enabling each feature whose single or bundle
 * purchase passes isValidPurchase. Single products are checked first. Each bundle is checked only
 * when none of its component features is enabled yet, so an owned single feature is not reset from
 * a bundle result. A failed query only logs and leaves every stored state as it was.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import android.util.Log;

import com.fenrenix.webeecamtrial.InAppPurchase.util.IabHelper;
import com.fenrenix.webeecamtrial.InAppPurchase.util.IabResult;
import com.fenrenix.webeecamtrial.InAppPurchase.util.Inventory;

import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_ALL_PRODUCTS;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_ANNOTATION;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_ANNOTATION_AND_LICENSED_MODE;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_LICENSED_MODE;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_PIP;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_PIP_AND_ANNOTATION;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_PIP_AND_LICENSED_MODE;

class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    /**
     * The wrapper whose feature state is read and written.
     */
    final InAppPurchaseWrapper manager;

    QueryInventoryListener(InAppPurchaseWrapper manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        manager.logDebug("Query inventory finished.");
        // Returning early keeps the states already stored instead of marking features as not
        // owned.
        if (result.isFailure()) {
            Log.e("InAppPurchaseWrapper", "Failed to query inventory: " + result.getMessage());
            return;
        }
        manager.logDebug("Query inventory was successful");
        manager.logDebug("Query Inventory PIP");
        // Each single feature's state is set to the result of isValidPurchase, whether true or
        // false.
        InAppPurchaseWrapper.applyFeatureState(
                manager, true,
                FEATURE_PIP,
                InAppPurchaseWrapper.isValidPurchase(manager, inventory.getPurchase("pip")));
        manager.logDebug("Query Inventory ANNOTATION");
        InAppPurchaseWrapper.applyFeatureState(
                manager, true,
                FEATURE_ANNOTATION,
                InAppPurchaseWrapper.isValidPurchase(manager, inventory.getPurchase("screenwriting")));
        manager.logDebug("Query Inventory LICENSED MODE");
        InAppPurchaseWrapper.applyFeatureState(
                manager, true,
                FEATURE_LICENSED_MODE,
                InAppPurchaseWrapper.isValidPurchase(manager, inventory.getPurchase("advancedmode")));
        // Example: if the pip purchase is valid, PIP is enabled and the PIP-and-annotation bundle
        // is never looked up. These checks read state left by the steps above, so reordering them
        // changes which bundles are examined.
        if (!manager.isFeatureEnabled(FEATURE_PIP) && !manager.isFeatureEnabled(FEATURE_ANNOTATION)) {
            manager.logDebug("Query Inventory PIP AND ANNOTATION");
            InAppPurchaseWrapper.applyFeatureState(
                    manager, true,
                    FEATURE_PIP_AND_ANNOTATION,
                    InAppPurchaseWrapper.isValidPurchase(manager, inventory.getPurchase("pip_and_screenwriting")));
        }
        if (!manager.isFeatureEnabled(FEATURE_PIP) && !manager.isFeatureEnabled(FEATURE_LICENSED_MODE)) {
            manager.logDebug("Query Inventory PIP AND LICENSED MODE");
            InAppPurchaseWrapper.applyFeatureState(
                    manager, true,
                    FEATURE_PIP_AND_LICENSED_MODE,
                    InAppPurchaseWrapper.isValidPurchase(manager, inventory.getPurchase("pip_and_advancedmode")));
        }
        if (!manager.isFeatureEnabled(FEATURE_ANNOTATION) && !manager.isFeatureEnabled(FEATURE_LICENSED_MODE)) {
            manager.logDebug("Query Inventory ANNOTATION AND LICENSED MODE");
            InAppPurchaseWrapper.applyFeatureState(
                    manager, true,
                    FEATURE_ANNOTATION_AND_LICENSED_MODE,
                    InAppPurchaseWrapper.isValidPurchase(manager, inventory.getPurchase("screenwriting_and_advancedmode")));
        }

        // Runs after the pair checks, so it sees whatever state they left, and only when none of
        // the three features is enabled by then.
        if (!manager.isFeatureEnabled(FEATURE_PIP) && !manager.isFeatureEnabled(FEATURE_ANNOTATION) && !manager.isFeatureEnabled(FEATURE_LICENSED_MODE)) {
            manager.logDebug("Query Inventory ALL PRODUCTS");
            InAppPurchaseWrapper.applyFeatureState(
                    manager, true,
                    FEATURE_ALL_PRODUCTS,
                    InAppPurchaseWrapper.isValidPurchase(manager, inventory.getPurchase("allproducts")));
        }
    }
}
