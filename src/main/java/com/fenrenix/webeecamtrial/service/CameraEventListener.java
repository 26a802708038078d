/*
 * Receives camera SDK events through WCS.WcsListener and applies them to the shared
 * CameraPreviewController, the static AppConfig flags and the client callback. Attach checks USB
 * permission, a granted permission opens the device unless the app is paused, and detach resets
 * the device fields. When a capture or recording completes, the listener posts a toast to the UI
 * thread, has the file scanned into the media store and notifies the callback.
 */
package com.fenrenix.webeecamtrial.service;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.fenvorio.WebeecamSDK.NotInitializedException;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsIoException;
import com.fenvorio.WebeecamSDK.WcsStatusException;
import com.fenrenix.webeecamtrial.AppConfig;

import java.io.File;

class CameraEventListener implements WCS.WcsListener {

    /**
     * Controller whose fields and callback every handler reads or writes; the posted toast tasks
     * reach it through this field.
     */
    final CameraPreviewController owner;

    CameraEventListener(CameraPreviewController owner) {
        this.owner = owner;
    }

    /**
     * Raises the stored rate to fps + 5 when fps is above 10 and the preview rate is more than
     * five higher. For example, fps 20 with previewFps 30 gives 25, fps 20 with previewFps 24
     * stays 20, and fps 8 always stays 8.
     */
    @Override public void onFpsChanged(int fps) {
        AppConfig.currentFps = (fps > 10 && owner.previewFps > fps + 5) ?
                fps + 5 : fps;
    }

    @Override public void onDeviceDetached(Integer deviceId) {
        if (AppConfig.recording) AppConfig.recording = false;
        owner.deviceConnected = false;
        owner.showToast("Camera un-plugged");
        if (owner.callback != null) owner.callback.onDisconnected();
        owner.deviceIndex = 0;
        owner.cameraHandle = 0;
        // Both fields are static, so this reset reaches every controller instance, not only owner.
        CameraPreviewController.previewConfigured = false;
        CameraPreviewController.supportedFormats.clear();
    }

    @Override public void onPermissionResult(Integer deviceId, boolean granted) {
        if (granted) {
            AppConfig.usbPermissionPending = false;
            owner.deviceIndex = deviceId;
            // A grant that arrives while the app is paused records the device index but does not
            // open the device.
            if (!AppConfig.appPaused) {
                owner.openDevice();
            } else {
                owner.logMessage("app is in pause, so do not proceed..");
            }
        } else {
            // A denial issues a new permission request for the same device, and
            // usbPermissionPending is left unchanged.
            try {
                if (owner.webcam != null) {
                    owner.webcam.requestDevicePermission(deviceId);
                }
            } catch (WcsStatusException | NotInitializedException | WcsIoException e) {
                e.printStackTrace();
            }
        }
    }

    @Override public void onCaptureFinished(String message) {
        if (message != null) {
            // A non-null message is used as the saved file's path; null means the capture failed.
            owner.runOnUiThread(new ImageSavedTask(this, message));
            owner.callback.onImageSaved();
            owner.logMessage("Image saved at " + message);
            owner.appContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(message)))); // refresh media
        } else {
            owner.runOnUiThread(new ImageErrorTask(this));
        }
        // Runs after both success and failure, once the outcome-specific notifications are done.
        owner.callback.onCaptureDone();
    }

    @Override public void onDeviceAttached(Integer deviceId) {
        owner.deviceIndex = deviceId;
        try {
            if (owner.webcam != null
                    && !owner.webcam.getDevicePermissionStatus(deviceId)) {
                // From API level 28 the client callback handles the permission prompt; older
                // levels request permission here and mark it pending.
                if ( Build.VERSION.SDK_INT >= 28 ) {
                    owner.callback.onPermissionRequired();
                } else {
                    AppConfig.usbPermissionPending = true;
                    owner.webcam.requestDevicePermission(deviceId);
                }
                owner.logMessage("inside onAttach.." + deviceId);
            }
        } catch (WcsIoException | WcsStatusException | NotInitializedException e) { e.printStackTrace(); }
        // Set even when the permission query throws, so the device counts as connected whatever
        // its permission state.
        owner.deviceConnected = true;
    }

    @Override public void onRecordingFinished(String message) {
        if (message != null) {
            owner.runOnUiThread(new RecordingSavedTask(CameraEventListener.this, message));
            AppConfig.recording = false;
            owner.logMessage("Recording saved at " + message);
            // Recording files are indexed through MediaScannerConnection, whereas images use the
            // scan broadcast.
            MediaScannerConnection.scanFile(owner.appContext, new String[]{message}, null, null);
        } else {
            owner.runOnUiThread(new RecordingErrorTask(CameraEventListener.this));
        }
        owner.callback.onRecordingEnded();
    }
}
