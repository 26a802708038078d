package com.fenrenix.webeecamtrial.callback;

public interface StatusListener {
    void onCameraStatus(int count);

    void onCameraReady();
}
