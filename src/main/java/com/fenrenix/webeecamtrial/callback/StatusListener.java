package com.fenrenix.webeecamtrial.callback;

public interface StatusListener {
    void onDeviceCount(int count);

    void onCameraReady();
}
