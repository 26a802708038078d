/*
 * Loops while WCS.streamingActive is set and the thread is not interrupted, requesting a native
 * frame copy once per frame period.
 */
package com.fenvorio.WebeecamSDK;

import android.util.Log;

/**
 * Runs while recording: asks the native side to hand every frame to the recorder
 */
class StreamingThread extends Thread {
    private final WCS wcs;

    StreamingThread(WCS wcs) {
        super("WCS-StreamingThread");
        this.wcs = wcs;
    }

    @Override
    public void run() {
        while (wcs.streamingActive && !isInterrupted()) {
            WCS.nativeFrameCopyRequiredForRecord();
            int fps = WCS.nativeGetFPS();
            try {
                // A non-positive FPS falls back to 30, giving 1000 / 30 = 33 ms; at 25 FPS the
                // sleep is 40 ms.
                Thread.sleep(1000L / (fps > 0 ? fps : 30));
            } catch (InterruptedException e) {
                break;
            }
        }
        if (WCS.debugLogging) {
            Log.d("WCS", "Streaming thread stopped");
        }
    }
}
