/*
 * The trial session countdown. Each tick shows the remaining whole seconds and warns with toasts
 * near the end. When it finishes, it stops recording, the preview and the camera, then shows a
 * dialog that cannot be cancelled and offers Purchase or Quit.
 */
package com.fenrenix.webeecamtrial;

import android.os.CountDownTimer;
import android.view.View;

class TrialTimeoutTimer extends CountDownTimer {
    final WebeecamActivity activity;
    TrialTimeoutTimer(WebeecamActivity _activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = _activity;
    }

    @Override
    public void onTick(long l) {
        // Integer division truncates, so 10,999 ms shows as 10 seconds and triggers the first
        // warning.
        long seconds = l / 1000;
        activity.appTimerTextView.setText("Webeecam Free closes in " + seconds + " Seconds");
        if (seconds == 10)
            activity.showToast("Trial version Timeout! Please buy Full Version");
        if (seconds == 5)
            activity.showToast("Trial version Timed out! Please buy Full Version to enjoy more!");

    }

    @Override
    public void onFinish() {
        activity.logDebug("**Demo Timeout Closing ");
        // Recording is stopped before the camera is closed, and captureMode returns to its initial
        // 70.
        if (AppConfig.recording) {
            activity.onToggleChanged(false);
            AppConfig.captureMode = 70;
        }

        activity.appTimerTextView.setText("");
        activity.appTimerTextView.setVisibility(View.INVISIBLE);

        if (activity.cameraController != null) {
            activity.cameraController.stopPreview();
            activity.cameraController.closeDevice();
        }

        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Session Timed out!");
        dialogBuilder.setMessage("Please restart app to continue using Webeecam Free.\n" + "Liked what you used? Click on Purchase to Buy FULL version.");
        // The dialog cannot be cancelled, so the user must choose Purchase or Quit.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Purchase", new StopRecordingListener(activity));
        dialogBuilder.setNegativeButton("Quit", new ExitAppListener(this));
        activity.dialog = dialogBuilder.create();

        if (AppConfig.toast != null)
            AppConfig.toast.cancel();
        // The dialog is not shown once the activity is finishing.
        if (!activity.isFinishing())
            activity.dialog.show();
    }
}
