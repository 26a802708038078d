/*
 * Runs once the camera reports it is open. It marks the activity connected, starts the FPS timer
 * and the preview, sizes the preview view and hides the overlays while a settings menu is open. It
 * then carries out any snapshot or recording that was requested before the camera was ready.
 */
package com.fenrenix.webeecamtrial;

import android.view.View;

class CameraOpenedRunnable implements Runnable {
    final WebeecamCallbackAdapter owner;
    CameraOpenedRunnable(WebeecamCallbackAdapter owner) {
        this.owner = owner;
    }
    public void run() {
        owner.activity.logDebug("cameraAlreadyOpened invoked");
        owner.activity.cameraConnected = true;
        owner.activity.startFpsTimer();

        // A frame rate of 0 means none was chosen, so the lowest rate supported for the current
        // format and size is used.
        if (owner.activity.frameRate == 0)
            owner.activity.frameRate = owner.activity.findMinFrameRate(owner.activity.previewFormat,
                    owner.activity.previewWidth, owner.activity.previewHeight);
        owner.activity.cameraController.startPreview(owner.activity.previewFormat,
                owner.activity.previewWidth, owner.activity.previewHeight, owner.activity.frameRate);

        // With previewMode 0x40 the view follows the activity's camera size; otherwise it uses the
        // size stored in AppConfig.
        if (AppConfig.previewMode == 0x40) {
            owner.activity.cameraPreview.setPreviewSize(owner.activity.previewWidth, owner.activity.previewHeight);
        } else {
            owner.activity.cameraPreview.setPreviewSize(AppConfig.previewWidth, AppConfig.previewHeight);
        }

        if (owner.activity.resolutionSettingMenu.getVisibility() == View.VISIBLE ||
                owner.activity.pipControlMenu.getVisibility() == View.VISIBLE ||
                owner.activity.uvcSettingMenu.getVisibility() == View.VISIBLE) {
            owner.activity.annotationControlMenu.setVisibility(View.INVISIBLE);
            owner.activity.annotationView.setVisibility(View.INVISIBLE);
            owner.activity.fpsTextView.setVisibility(View.INVISIBLE);
            owner.activity.cartButton.setVisibility(View.INVISIBLE);
            owner.activity.appTimerTextView.setVisibility(View.INVISIBLE);
        }

        if (owner.activity.pendingSnapshot) {
            owner.activity.takeSnapshot();
        }
        if (owner.activity.pendingVideo) {
            try {
                // Blocks the thread running this runnable for one second before recording starts.
                // If the wait is interrupted, the stack trace is printed and recording is not
                // started.
                Thread.sleep(1000);
                owner.activity.onToggleChanged(true);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
