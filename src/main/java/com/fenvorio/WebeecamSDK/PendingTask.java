package com.fenvorio.WebeecamSDK;

/**
 * Runs while the device streams: reports the frame rate the device delivers once a second
 */
class PendingTask implements Runnable {
    private final WCS wcs;

    PendingTask(WCS wcs) {
        this.wcs = wcs;
    }

    @Override
    public void run() {
        if (wcs.wcsListener != null) {
            wcs.wcsListener.onFpsChanged(WCS.nativeGetFPS());
        }
        wcs.handler.postDelayed(this, 1000L);
    }
}
