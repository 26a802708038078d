package com.fenvorio.WebeecamSDK;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;

/**
 * Drives the phone's own camera for the picture-in-picture view
 */
class CameraController {
    private Camera camera = null;
    private int activeCameraType = -1;

    /**
     * A camera type the SDK knows: back or front
     */
    boolean isSupportedCameraType(int cameraType) {
        return cameraType == Camera.CameraInfo.CAMERA_FACING_BACK
                || cameraType == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    int getActiveCameraType() {
        return activeCameraType;
    }

    Camera.Parameters getCameraParameters(int cameraType) throws FrameException {
        if (camera != null && activeCameraType == cameraType) {
            return camera.getParameters();
        }
        int cameraId = findCameraId(cameraType);
        if (cameraId < 0) {
            // the phone has no camera of this type
            return null;
        }
        Camera probe = null;
        try {
            probe = Camera.open(cameraId);
            return probe.getParameters();
        } catch (RuntimeException e) {
            throw new FrameException("Unable to read parameters of camera type " + cameraType);
        } finally {
            if (probe != null) {
                probe.release();
            }
        }
    }

    boolean startCamera(int cameraType, Camera.Parameters params, SurfaceTexture texture) {
        stopCamera();
        try {
            camera = Camera.open(findCameraId(cameraType));
            camera.setParameters(params);
            camera.setPreviewTexture(texture);
            camera.startPreview();
            activeCameraType = cameraType;
            return true;
        } catch (IOException | RuntimeException e) {
            if (WCS.debugLogging) {
                Log.e("WCS-CameraController", "Unable to start camera", e);
            }
            if (camera != null) {
                camera.release();
                camera = null;
            }
            activeCameraType = -1;
            return false;
        }
    }

    void stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        activeCameraType = -1;
    }

    private int findCameraId(int cameraType) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraType) {
                return i;
            }
        }
        return -1;
    }
}
