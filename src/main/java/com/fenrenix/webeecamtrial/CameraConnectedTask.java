/*
 * Carries the details of a newly opened camera onto the UI thread and feeds them into
 * WebeecamActivity, reached through the owning callback adapter: SDK version, resolution list,
 * format lists, the attach event and the fps timer. It then replays a snapshot or recording
 * flagged as pending, and probes the device's built-in cameras when camera permission is held.
 */
package com.fenrenix.webeecamtrial;

import com.fenvorio.WebeecamSDK.WCS;

import java.util.ArrayList;

class CameraConnectedTask implements Runnable {


    final WebeecamCallbackAdapter owner;

    final ArrayList cameraList;
    final String sdkVersion;
    final WCS.DeviceSpeed speed;
    final int vendorId;
    final int productId;

    CameraConnectedTask(WebeecamCallbackAdapter owner, ArrayList cameraList, String sdkVersion, WCS.DeviceSpeed speed, int vendorId, int productId) {
        this.owner = owner;
        this.cameraList = cameraList;
        this.sdkVersion = sdkVersion;
        this.speed = speed;
        this.vendorId = vendorId;
        this.productId = productId;
    }

    @Override
    public void run() {
        // An empty list shows the warning but does not stop the run: the empty list is still
        // stored and parsed like any other.
        if (cameraList.size() == 0) {
            owner.activity.showMessageDialog("Low memory Error", "Connected camera is not supported in this device. Required atleast 2GB RAM memory to use this camera.");
        }
        owner.activity.sdkVersion = this.sdkVersion;
        WebeecamActivity.resolutionList = cameraList;
        owner.activity.populateFormatLists();
        owner.activity.parseResolutionList(cameraList, this.speed);
        owner.activity.onCameraAttached(this.vendorId, this.productId);
        owner.activity.startFpsTimer();
        if (owner.activity.pendingSnapshot) {
            owner.activity.takeSnapshot();

        }
        if (owner.activity.pendingVideo) {
            owner.activity.onToggleChanged(true);

        }

        // The built-in camera probe and the clearing of pendingCamera happen only with camera
        // permission; otherwise pendingCamera keeps its value.
        if (owner.activity.hasCameraPermission()) {
            owner.activity.cameraController.checkAndroidCameras();
            owner.activity.pendingCamera = false;
        }
    }
}
