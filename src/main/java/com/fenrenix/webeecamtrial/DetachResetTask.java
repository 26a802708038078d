package com.fenrenix.webeecamtrial;

import java.util.TimerTask;

class DetachResetTask extends TimerTask {
    final WebeecamCallbackAdapter owner;
    DetachResetTask(WebeecamCallbackAdapter _owner) {
        owner = _owner;
    }
    public void run() {
        owner.activity.log("On dettached");
        owner.activity.setUiEnabled(false);
        owner.activity.yuvResolutionMask = 0;
        owner.activity.mjpgResolutionMask = 0;
        owner.activity.previewWidth = 0;
        owner.activity.previewHeight = 0;
        owner.activity.previewFormat = null;
        owner.activity.cameraConnected = false;
        owner.activity.dayResetTimer.cancel();
        owner.activity.recordingTimerTextView.setText("");
        owner.activity.mjpgFlags = null;
        owner.activity.yuvFlags = null;
        owner.activity.mjpgFlags = new ResolutionFlags();
        owner.activity.yuvFlags = new ResolutionFlags();
        owner.activity.recreateResolutionMenu();

        AppConfig.sessionActive = false;
        AppConfig.cameraOpened = false;
        AppConfig.previewMode = 0x40;

        if (owner.activity.aboutDialog != null) {
            if (owner.activity.aboutDialog.isShowing()) {
                owner.activity.aboutDialog.dismiss();
            }
            owner.activity.aboutWasShowing = false;
        }

        owner.activity.transparentLayout.setBackgroundColor(0);
        if (owner.activity.pipFragment == null) {
            owner.activity.startOptionFragment(6);
        }
        owner.activity.pipFragment.setPipState(false, true);
        owner.activity.pipFragment.pipMode = 0x4A;
        owner.activity.annotationView.clear();
        owner.activity.annotationView.setAnnotationMode(false);
        if (owner.activity.uvcFragment == null) {
            owner.activity.startOptionFragment(4);
        }
        owner.activity.uvcFragment.reset();
        if (owner.activity.annotationFragment == null) {
            owner.activity.startOptionFragment(5);
        }
        owner.activity.annotationFragment.setLevel(85);

        owner.activity.annotationFragment.setAnnotationEnabled(false);
        if (owner.activity.advanceSettingFragment == null) {
            owner.activity.startOptionFragment(1);
        }
        owner.activity.advanceSettingFragment.reset();
        owner.activity.advanceSettingFragment.updateState(false, -1);
        if (owner.activity.settingFragment == null) {
            owner.activity.startOptionFragment(2);
        }
        owner.activity.settingFragment.reset();
        owner.activity.pipPosition = WebeecamActivity.PipCommand.BOTTOM_RIGHT;
    }
}
