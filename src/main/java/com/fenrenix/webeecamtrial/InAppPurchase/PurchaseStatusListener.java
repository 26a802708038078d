/*
 * Receives feature changes from the InAppPurchaseWrapper and updates the matching cart button:
 * unlocked and disabled when owned, plain and clickable when not. It then clears the cart
 * selection.
 */
package com.fenrenix.webeecamtrial.InAppPurchase;

import com.fenrenix.webeecamtrial.R;

class PurchaseStatusListener implements InAppPurchaseWrapper.FeatureStateListener {
    /**
     * The cart activity whose buttons and selection each callback changes.
     */
    final InAppPurchase activity;

    PurchaseStatusListener(InAppPurchase activity) {
        this.activity = activity;
    }

    @Override
    public void onLicensedModeChanged(boolean isEnabled) {
        activity.logDebug("Update LICENSEDMODE purchase Status " + isEnabled);
        if (isEnabled) {
            activity.licenseModeButton.setImageResource(R.drawable.licensedmode_unlocked);
            activity.licenseModeButton.setEnabled(false);
        } else {
            activity.licenseModeButton.setImageResource(R.drawable.licensedmode_btn);
            activity.licenseModeButton.setEnabled(true);
        }
        // resetSelection calls updateButtons, which rereads all three features from the wrapper.
        // Every button, not just this one, therefore ends up matching stored state, and any
        // half-built selection is dropped.
        activity.resetSelection();

    }

    @Override
    public void onPipChanged(boolean isEnabled) {
        activity.logDebug("Update PIP purchase Status " + isEnabled);
            if (isEnabled) {
                activity.pipButton.setImageResource(R.drawable.pipmode_btn_unlocked);
                activity.pipButton.setEnabled(false);
            } else {
                activity.pipButton.setImageResource(R.drawable.pipmode_btn);
                activity.pipButton.setEnabled(true);
            }
            activity.resetSelection();

    }

    @Override
    public void onAnnotationChanged(boolean isEnabled) {
        activity.logDebug("Update ANNOTATION purchase Status " + isEnabled);
        if (isEnabled) {
            activity.annotationButton.setImageResource(R.drawable.annotationmode_unlocked);
            activity.annotationButton.setEnabled(false);
        } else {
            activity.annotationButton.setImageResource(R.drawable.annotationmode_btn);
            activity.annotationButton.setEnabled(true);
        }
        activity.resetSelection();
    }
}
