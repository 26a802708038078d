/*
 * Handles every tap on the cart screen by changing the InAppPurchase activity's fields directly.
 * Each of the three product buttons toggles one bit in selectedProducts and moves totalPrice by
 * that product's price. It also swaps the button image and shows or hides the total and Buy Now.
 * Buy Now and the full-version button check connectivity first. Buy Now then turns the mask into a
 * single-feature or bundle purchase request to the InAppPurchaseWrapper singleton.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;

class PurchaseClickListener implements View.OnClickListener {
    /**
     * The activity whose views and selection state this listener edits; the listener keeps no
     * state of its own.
     */
    final InAppPurchase purchaseActivity;

    PurchaseClickListener(InAppPurchase purchaseActivity) {
        this.purchaseActivity = purchaseActivity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.licenseModeBtn:
                // The four values listed are exactly those in 0..7 with bit 1 set, so this tests
                // whether licensed mode is already selected. Tapping again deselects it: 3 becomes
                // 2 and the total drops by 3.00.
                if (purchaseActivity.selectedProducts == 1 || purchaseActivity.selectedProducts == 3 || purchaseActivity.selectedProducts == 5 || purchaseActivity.selectedProducts == 7) {
                    purchaseActivity.totalPrice = purchaseActivity.totalPrice - purchaseActivity.licensedModePrice;
                    purchaseActivity.selectedProducts--;
                    purchaseActivity.licenseModeButton.setImageResource(R.drawable.licensedmode_btn);
                } else {
                    purchaseActivity.totalPrice = purchaseActivity.totalPrice + purchaseActivity.licensedModePrice;
                    purchaseActivity.selectedProducts++;
                    purchaseActivity.licenseModeButton.setImageResource(R.drawable.licensedmode_btn_sel);
                }
                // A zero mask means nothing is selected, so the total is cleared and Buy Now
                // hidden; any other value shows the total with two decimals.
                if (purchaseActivity.selectedProducts > 0) {
                    purchaseActivity.totalProductPrice.setText("Total - $ " + purchaseActivity.priceFormat.format(purchaseActivity.totalPrice));
                    purchaseActivity.buyNowButton.setVisibility(View.VISIBLE);
                } else {
                    purchaseActivity.totalProductPrice.setText("");
                    purchaseActivity.buyNowButton.setVisibility(View.INVISIBLE);
                }
                return;
            case R.id.annotationProductBtn:
                // 2, 3, 6 and 7 are the values carrying the annotation bit.
                if (purchaseActivity.selectedProducts == 2 || purchaseActivity.selectedProducts == 3 || purchaseActivity.selectedProducts == 6 || purchaseActivity.selectedProducts == 7) {
                    purchaseActivity.totalPrice = purchaseActivity.totalPrice - purchaseActivity.annotationPrice;
                    // The cast is needed because byte arithmetic yields an int; the decrement used
                    // for licensed mode casts implicitly.
                    purchaseActivity.selectedProducts = (byte) (purchaseActivity.selectedProducts - 2);
                    purchaseActivity.annotationButton.setImageResource(R.drawable.annotationmode_btn);
                } else {
                    purchaseActivity.totalPrice = purchaseActivity.totalPrice + purchaseActivity.annotationPrice;
                    purchaseActivity.selectedProducts = (byte) (purchaseActivity.selectedProducts + 2);
                    purchaseActivity.annotationButton.setImageResource(R.drawable.annotationmode_btn_sel);
                }
                if (purchaseActivity.selectedProducts > 0) {
                    purchaseActivity.totalProductPrice.setText("Total - $ " + purchaseActivity.priceFormat.format(purchaseActivity.totalPrice));
                    purchaseActivity.buyNowButton.setVisibility(View.VISIBLE);
                } else {
                    purchaseActivity.totalProductPrice.setText("");
                    purchaseActivity.buyNowButton.setVisibility(View.INVISIBLE);
                }
                return;
            case R.id.pipProductBtn:
                // 4, 5, 6 and 7 carry the PIP bit; toggling it moves the mask by 4, so 1 becomes 5
                // when PIP joins licensed mode.
                if (purchaseActivity.selectedProducts == 4 || purchaseActivity.selectedProducts == 6 || purchaseActivity.selectedProducts == 5 || purchaseActivity.selectedProducts == 7) {
                    purchaseActivity.totalPrice = purchaseActivity.totalPrice - purchaseActivity.pipPrice;
                    purchaseActivity.selectedProducts = (byte) (purchaseActivity.selectedProducts - 4);
                    purchaseActivity.pipButton.setImageResource(R.drawable.pipmode_btn);
                } else {
                    purchaseActivity.totalPrice = purchaseActivity.totalPrice + purchaseActivity.pipPrice;
                    purchaseActivity.selectedProducts = (byte) (purchaseActivity.selectedProducts + 4);
                    purchaseActivity.pipButton.setImageResource(R.drawable.pipmode_btn_sel);
                }
                if (purchaseActivity.selectedProducts > 0) {
                    purchaseActivity.totalProductPrice.setText("Total - $ " + purchaseActivity.priceFormat.format(purchaseActivity.totalPrice));
                    purchaseActivity.buyNowButton.setVisibility(View.VISIBLE);
                } else {
                    purchaseActivity.totalProductPrice.setText("");
                    purchaseActivity.buyNowButton.setVisibility(View.INVISIBLE);
                }
                return;
            case R.id.fullVersionProductBtn:
                // Without a connection a dialog is shown and the store page is not opened.
                if (!purchaseActivity.isInternetConnected()) {
                    purchaseActivity.showMessage("No Internet Connection. Check your connection and try again.");
                    return;
                }
                // Opens the full-version store listing in whatever app handles the view intent.
                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setData(Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.example.fullversion"));
                purchaseActivity.startActivity(it);
                return;
            case R.id.buyNowBtn:
                if (!purchaseActivity.isInternetConnected()) {
                    purchaseActivity.showMessage("No Internet Connection. Check your connection and try again");
                    return;
                }
                // Disabled at once so repeated taps cannot start several purchase flows;
                // InAppPurchase.onResume enables it again.
                purchaseActivity.buyNowButton.setEnabled(false);
                // Each combination maps to its own product: 3 (licensed mode plus annotation) buys
                // the annotation-and-licensed bundle and 7 buys all products. A mask of 0 matches
                // no case, but Buy Now is hidden then.
                switch(purchaseActivity.selectedProducts)
                {
                    case 1:
                        purchaseActivity.logDebug("Licensed Mode is Selected");
                        InAppPurchaseWrapper.getInstance(purchaseActivity).launchPurchase(purchaseActivity,WebeecamActivity.TrialFeature.FEATURE_LICENSED_MODE);
                        break;
                    case 2:
                        purchaseActivity.logDebug("Annotation is Selected");
                        InAppPurchaseWrapper.getInstance(purchaseActivity).launchPurchase(purchaseActivity,WebeecamActivity.TrialFeature.FEATURE_ANNOTATION);
                        break;
                    case 3:
                        purchaseActivity.logDebug("Annotation and Licensed Mode is Selected");
                        InAppPurchaseWrapper.getInstance(purchaseActivity).launchPurchase(purchaseActivity,WebeecamActivity.TrialFeature.FEATURE_ANNOTATION_AND_LICENSED_MODE);
                        break;
                    case 4:
                        purchaseActivity.logDebug("PIP is Selected");
                        InAppPurchaseWrapper.getInstance(purchaseActivity).launchPurchase(purchaseActivity,WebeecamActivity.TrialFeature.FEATURE_PIP);
                        break;
                    case 5:
                        purchaseActivity.logDebug("PIP and Licensed Mode is Selected");
                        InAppPurchaseWrapper.getInstance(purchaseActivity).launchPurchase(purchaseActivity,WebeecamActivity.TrialFeature.FEATURE_PIP_AND_LICENSED_MODE);
                        break;
                    case 6:
                        purchaseActivity.logDebug("PIP and Annotation is Selected");
                        InAppPurchaseWrapper.getInstance(purchaseActivity).launchPurchase(purchaseActivity,WebeecamActivity.TrialFeature.FEATURE_PIP_AND_ANNOTATION);
                        break;
                    case 7:
                        purchaseActivity.logDebug("PIP, Annotation and Licensed Mode is Selected");
                        InAppPurchaseWrapper.getInstance(purchaseActivity).launchPurchase(purchaseActivity,WebeecamActivity.TrialFeature.FEATURE_ALL_PRODUCTS);
                        break;
                }
                return;
        }
    }
}
