/*
 * Reacts to the result of a request to start recording.
 */
package com.fenrenix.webeecamtrial;

import android.view.View;

class RecordingStartRunnable implements Runnable {
    final WebeecamCallbackAdapter owner;
    final boolean started;
    RecordingStartRunnable(WebeecamCallbackAdapter owner, boolean started) {
        this.owner = owner;
        this.started = started;
    }
    @Override
    public void run() {
        // On success, the global recording flag, the elapsed timer, the blinking dot and the
        // settings fragment all switch to recording, and the cart button is hidden. On failure, a
        // toast is shown and the capture button is enabled again so the user can retry.
        if (started) {
            AppConfig.recording = true;
            owner.activity.recordingTimer.start();
            owner.activity.showRecordingDot();
            owner.activity.settingFragment.setRecording(true);
            owner.activity.blinkDotLayout.setVisibility(View.VISIBLE);
            owner.activity.cartButton.setVisibility(View.INVISIBLE);
            owner.activity.showToast("Recording");
        } else{
            owner.activity.showToast("Something went wrong with recording. Please try again.");
            owner.activity.settingFragment.captureButton.setEnabled(true);
        }
    }
}
