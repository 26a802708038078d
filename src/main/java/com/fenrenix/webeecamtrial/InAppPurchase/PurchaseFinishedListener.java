/*
 * Receives the outcome of a purchase flow started by InAppPurchaseWrapper.launchPurchase. Failures
 * are reported under the wrapper's pending product id. A successful purchase is first sent to the
 * network service and then checked by its order id. A valid purchase either starts an inventory
 * query through the wrapper's inventory callback or, when the billing helper has been disposed,
 * unlocks the matching feature directly from the SKU and shows a confirmation dialog.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import android.util.Log;

import com.fenrenix.webeecamtrial.InAppPurchase.util.IabHelper;
import com.fenrenix.webeecamtrial.InAppPurchase.util.IabResult;
import com.fenrenix.webeecamtrial.InAppPurchase.util.Purchase;
import com.fenrenix.webeecamtrial.WebeecamActivity;

class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	/**
	 * The wrapper whose pending product, helper and feature state this listener reads and updates.
	 */
	final InAppPurchaseWrapper wrapper;

	PurchaseFinishedListener(InAppPurchaseWrapper wrapper) {
		this.wrapper = wrapper;
	}
	
	/**
	 * A successful result with a null purchase does nothing.
	 */
	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase) {
		wrapper.logDebug("Purchase finished: " + result + ", purchase: "
				+ purchase);

		if (result.isFailure()) {
			Log.e("InAppPurchaseWrapper", "Purchase Failed :" + result.getMessage());

			// Uses pendingProductId because a failed result may carry no purchase to read the SKU
			// from.
			wrapper.reportPurchaseFailure(wrapper.pendingProductId, result.getMessage());
			return;
		} else {
			if (purchase != null) {
				// Runs before the order id check, so orders rejected below are still reported to
				// the service.
				wrapper.sendOrderToService(purchase);
				
				// reject orders whose id does not look like a Google Play order id
				if (!wrapper.isValidPurchase(purchase)) {
					// Reported under the purchase's own SKU, and no feature is unlocked.
					wrapper.reportPurchaseFailure(purchase.getSku(),"Fake Order Received");
					return;
				} 
				
				wrapper.logDebug("Purchase successful.");
				if(wrapper.iabHelper!=null)
				{
					// Stored before the asynchronous query so the inventory callback, which holds
					// the same wrapper, can reach it.
					wrapper.lastPurchase = purchase;
					wrapper.logDebug("Querying Inventory.. After purchase");
					wrapper.iabHelper.queryInventoryAsync(wrapper.inventoryCallback);
				}
				else {
					// helper is gone, so update the features directly
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Feature Purchase Direct Update", null);
					// The order id is read from the wrapper's lastPurchase, not from the purchase
					// passed in.
					String orderId = null;
					Log.e("InAppPurchaseWrapper","Feature Purchase Direct Update");
					orderId = wrapper.lastPurchase.getOrderId();
					// Matches the seven SKUs used by launchPurchase; any other SKU unlocks nothing
					// and shows no dialog.
					if (purchase.getSku().equals("pip")) {
						wrapper.logDebug("PIP is Purchased");
						// uniqueEvent is false on this path, so no "Unique purchase" analytics
						// event is sent for direct updates.
						wrapper.applyFeatureState(false,WebeecamActivity.TrialFeature.FEATURE_PIP, true);

						WebeecamActivity.sendAnalyticsEvent(
								"In-App Products", "PIP purchased", orderId);
						wrapper.showDialog("Enjoy your unlimited access to PIP!!");
					} else if (purchase.getSku().equals("screenwriting")) {
						wrapper.logDebug("Annotation is Purchased");
						wrapper.applyFeatureState(false,WebeecamActivity.TrialFeature.FEATURE_ANNOTATION,true);

						WebeecamActivity.sendAnalyticsEvent(
								"In-App Products", "Annotation purchased",
								orderId);
						wrapper.showDialog("Enjoy your unlimited access to Annotation!!");
					} else if (purchase.getSku().equals("advancedmode")) {
						wrapper.logDebug("Licensed Mode is Purchased");
						wrapper.applyFeatureState(false,WebeecamActivity.TrialFeature.FEATURE_LICENSED_MODE,  true);
						WebeecamActivity.sendAnalyticsEvent(
								"In-App Products",
								"Licensed Mode purchased", orderId);
						wrapper.showDialog("Enjoy your unlimited access to Webeecam!!");
					} else if (purchase.getSku().equals("pip_and_screenwriting")) {
						wrapper.logDebug("PIP and Annotation is Purchased");
						wrapper.applyFeatureState(false,WebeecamActivity.TrialFeature.FEATURE_PIP_AND_ANNOTATION, true);
						WebeecamActivity.sendAnalyticsEvent(
								"In-App Products",
								"PIP and Annotation purchased", orderId);
						wrapper.showDialog("Enjoy your unlimited access to PIP and Annotation!!");
					} else if (purchase.getSku().equals("pip_and_advancedmode")) {
						wrapper.logDebug("PIP and Licensed Mode is Purchased");
						wrapper.applyFeatureState(false,WebeecamActivity.TrialFeature.FEATURE_PIP_AND_LICENSED_MODE, true);
						WebeecamActivity.sendAnalyticsEvent(
								"In-App Products",
								"PIP and Licesned Mode purchased", orderId);
						wrapper.showDialog("Enjoy your unlimited access to PIP and Webeecam!!");
					} else if (purchase.getSku().equals("screenwriting_and_advancedmode")) {
						wrapper.logDebug("Annotation and Licensed Mode is Purchased");
						wrapper.applyFeatureState(false,WebeecamActivity.TrialFeature.FEATURE_ANNOTATION_AND_LICENSED_MODE, true);
						wrapper.showDialog("Enjoy your unlimited access to Annotation and Webeecam!!");
						WebeecamActivity.sendAnalyticsEvent(
								"In-App Products",
								"Annotation and Licesned Mode purchased", orderId);
					} else if (purchase.getSku().equals("allproducts")) {
						wrapper.logDebug("PIP, Annotation and Licensed Mode is Purchased");
						wrapper.applyFeatureState(false,WebeecamActivity.TrialFeature.FEATURE_ALL_PRODUCTS, true);
						WebeecamActivity.sendAnalyticsEvent(
								"In-App Products",
								"PIP Annotation and Licesned Mode purchased",
								orderId);
						wrapper.showDialog("Enjoy your unlimited access to PIP, Annotation and Webeecam!!");
					}
				}
			}
		}
	
	}

}
