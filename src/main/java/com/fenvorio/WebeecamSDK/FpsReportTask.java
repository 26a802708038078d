package com.fenvorio.WebeecamSDK;

/**
 * Runs while the device streams: reports the frame rate the device delivers once a second
 */
class FpsReportTask implements Runnable {
    private final WCS wcs;

    FpsReportTask(WCS wcs) {
        this.wcs = wcs;
    }

    @Override
    public void run() {
        if (wcs.wcsListener != null) {
            wcs.wcsListener.onFpsChanged(WCS.nativeGetFPS());
        }
        // Reposts itself every 1000 ms until it is removed from wcs.handler.
        wcs.handler.postDelayed(this, 1000L);
    }
}
