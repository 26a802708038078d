package com.fenrenix.webeecamtrial.callback;

public interface CaptureListener {

    void onDeviceClose();

    void onPreviewStart();

    void onSettingsRead();

    void onQueueCleared();
}
