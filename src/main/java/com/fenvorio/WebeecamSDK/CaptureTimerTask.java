package com.fenvorio.WebeecamSDK;

import android.util.Log;

import java.util.TimerTask;

/**
 * Gives up a capture when no frame arrived in time and reports the failure
 */
class CaptureTimerTask extends TimerTask {
    private final RenderMaster.RenderThread renderThread;

    CaptureTimerTask(RenderMaster.RenderThread renderThread) {
        this.renderThread = renderThread;
    }

    @Override
    public void run() {
        if (renderThread.captureRequested) {
            renderThread.captureRequested = false;
            if (WCS.debugLogging) {
                Log.d("WCS-RenderThread", "Frame capture timed out");
            }
            WCS.WcsListener callback = renderThread.getCallback();
            if (callback != null) {
                callback.onCaptureFinished(null);
            }
        }
        renderThread.captureTimer.cancel();
    }
}
