package com.fenrenix.webeecamtrial.client;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;

import java.util.ArrayList;
import java.util.Map;

public interface CameraClientListener {

    void onInitialized();

    void onPipControl(int data);

    void onCameraOpened(int i, int detail, ArrayList<CameraInfo> connectedCameraDetails, WCS.DeviceSpeed deviceSpeed, String deviceName);

    void onFeaturesLoaded(final Map<String, CameraControl> properties);

    void onToggleChanged(final boolean isOn);

    void onDeviceClosed();

    void onModeChanged(boolean status, int data);

    void onFlagChanged(boolean flag1, boolean flag2);

    void onDeInitialized();

    void onSettingsLoaded(Map<String, CameraControl> properties);

    void onPreviewStarted();

    void onError();
}
