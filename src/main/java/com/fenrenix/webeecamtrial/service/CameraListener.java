package com.fenrenix.webeecamtrial.service;

import android.os.Looper;
import android.util.Log;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;

import java.util.ArrayList;
import java.util.HashMap;

class CameraListener implements CameraPreviewController.CameraCallback{
    final CameraServer.CameraThread cameraThread ;

    CameraListener(CameraServer.CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void onCameraReady() {
        cameraThread.cameraServer.notifyPermissionRequired();
    }

    @Override
    public void onDeviceInfo(int resolutionPosition, int prevResPosition,
                             ArrayList<CameraInfo> cameraFormats, int previewUVCType,String cameramodel) {
        FrameList formatList = new FrameList(cameraFormats);
        cameraThread.cameraServer.notifyCameraOpened(resolutionPosition, prevResPosition, formatList, previewUVCType,cameramodel);

    }
    @Override
    public void onAvailabilityChanged(boolean previewRequested, boolean captureRequested) {
        cameraThread.cameraServer.notifyCameraDetails(previewRequested,captureRequested);

    }
    @Override
    public void onPreviewControlsLoaded(HashMap<String, CameraControl> cameraControlHashMap) {
        PropertyMap map = new PropertyMap(cameraControlHashMap);
        cameraThread.cameraServer.notifyAutoFeatureValues(map);

    }

    @Override
    public void onCameraControlsLoaded(HashMap<String, CameraControl> cameraControlHashMap) {
        PropertyMap map = new PropertyMap(cameraControlHashMap);
        cameraThread.cameraServer.notifyFeatureValues(map);
    }

    @Override
    public void onDeviceBusy() {
        cameraThread.cameraServer.notifyCameraAlreadyOpened();
    }

    @Override
    public void onModeChanged(int message) {
        cameraThread.cameraServer.notifyCameraInternalError(message);
    }

    @Override
    public void onRecordingState(boolean started) {
        cameraThread.cameraServer.notifyVideoRecordingUI(started);
    }

    @Override
    public void onControlStateChanged(boolean isMaxCount, int modeValue) {
        cameraThread.cameraServer.notifyPIPControlFinished(isMaxCount,modeValue);
    }

    @Override
    public void onDeviceDetached() {
        cameraThread.cameraServer.notifyVideoRecorded();
    }

    @Override
    public void onDisconnected() {
        cameraThread.cameraServer.notifyDetach();
    }

    @Override
    public void onCaptureNotReady() {
        cameraThread.cameraServer.notifyCaptureDone();
    }

    @Override
    public void onStreamReset() {
        if(cameraThread.soundPool != null) {
            cameraThread.soundPool.release();
            cameraThread.soundPool = null;
        }
        cameraThread.cameraServer.notifyUnregister();
        // ends the camera thread's message loop
        Looper.myLooper().quitSafely();
    }

    @Override
    public void onPermissionRequired() {
        Log.d("CameraServer","play shutter");
        cameraThread.soundPool.play(cameraThread.shutterSoundId, 0.2f, 0.2f, 0, 0, 1.0f);
    }

}
