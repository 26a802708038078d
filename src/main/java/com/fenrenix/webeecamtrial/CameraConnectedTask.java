package com.fenrenix.webeecamtrial;

import com.fenvorio.WebeecamSDK.WCS;

import java.util.ArrayList;

class CameraConnectedTask implements Runnable {


    final WebeecamCallbackAdapter owner;

    final ArrayList cameraList;
    final String cameraName;
    final WCS.DeviceSpeed speed;
    final int width;
    final int height;

    CameraConnectedTask(WebeecamCallbackAdapter owner, ArrayList CameraList, String cameraName, WCS.DeviceSpeed speed, int width, int height) {
        this.owner = owner;
        this.cameraList = CameraList;
        this.cameraName = cameraName;
        this.speed = speed;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (cameraList.size() == 0) {
            owner.activity.showMessageDialog("Low memory Error", "Connected camera is not supported in this device. Required atleast 2GB RAM memory to use this camera.");
        }
        owner.activity.aboutText = this.cameraName;
        WebeecamActivity.resolutionList = cameraList;
        owner.activity.populateFormatLists();
        owner.activity.parseResolutionList(cameraList, this.speed);
        owner.activity.onCameraAttached(this.width, this.height);
        owner.activity.startFpsTimer();
        if (owner.activity.pendingSnapshot) {
            owner.activity.takeSnapshot();

        }
        if (owner.activity.pendingVideo) {
            owner.activity.onToggleChanged(true);

        }

        if (owner.activity.hasCameraPermission()) {
            owner.activity.cameraController.startPreview();
            owner.activity.pendingCamera = false;
        }
    }
}
