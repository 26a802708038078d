/*
 * Adapts events from CameraPreviewController into broadcasts on the owning CameraThread's
 * CameraServer, so that bound clients hear about them. Most callbacks forward one-to-one, first
 * wrapping SDK collections into FrameList or PropertyMap. Two callbacks also touch the thread's
 * shared sound state. onDeInitialized releases the SoundPool and quits the calling thread's
 * Looper. onImageSaved plays the shutter sound that CameraThread preloaded.
 */
package com.fenrenix.webeecamtrial.service;

import android.os.Looper;
import android.util.Log;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;

import java.util.ArrayList;
import java.util.HashMap;

class CameraListener implements CameraPreviewController.CameraCallback{
    /**
     * Owning thread, read for its cameraServer, soundPool and shutterSoundId.
     */
    final CameraServer.CameraThread cameraThread ;

    CameraListener(CameraServer.CameraThread cameraThread) {
        this.cameraThread = cameraThread;
    }

    @Override
    public void onPermissionRequired() {
        cameraThread.cameraServer.notifyPermissionRequired();
    }

    @Override
    public void onDeviceInfo(int vendorId, int productId,
                             ArrayList<CameraInfo> cameraFormats, int deviceSpeed,String version) {
        // Wraps the SDK format list in FrameList, the type that notifyCameraOpened passes to
        // clients.
        FrameList formatList = new FrameList(cameraFormats);
        cameraThread.cameraServer.notifyCameraOpened(vendorId, productId, formatList, deviceSpeed,version);

    }
    @Override
    public void onAvailabilityChanged(boolean front, boolean back) {
        cameraThread.cameraServer.notifyAndroidCameraAvailability(front,back);

    }
    @Override
    public void onAutoControlsLoaded(HashMap<String, CameraControl> cameraControlHashMap) {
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
    public void onCameraError(int errorCode) {
        cameraThread.cameraServer.notifyCameraInternalError(errorCode);
    }

    @Override
    public void onRecordingState(boolean started) {
        cameraThread.cameraServer.notifyVideoRecordingUI(started);
    }

    @Override
    public void onPipCommandDone(boolean success, int command) {
        cameraThread.cameraServer.notifyPIPControlFinished(success,command);
    }

    @Override
    public void onRecordingEnded() {
        cameraThread.cameraServer.notifyVideoRecorded();
    }

    @Override
    public void onDisconnected() {
        cameraThread.cameraServer.notifyDetach();
    }

    @Override
    public void onCaptureDone() {
        cameraThread.cameraServer.notifyCaptureDone();
    }

    @Override
    public void onDeInitialized() {
        // Nulling the field after release stops CameraThread.run from releasing the same pool a
        // second time when its loop ends.
        if(cameraThread.soundPool != null) {
            cameraThread.soundPool.release();
            cameraThread.soundPool = null;
        }
        // Clients are told first, and then the current thread's looper is stopped with quitSafely.
        // When this callback arrives on the camera thread, that lets already-due messages run and
        // then ends CameraThread.run's loop.
        cameraThread.cameraServer.notifyUnregister();
        // ends the camera thread's message loop
        Looper.myLooper().quitSafely();
    }

    @Override
    public void onImageSaved() {
        Log.d("CameraServer","play shutter");
        // Plays at volume 0.2 on both channels, priority 0, no loop and normal rate, using the
        // sound id loaded in CameraThread.initSoundPool.
        cameraThread.soundPool.play(cameraThread.shutterSoundId, 0.2f, 0.2f, 0, 0, 1.0f);
    }

}
