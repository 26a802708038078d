/*
 * Receives feature state changes from the in-app purchase wrapper, copies each into the matching
 * activity flag and logs it. Only the licensed-mode change does more than store the flag. Gaining
 * a licence stops the trial countdown, clears its text and turns off the SDK logo, while losing it
 * starts the countdown again.
 */
package com.fenrenix.webeecamtrial;

import com.fenvorio.WebeecamSDK.WCS;
import com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchaseWrapper.FeatureStateListener;

class LicenseCallback implements FeatureStateListener {
    final WebeecamActivity activity;
    LicenseCallback(WebeecamActivity _activity) {
        activity = _activity;
    }

    @Override
    public void onLicensedModeChanged(boolean _status) {
        activity.licensedMode = _status;
        if (activity.licensedMode) {
            // The countdown may not have been created yet, so it is cancelled only when it exists.
            if (activity.trialCountdown != null) {
                activity.trialCountdown.cancel();
            }
            activity.appTimerTextView.setText(null);
            WCS.showLogo = false;
        } else
            activity.startTrialCountdown();
        activity.logDebug("callback - inAppLicenseModeStatus : " + activity.licensedMode);
    }

    @Override
    public void onPipChanged(boolean _status) {
        activity.pipLicensed = _status;
        activity.logDebug("callback - inAppPIPStatus : " + activity.pipLicensed);
    }

    @Override
    public void onAnnotationChanged(boolean _status) {
        activity.annotationLicensed = _status;
        activity.logDebug("callback - inAppAnnotationStatus : " + activity.annotationLicensed);
    }
}
