/*
 * Receives the events that CameraClient's worker relays from the UVC service: permission requests,
 * errors, camera opening, loaded controls, recording state, capture, PIP results and
 * disconnection.
 */
package com.fenrenix.webeecamtrial.client;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;

import java.util.ArrayList;
import java.util.Map;

public interface CameraClientListener {

    void onPermissionRequired();

    void onCameraError(int errorCode);

    /**
     * CameraClient sends an empty list when the service gives none, and decodes deviceSpeed from
     * an ordinal.
     */
    void onCameraOpened(int vendorId, int productId, ArrayList<CameraInfo> formats, WCS.DeviceSpeed deviceSpeed, String version);

    void onFeaturesLoaded(final Map<String, CameraControl> properties);

    /**
     * Fed by onRecordingChanged, so isOn carries recording status.
     */
    void onToggleChanged(final boolean isOn);

    void onCaptureDone();

    void onPipCommandDone(boolean success, int command);

    void onAndroidCameraAvailability(boolean front, boolean back);

    void onCameraAlreadyOpened();

    void onSettingsLoaded(Map<String, CameraControl> properties);

    void onRecordingEnded();

    void onDisconnected();
}
