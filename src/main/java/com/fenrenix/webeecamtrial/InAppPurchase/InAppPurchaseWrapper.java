/*
 * Keeps the purchased state of three features (PIP, annotation, licensed mode) in the
 * "webeecamstore" shared preferences and drives Play in-app billing through an IabHelper. A single
 * instance comes from getInstance, starts billing setup as soon as it is built, and keeps a static
 * Context that is swapped for the purchase activity so dialogs and the network service use it.
 * launchPurchase records the pending product and starts the flow; the listener objects created
 * here receive the results and call back into applyFeatureState, showDialog, isValidPurchase and
 * sendOrderToService. applyFeatureState persists each flag, then notifies the primary listener
 * and, if set, the external one.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.regex.Pattern;

import com.fenrenix.webeecamtrial.InAppPurchase.util.IabHelper;
import com.fenrenix.webeecamtrial.InAppPurchase.util.Purchase;
import com.fenrenix.webeecamtrial.NetworkService;
import com.fenrenix.webeecamtrial.WebeecamActivity;

/**
 * 
 * 
 * This class maintains enabled/disabled status of products(pip, annotation and
 * licensed mode) in shared preferences and updates the activity listeners with
 * the particular feature enable status. And also it takes care of setting up
 * the in app billing in google play store and started the purchase for the
 * particular product based on the user click.
 */
public class InAppPurchaseWrapper {
	private SharedPreferences prefs;
	/**
	 * Shared singleton; dispose() clears it so the next getInstance call builds a new wrapper and
	 * restarts billing setup.
	 */
	private static InAppPurchaseWrapper instance;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Static and overwritten by getInstance and launchPurchase, so dialogs and the service intent
	 * use whichever context was set last.
	 */
	static Context context;
	/**
	 * Called without a null check in applyFeatureState, so setPurchaseListener must run before any
	 * feature state is applied.
	 */
	private FeatureStateListener featureListener;
	private FeatureStateListener externalFeatureListener;

	String setupFailureMessage;
	/**
	 * Set by PurchaseFinishedListener before the post-purchase inventory query, and read by its
	 * direct-update path for the order id.
	 */
	Purchase lastPurchase;
	IabHelper iabHelper;

	//This flag indicates whether the setup is done or not.
	boolean setupDone;
	
	/**************************************************************************
	 *************************DEBUG HELPERS********************************
	 ************************************************************************/
	boolean debugLogging = false;
	
	/**************************************************************************
	 *************************HELPERS USED IN ASYNCTASK(inappbillings api)********************************
	 ************************************************************************/
	String pendingProductId = "";
	/**
	 * The three callbacks are built once per wrapper and each holds a reference back to it.
	 */
	IabHelper.QueryInventoryFinishedListener consumeCallback = new QueryInventoryListener(this);
	IabHelper.QueryInventoryFinishedListener inventoryCallback = new PurchaseInventoryListener(this);
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedCallback = new PurchaseFinishedListener(this);
	
		/**
		 * Setup starts right away, so setupDone can still be false when the first purchase is
		 * attempted; prefs is only assigned inside this block.
		 */
		public InAppPurchaseWrapper(Context cx, String b64Key) {
		setDebugLogging(false);

		iabHelper = new IabHelper(cx, b64Key);
		if (iabHelper != null) {
			iabHelper.enableDebugLogging(false);
			prefs = cx.getSharedPreferences("webeecamstore", 0);
			startSetup();
		}
	}

	/*
	 * (non-Javadoc)
	 * In App Biling initalization..
	 */
	public static InAppPurchaseWrapper getInstance(Context paramContext) {
		// The key is used only when the instance is first created; later calls with a new context
		// only update the static context.
		if (instance == null) {
			Log.d("InAppPurchaseWrapper", "Initializing InAppPurchaseWrapper..");
			instance = new InAppPurchaseWrapper(
					paramContext,
					"YOUR_BASE64_ENCODED_PUBLIC_KEY");
		}
		context = paramContext;
		return instance;
	}

	public interface FeatureStateListener {
		void onPipChanged(boolean enable);

		void onAnnotationChanged(boolean enable);

		void onLicensedModeChanged(boolean enable);
	}

	/**
	 * For each case the feature keys are written and committed, then listeners run, then the
	 * one-time analytics event is checked. With uniqueEvent and enable both true, the first enable
	 * of PIP sends "Unique purchase - PIP" and stores its flag; a later enable finds the flag true
	 * and sends nothing. Passing enable=false never sends or stores a unique event.
	 */
	void applyFeatureState(boolean uniqueEvent,WebeecamActivity.TrialFeature feature, boolean enable) {
		// A fresh editor is taken on every call and shared by the case and the final commit below.
		prefsEditor = prefs.edit();

		switch (feature) {
		case FEATURE_PIP:
			prefsEditor.putBoolean("pip", enable);
			prefsEditor.commit();
			featureListener.onPipChanged(enable);
			if (externalFeatureListener != null)
				externalFeatureListener.onPipChanged(enable);

			if (uniqueEvent && enable) {
				if (!prefs.getBoolean("unique event for pip purchase", false)) {
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Unique purchase - PIP", null);
					// Put after this case's commit, so the commit at the end of the method is what
					// saves the flag.
					prefsEditor
							.putBoolean("unique event for pip purchase", true);
				}
			}
			break;
		case FEATURE_ANNOTATION:
			prefsEditor.putBoolean("screenwriting", enable);
			prefsEditor.commit();
			featureListener.onAnnotationChanged(enable);
			if (externalFeatureListener != null)
				externalFeatureListener.onAnnotationChanged(enable);
			if (uniqueEvent && enable) {
				if (!prefs.getBoolean(
						"unique event for annotation purchase", false)) {
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Unique purchase - Annotation", null);
					prefsEditor.putBoolean(
							"unique event for annotation purchase", true);
				}
			}

			break;
		case FEATURE_LICENSED_MODE:
			prefsEditor.putBoolean("advancedmode", enable);
			prefsEditor.commit();
			featureListener.onLicensedModeChanged(enable);
			if (externalFeatureListener != null)
				externalFeatureListener.onLicensedModeChanged(enable);

			if (uniqueEvent && enable) {
				if (!prefs.getBoolean(
						"unique event for licensed mode purchase", false)) {
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Unique purchase - LicensedMode", null);
					prefsEditor.putBoolean(
							"unique event for licensed mode purchase", true);
				}
			}
			break;
		// Combination cases write every covered key in one commit and fire each matching listener
		// callback in turn.
		case FEATURE_PIP_AND_ANNOTATION:
			prefsEditor.putBoolean("pip", enable);
			prefsEditor.putBoolean("screenwriting", enable);
			prefsEditor.commit();

			featureListener.onPipChanged(enable);
			featureListener.onAnnotationChanged(enable);
			if (externalFeatureListener != null) {
				externalFeatureListener.onPipChanged(enable);
				externalFeatureListener.onAnnotationChanged(enable);
			}

			if (uniqueEvent && enable) {
				if (!prefs.getBoolean(
						"unique event for pip and annotation purchase", false)) {
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Unique purchase - PIP, Annotation", null);
					prefsEditor
							.putBoolean(
									"unique event for pip and annotation purchase",
									true);
				}
			}
			break;
		case FEATURE_PIP_AND_LICENSED_MODE:
			prefsEditor.putBoolean("pip", enable);
			prefsEditor.putBoolean("advancedmode", enable);
			prefsEditor.commit();

			featureListener.onPipChanged(enable);
			featureListener.onLicensedModeChanged(enable);
			if (externalFeatureListener != null) {
				externalFeatureListener.onPipChanged(enable);
				externalFeatureListener.onLicensedModeChanged(enable);
			}

			if (uniqueEvent && enable) {
				if (!prefs.getBoolean(
						"unique event for pip and licensed mode purchase",
						false)) {
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Unique purchase - PIP, LicesnedMode", null);
					prefsEditor
							.putBoolean(
									"unique event for pip and licensed mode purchase",
									true);
				}
			}
			break;
		case FEATURE_ANNOTATION_AND_LICENSED_MODE:
			prefsEditor.putBoolean("screenwriting", enable);
			prefsEditor.putBoolean("advancedmode", enable);
			prefsEditor.commit();

			featureListener.onAnnotationChanged(enable);
			featureListener.onLicensedModeChanged(enable);
			if (externalFeatureListener != null) {
				externalFeatureListener.onAnnotationChanged(enable);
				externalFeatureListener.onLicensedModeChanged(enable);
			}

			if (uniqueEvent && enable) {
				if (!prefs.getBoolean(
						"unique event for annotation and licensed mode purchase ",
						false)) {
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Unique purchase - Annotation, LicesnedMode", null);
					prefsEditor
							.putBoolean(
									"unique event for annotation and licensed mode purchase ",
									true);
				}
			}
			break;
		case FEATURE_ALL_PRODUCTS:
			prefsEditor.putBoolean("pip", enable);
			prefsEditor.putBoolean("screenwriting", enable);
			prefsEditor.putBoolean("advancedmode", enable);
			prefsEditor.commit();

			featureListener.onPipChanged(enable);
			featureListener.onAnnotationChanged(enable);
			featureListener.onLicensedModeChanged(enable);
			if (externalFeatureListener != null) {
				externalFeatureListener.onPipChanged(enable);
				externalFeatureListener.onAnnotationChanged(enable);
				externalFeatureListener.onLicensedModeChanged(enable);
			}

			if (uniqueEvent && enable) {
				if (!prefs
						.getBoolean(
								"unique event for pip annotation and licensed mode purchase",
								false)) {
					WebeecamActivity.sendAnalyticsEvent("InApp Data",
							"Unique purchase - PIP Annotation LicesnedMode",
							null);
					prefsEditor
							.putBoolean(
									"unique event for pip annotation and licensed mode purchase",
									true);
				}
			}
			break;
		}
		// Saves the unique-event flags put after each case's own commit; without it they would not
		// be committed and the event could repeat.
		prefsEditor.commit();
	}

	/**
	 * Uses the static context, which must be an Activity for the dialog to show; the OK button
	 * only dismisses it.
	 */
	void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				context);
		builder.setMessage(message);
		builder.setNeutralButton("OK", null);
		AlertDialog backDialog = builder.create();
		backDialog.show();
	}

	/**
	 * A null purchase or null order id is rejected. Otherwise the id must fully match "GPA."
	 * followed by digit groups of 4, 4, 4 and 5 joined by hyphens: "GPA.1234-5678-9012-34567"
	 * passes, while "GPA.1234-5678-9012" fails.
	 */
	boolean isValidPurchase(Purchase purchase) {
		if (purchase == null)
			return false;
		String orderId = purchase.getOrderId();
		if (orderId == null) {
			return false;
		}

		if (orderId == "") {
			return true;
		}
		Pattern validatePattern = Pattern
				.compile("GPA\\.\\d{4}\\-\\d{4}\\-\\d{4}-\\d{5}");
		if (!(validatePattern.matcher(orderId).matches())) {
			return false;
		}
		return true;
	}

	/**
	 * These static forms only forward to the instance methods of the given wrapper.
	 */
	static void applyFeatureState(InAppPurchaseWrapper wrapper, boolean uniqueEvent, WebeecamActivity.TrialFeature feature, boolean enable) {
		wrapper.applyFeatureState(uniqueEvent, feature, enable);
	}

	static void showDialog(InAppPurchaseWrapper wrapper, String message) {
		wrapper.showDialog(message);
	}

	static boolean isValidPurchase(InAppPurchaseWrapper wrapper, Purchase purchase) {
		return wrapper.isValidPurchase(purchase);
	}

	/**
	 * Plain concatenation with no separator: a package name p and "pip" give p followed directly
	 * by "pip". The result is passed as the extra-data argument of launchPurchaseFlow.
	 */
	private String prefixWithPackageName(String productId) {
		return context.getPackageName() + productId;
	}

	/**
	 * Only the three single features are looked up; the combination values match no case and
	 * return false. A key that was never written also returns false.
	 */
	public Boolean isFeatureEnabled(WebeecamActivity.TrialFeature feature) {
		Boolean enabled = false;

		switch (feature) {
		case FEATURE_PIP:
			if (prefs.contains("pip")) {
				enabled = prefs.getBoolean("pip", false);
			}
			break;

		case FEATURE_ANNOTATION:
			if (prefs.contains("screenwriting")) {
				enabled = prefs.getBoolean("screenwriting", false);
			}
			break;

		case FEATURE_LICENSED_MODE:
			if (prefs.contains("advancedmode")) {
				enabled = prefs.getBoolean("advancedmode", false);
			}
			break;

		}

		return enabled;
	}

	/**
	 * After this, launchPurchase shows the Play Store dialog and PurchaseFinishedListener takes
	 * its direct-update path, since both check iabHelper for null.
	 */
	public void dispose() {
		logDebug("Destroying helper.");
		if (iabHelper != null) {
			iabHelper.dispose();
			iabHelper = null;
		}
		instance = null;
	}

	// Launching the Purchase..
	public void launchPurchase(InAppPurchase InAppPurchaseActivity,
			WebeecamActivity.TrialFeature feature) {
		// Swapped in before any dialog below so the message appears over the purchase screen.
		InAppPurchaseWrapper.context = InAppPurchaseActivity;

		if (iabHelper == null) {
			Log.e("InAppPurchaseWrapper", "iabHelper not found!");
		}

		// On an early return the buy button is enabled again so the user can retry once setup has
		// finished.
		if (iabHelper == null || !setupDone) {
			showDialog("Please check your Play Store account/version and try again");
			InAppPurchaseActivity.buyNowButton.setEnabled(true);
			return;
		}

		switch (feature) {
		case FEATURE_PIP:
			// Each case first stores the SKU in pendingProductId, because a failed purchase result
			// may carry no purchase from which to read it. It then logs the launch and starts the
			// flow with request code 10001, which is the code handleActivityResult later receives.
			pendingProductId = "pip";
			WebeecamActivity.sendAnalyticsEvent("InApp Data",
					"Purchase Launched - PIP", null);
			iabHelper
					.launchPurchaseFlow(InAppPurchaseActivity, "pip",
							10001, purchaseFinishedCallback,
							prefixWithPackageName("pip"));

			break;

		case FEATURE_ANNOTATION:
			pendingProductId = "screenwriting";
			WebeecamActivity.sendAnalyticsEvent("InApp Data",
					"Purchase Launched - Annotation", null);
			iabHelper.launchPurchaseFlow(InAppPurchaseActivity, "screenwriting", 10001,
					purchaseFinishedCallback,
					prefixWithPackageName("screenwriting"));

			break;

		case FEATURE_LICENSED_MODE:
			pendingProductId = "advancedmode";
			WebeecamActivity.sendAnalyticsEvent("InApp Data",
					"Purchase Launched - LicensedMode", null);
			iabHelper.launchPurchaseFlow(InAppPurchaseActivity, "advancedmode",
					10001, purchaseFinishedCallback,
					prefixWithPackageName("advancedmode"));

			break;

		case FEATURE_PIP_AND_ANNOTATION:
			pendingProductId = "pip_and_screenwriting";
			WebeecamActivity.sendAnalyticsEvent("InApp Data",
					"Purchase Launched - PIP, Annotation", null);
			iabHelper.launchPurchaseFlow(InAppPurchaseActivity,
					"pip_and_screenwriting", 10001, purchaseFinishedCallback,
					prefixWithPackageName("pip_and_screenwriting"));

			break;
		case FEATURE_PIP_AND_LICENSED_MODE:
			pendingProductId = "pip_and_advancedmode";
			WebeecamActivity
					.sendAnalyticsEvent("InApp Data",
							"Purchase Launched - PIP, LicesnedMode", null);
			iabHelper.launchPurchaseFlow(InAppPurchaseActivity,
					"pip_and_advancedmode", 10001,
					purchaseFinishedCallback,
					prefixWithPackageName("pip_and_advancedmode"));

			break;

		case FEATURE_ANNOTATION_AND_LICENSED_MODE:
			pendingProductId = "screenwriting_and_advancedmode";
			WebeecamActivity.sendAnalyticsEvent("InApp Data",
					"Purchase Launched - Annotation, LicesnedMode", null);
			iabHelper.launchPurchaseFlow(InAppPurchaseActivity,
					"screenwriting_and_advancedmode", 10001,
					purchaseFinishedCallback,
					prefixWithPackageName("screenwriting_and_advancedmode"));

			break;

		case FEATURE_ALL_PRODUCTS:
			pendingProductId = "allproducts";
			WebeecamActivity
					.sendAnalyticsEvent("InApp Data",
							"Purchase Launched - PIP Annotation LicesnedMode",
							null);
			iabHelper.launchPurchaseFlow(InAppPurchaseActivity, "allproducts",
					10001, purchaseFinishedCallback,
					prefixWithPackageName("allproducts"));

			break;
		default:
			break;
		}
	}

	/**
	 * Copies every field of the purchase into extras and starts NetworkService; the
	 * "PurchaseOrderDetails" flag set to true marks the intent as an order report.
	 */
	protected void sendOrderToService(Purchase orderDetails) {
		Intent purchaseIntent = new Intent(context, NetworkService.class);

		purchaseIntent.putExtra("PurchaseOrderDetails", true);
		purchaseIntent.putExtra("orderId", orderDetails.getOrderId());
		purchaseIntent.putExtra("packageName", orderDetails.getPackageName());
		purchaseIntent.putExtra("productId", orderDetails.getSku());
		purchaseIntent.putExtra("purchaseTime", orderDetails.getPurchaseTime());
		purchaseIntent.putExtra("purchaseState", orderDetails.getPurchaseState());
		purchaseIntent.putExtra("developerPayload", orderDetails.getDeveloperPayload());
		purchaseIntent.putExtra("purchaseToken", orderDetails.getToken());
		purchaseIntent.putExtra("signature", orderDetails.getSignature());
		context.startService(purchaseIntent);
	}

	public void setPurchaseListener(FeatureStateListener listener) {
		featureListener = listener;
	}

	void logDebug(String message) {
		if (debugLogging)
			Log.d("InAppPurchaseWrapper", message);
	}

	/**
	 * Maps a product id to its analytics event name. An id outside the seven known SKUs, such as
	 * the initial empty pendingProductId, keeps the generic "Purchase Failed". The message is sent
	 * as the event label.
	 */
	protected void reportPurchaseFailure(String productId, String message) {
		String eventName = "Purchase Failed";
		if (productId.equals("allproducts"))
			eventName = "Purchase Failed - PIP Annotation LicesnedMode";
		else if (productId.equals("pip_and_screenwriting"))
			eventName = "Purchase Failed - PIP, Annotation";
		else if (productId.equals("pip_and_advancedmode"))
			eventName = "Purchase Failed - PIP, LicesnedMode";
		else if (productId.equals("screenwriting_and_advancedmode"))
			eventName = "Purchase Failed - Annotation, LicesnedMode";
		else if (productId.equals("pip"))
			eventName = "Purchase Failed - PIP";
		else if (productId.equals("screenwriting"))
			eventName = "Purchase Failed - Annotation";
		else if (productId.equals("advancedmode"))
			eventName = "Purchase Failed - LicensedMode";
		WebeecamActivity.sendAnalyticsEvent("InApp Data", eventName, message);
	}

	public void setDebugLogging(boolean b) {
		debugLogging = b;
	}

	// Passes the activity result on to the in-app billing helper.
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		logDebug("handleActivityResult");
		if (iabHelper == null) {
			Log.e("InAppPurchaseWrapper", "iabHelper not found!");
			return false;
		}

		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	public void setExternalFeatureListener(FeatureStateListener listener) {
		externalFeatureListener = listener;

	}

	/**
	 * True only once billing setup has finished successfully; launchPurchase refuses to start
	 * until then.
	 */
	public boolean isSetupDone() {
		return setupDone;
	}

	// Setup the in-app billing service..
	public void startSetup() {
		logDebug("startSetup ");
		iabHelper.startSetup(new SetupFinishedListener(this));
	}

}
