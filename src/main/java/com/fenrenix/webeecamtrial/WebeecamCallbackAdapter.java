/*
 * Receives camera client callbacks and forwards most of them to WebeecamActivity by posting a
 * matching Runnable through runOnUiThread. That call runs the task at once when already on the UI
 * thread and queues it otherwise. onPermissionRequired and onRecordingEnded act directly on the
 * calling thread, and onDisconnected both posts DetachResetTask and updates previewOnly inline.
 */
package com.fenrenix.webeecamtrial;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenrenix.webeecamtrial.client.CameraClientListener;

import java.util.ArrayList;
import java.util.Map;

class WebeecamCallbackAdapter implements CameraClientListener {


    final WebeecamActivity activity;

    WebeecamCallbackAdapter(WebeecamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionRequired() {
        // startPreviewOnGrant is cleared before asking; when requestCameraPermission returns true
        // the camera starts straight away.
        activity.startPreviewOnGrant = false;
        if (activity.requestCameraPermission()) {
            activity.cameraController.startCamera();
        }
    }

    @Override
    public void onCameraError(int errorCode) {
        activity.runOnUiThread(new CameraErrorTask(this, errorCode));

    }

    @Override
    public void onCameraOpened(int vendorId, int productId, ArrayList<CameraInfo> cameraList, WCS.DeviceSpeed speed, String sdkVersion) {
        activity.runOnUiThread(new CameraConnectedTask(this, cameraList, sdkVersion, speed, vendorId, productId));
    }

    @Override
    public void onFeaturesLoaded(Map<String, CameraControl> controlHashMap) {
        activity.runOnUiThread(new SetOptionsRunnable(this, controlHashMap));
    }

    @Override
    public void onToggleChanged(boolean isEnabled) {
        activity.runOnUiThread(new RecordingStartRunnable(this, isEnabled));
    }

    @Override
    public void onPipCommandDone(final boolean succeeded, final int pipCommand) {
        activity.runOnUiThread(new PipControlRunnable(this, succeeded, pipCommand));
    }

    @Override
    public void onAndroidCameraAvailability(final boolean hasFrontCamera, final boolean hasBackCamera) {
        activity.runOnUiThread(new CameraAvailabilityRunnable(this, hasFrontCamera, hasBackCamera));
    }

    @Override
    public void onCameraAlreadyOpened() {
        activity.runOnUiThread(new CameraOpenedRunnable(this));
    }

    @Override
    public void onSettingsLoaded(Map<String, CameraControl> controlHashMap) {
        activity.runOnUiThread(new UpdateOptionsRunnable(this, controlHashMap));
    }

    @Override
    public void onRecordingEnded() {
        // Set directly without a UI-thread hop, since only the shared flag changes.
        AppConfig.recording = false;
    }


    @Override
    public void onCaptureDone() {
        activity.runOnUiThread(new PreviewResolutionTask(this));
    }

    @Override
    public void onDisconnected() {
        activity.runOnUiThread(new DetachResetTask(this));
        // Runs on the caller's thread, not inside DetachResetTask. If previewOnly is still set,
        // one analytics event is sent and the flag is cleared, so the next disconnect does not
        // repeat it unless the flag is set again.
        if (activity.previewOnly) {
            WebeecamActivity.sendAnalyticsEvent("Only Preview", "No Capture/ Recording", null);
            activity.previewOnly = false;
        }

    }
}
