package com.fenrenix.webeecamtrial.client;

import android.graphics.Bitmap;

/** What the main screen asks of the camera; {@link CameraClient} carries each call to the camera service. */
public interface CameraController {

    void init();

    void setSdkKey(Integer resId);

    void startCamera();

    void restartPreview();

    void initializeDevice();

    void checkAndroidCameras();

    void startPreview(String format, Integer width, Integer height, Integer fps);

    void setResolution(String format, Integer width, Integer height, Integer fps);

    void setStreamFormat(String format, Integer width, Integer height, Integer fps);

    void stopPreview();

    void captureSnapshot();

    void startRecording();

    void stopRecording();

    void setMicEnabled(Boolean enabled);

    void sendPipCommand(int command);

    void setAnnotationBitmap(Bitmap bitmap);

    void setAnnotationEnabled(Boolean enabled);

    void setControlValue(Integer control, Integer value);

    void clearPendingControlValues();

    void resetControls();

    void pause();

    void closeDevice();

    void release();
}
