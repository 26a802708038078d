/*
 * Handles the inventory query run after a purchase, checking that the product just bought is
 * really owned before unlocking it. It reads the SKU and order id from the wrapper's lastPurchase,
 * so that field must be set before this query starts. Each failure goes to reportPurchaseFailure
 * with the order id. On success the SKU selects the single feature or bundle to enable, then an
 * analytics event is sent and a dialog is shown.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import android.util.Log;

import com.fenrenix.webeecamtrial.InAppPurchase.util.IabHelper;
import com.fenrenix.webeecamtrial.InAppPurchase.util.IabResult;
import com.fenrenix.webeecamtrial.InAppPurchase.util.Inventory;
import com.fenrenix.webeecamtrial.WebeecamActivity;

import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_ALL_PRODUCTS;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_ANNOTATION;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_ANNOTATION_AND_LICENSED_MODE;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_LICENSED_MODE;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_PIP;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_PIP_AND_ANNOTATION;
import static com.fenrenix.webeecamtrial.WebeecamActivity.TrialFeature.FEATURE_PIP_AND_LICENSED_MODE;

class PurchaseInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    /**
     * The wrapper whose lastPurchase, logging and failure reporting this listener uses.
     */
    final InAppPurchaseWrapper manager;

    PurchaseInventoryListener(InAppPurchaseWrapper manager) {
        this.manager = manager;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        manager.logDebug("mPurchaseInventoryListener inventory finished.");
        // Checked first because the SKU and order id below come from this purchase; the failure is
        // reported with an empty product id since none is known.
        if (manager.lastPurchase == null) {
            Log.e("InAppPurchaseWrapper", "Purchase became null in query purchase");
            manager.reportPurchaseFailure("","Purchase became null in query purchase");
            return;
        }
        String productId = manager.lastPurchase.getSku();
        String orderId = manager.lastPurchase.getOrderId();
        // The failure report carries the billing message and the order id, so the failed order can
        // be traced.
        if (result.isFailure()) {
            Log.e("InAppPurchaseWrapper", "Failed to query inventory: " + result.getMessage());
            manager.reportPurchaseFailure(productId, "Failed to query inventory - " + result.getMessage()+"for the Order : "+orderId);
            return;
        }
        manager.logDebug("Query inventory after purchase is successful");
        // The bought SKU must also appear in the returned inventory; a purchase result alone
        // unlocks nothing.
        if(inventory.getPurchase(productId) == null) {
            Log.e("InAppPurchaseWrapper", "Feature Not Purchased, Something Went Wrong");
            manager.logDebug("Feature " + productId + " Not Purchased");
            manager.reportPurchaseFailure(productId, "Feature " + productId + " Not Purchased for the Order : "+orderId);
            return;
        }
        // Each SKU string maps to one feature constant, and the three combined SKUs enable bundles
        // rather than single features. A SKU outside these seven matches no branch, so nothing is
        // enabled and no failure is reported.
        if (productId.equals("pip")) {
            manager.logDebug("PIP is Purchased");
            // Passes false as the second argument, where the startup inventory query passes true,
            // and true as the new state.
            InAppPurchaseWrapper.applyFeatureState(manager, false, FEATURE_PIP, true);
            WebeecamActivity.sendAnalyticsEvent("In-App Products","PIP purchased",orderId);
            InAppPurchaseWrapper.showDialog(manager,"Enjoy your unlimited access to PIP!!");
        }
        else if (productId.equals("screenwriting")) {
            manager.logDebug("Annotation is Purchased");
            InAppPurchaseWrapper.applyFeatureState(manager, false, FEATURE_ANNOTATION, true);
            WebeecamActivity.sendAnalyticsEvent("In-App Products","Annotation purchased",orderId);
            InAppPurchaseWrapper.showDialog(manager,"Enjoy your unlimited access to Annotation!!");
        }
        else if (productId.equals("advancedmode")) {
            manager.logDebug("Licensed Mode is Purchased");
            InAppPurchaseWrapper.applyFeatureState(manager, false, FEATURE_LICENSED_MODE, true);
            WebeecamActivity.sendAnalyticsEvent("In-App Products","Licensed Mode purchased",orderId);
            InAppPurchaseWrapper.showDialog(manager,"Enjoy your unlimited access to Webeecam!!");
        }
        else if (productId.equals("pip_and_screenwriting")) {
            manager.logDebug("PIP and Annotation is Purchased");
            InAppPurchaseWrapper.applyFeatureState(manager, false, FEATURE_PIP_AND_ANNOTATION, true);
            WebeecamActivity.sendAnalyticsEvent("In-App Products","PIP and Annotation purchased",orderId);
            InAppPurchaseWrapper.showDialog(manager,"Enjoy your unlimited access to PIP and Annotation!!");
        }
        else if (productId.equals("pip_and_advancedmode")) {
            manager.logDebug("PIP and Licensed Mode is Purchased");
            InAppPurchaseWrapper.applyFeatureState(manager, false, FEATURE_PIP_AND_LICENSED_MODE, true);
            WebeecamActivity.sendAnalyticsEvent("In-App Products","PIP and Licesned Mode purchased",orderId);
            InAppPurchaseWrapper.showDialog(manager,"Enjoy your unlimited access to Webeecam and PIP!!");
        }
        else if (productId.equals("screenwriting_and_advancedmode")) {
            manager.logDebug("Annotation and Licensed Mode is Purchased");
            InAppPurchaseWrapper.applyFeatureState(manager, false, FEATURE_ANNOTATION_AND_LICENSED_MODE, true);
            WebeecamActivity.sendAnalyticsEvent("In-App Products","Annotation and Licesned Mode purchased",orderId);
            InAppPurchaseWrapper.showDialog(manager,"Enjoy your unlimited access to Webeecam and Annotation!!");
        }
        else if (productId.equals("allproducts")) {
            manager.logDebug("PIP, Annotation and Licensed Mode is Purchased");
            InAppPurchaseWrapper.applyFeatureState(manager, false, FEATURE_ALL_PRODUCTS, true);
            WebeecamActivity.sendAnalyticsEvent("In-App Products","PIP Annotation and Licesned Mode purchased",orderId);
            InAppPurchaseWrapper.showDialog(manager,"Enjoy your unlimited access to Webeecam, PIP and Annotation!!");
        }
    }
}
