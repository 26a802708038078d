/*
 * Returns the activity to its no-camera state after a device detaches. It disables the UI, clears
 * the resolution masks, preview size and format, and stops the recording timer. It then rebuilds
 * empty format lists, resets the shared AppConfig flags, closes the about dialog and puts the
 * fragments back to their defaults. Each fragment field that is null is looked up with
 * findFragment and used at once, so a lookup that leaves the field null makes the task throw.
 */
package com.fenrenix.webeecamtrial;

import java.util.TimerTask;

class DetachResetTask extends TimerTask {
    final WebeecamCallbackAdapter owner;
    DetachResetTask(WebeecamCallbackAdapter owner) {
        this.owner = owner;
    }
    public void run() {
        owner.activity.logDebug("On dettached");
        owner.activity.setUiEnabled(false);
        owner.activity.yuvResolutionMask = 0;
        owner.activity.mjpgResolutionMask = 0;
        owner.activity.previewWidth = 0;
        owner.activity.previewHeight = 0;
        owner.activity.previewFormat = null;
        owner.activity.cameraConnected = false;
        owner.activity.recordingTimer.cancel();
        owner.activity.videoTimerTextView.setText("");
        // Fresh FormatFlags objects must be in place before populateFormatLists, so that the
        // rebuilt lists start from empty flags rather than from the detached camera's.
        owner.activity.mjpgFlags = null;
        owner.activity.yuvFlags = null;
        owner.activity.mjpgFlags = new FormatFlags();
        owner.activity.yuvFlags = new FormatFlags();
        owner.activity.populateFormatLists();

        AppConfig.capturing = false;
        AppConfig.cameraOpened = false;
        // Restoring 0x40 makes the next camera-opened run size the preview from the activity's own
        // dimensions.
        AppConfig.previewMode = 0x40;

        if (owner.activity.aboutDialog != null) {
            if (owner.activity.aboutDialog.isShowing()) {
                owner.activity.aboutDialog.dismiss();
            }
            // Clearing aboutWasShowing means the dismissed dialog is no longer recorded as open.
            owner.activity.aboutWasShowing = false;
        }

        owner.activity.transparentLayout.setBackgroundColor(0);
        if (owner.activity.pipFragment == null) {
            owner.activity.findFragment(WebeecamActivity.PIP_FRAGMENT);
        }
        owner.activity.pipFragment.setSwitchState(false, true);
        owner.activity.pipFragment.selectedPosition = 0x4A;
        owner.activity.annotationView.clear();
        owner.activity.annotationView.setAnnotationMode(false);
        if (owner.activity.uvcFragment == null) {
            owner.activity.findFragment(WebeecamActivity.CAMERA_SETTINGS_FRAGMENT);
        }
        owner.activity.uvcFragment.resetControls();
        if (owner.activity.annotationFragment == null) {
            owner.activity.findFragment(WebeecamActivity.ANNOTATION_FRAGMENT);
        }
        owner.activity.annotationFragment.setPenColor(85);

        owner.activity.annotationFragment.setAnnotationEnabled(false);
        if (owner.activity.advanceSettingFragment == null) {
            owner.activity.findFragment(WebeecamActivity.ADVANCED_FRAGMENT);
        }
        owner.activity.advanceSettingFragment.onMenuClosed();
        owner.activity.advanceSettingFragment.setAnnotationState(false, -1);
        if (owner.activity.settingFragment == null) {
            owner.activity.findFragment(WebeecamActivity.RIGHTSIDE_FRAGMENT);
        }
        owner.activity.settingFragment.resetToDefault();
        owner.activity.pipPosition = WebeecamActivity.PipCommand.BOTTOM_RIGHT;
    }
}
