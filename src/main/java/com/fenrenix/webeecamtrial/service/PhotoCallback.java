/*
 * Annotation listener that passes each ready bitmap to the SDK's setAnnotationBitmap for the
 * controller's current camera handle; stroke ends are ignored.
 */
package com.fenrenix.webeecamtrial.service;

import android.graphics.Bitmap;

import com.fenvorio.WebeecamSDK.PreviewUnavailableException;
import com.fenvorio.WebeecamSDK.WcsIoException;
import com.fenvorio.WebeecamSDK.WcsOpenException;
import com.fenvorio.WebeecamSDK.DeviceNotOpenedException;
import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.annotation.AnnotationRegistry;

class PhotoCallback implements AnnotationRegistry.AnnotationListener {

    final CameraPreviewController owner;

    PhotoCallback(CameraPreviewController owner) {
        this.owner = owner;
    }

    @Override public void onStrokeEnd() { }

    /**
     * The bitmap is passed on only while AppConfig.recording is set and both the bitmap and webcam
     * are non-null; otherwise it is dropped. SDK exceptions are printed, not rethrown.
     */
    @Override public void onBitmapReady(Bitmap mBit) {
        try {
            if (AppConfig.recording && mBit != null) {
                if (owner.webcam != null)
                    owner.webcam.setAnnotationBitmap(owner.cameraHandle, mBit);
            }
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException e) { e.printStackTrace(); }
    }

}
