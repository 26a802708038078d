/*
 * Applies the reported USB link speed on the UI thread: it stores the speed, clears one resolution
 * bit in both the MJPG and YUV masks and sends the connection type as an analytics event. It then
 * sets format flags and the default resolution from the mask of the current preview format.
 */
package com.fenrenix.webeecamtrial;

import com.fenvorio.WebeecamSDK.WCS;

class UsbSpeedTask implements Runnable {

    final WebeecamActivity activity;
    final WCS.DeviceSpeed speed;

    UsbSpeedTask(WebeecamActivity activity, WCS.DeviceSpeed speed) {
        this.activity = activity;
        this.speed = speed;
    }

    @Override
    public void run() {
        this.activity.usbSpeed = speed;
        this.activity.logDebug("usb speed : " + speed);
        String conType = "";
        switch (this.activity.usbSpeed) {

            case HIGH_SPEED_DEVICE:
                // 0xfb clears bit 2 (value 4) and 0xfe clears bit 0 (value 1), and both also drop
                // any bit above 7; e.g. mask 0x0f becomes 0x0b at high speed or 0x0e at super
                // speed. Other speeds change no mask and send no event.
                this.activity.mjpgResolutionMask &= 0xfb;
                this.activity.yuvResolutionMask &= 0xfb;
                conType = "USB 2.0";
                WebeecamActivity.sendAnalyticsEvent("USB Connection type", conType, null);
                break;
            case SUPPER_SPEED_DEVICE:
                this.activity.mjpgResolutionMask &= 0xfe;
                this.activity.yuvResolutionMask &= 0xfe;
                conType = "USB 3.0";
                WebeecamActivity.sendAnalyticsEvent("USB Connection type", conType, null);
                break;
        }

        if (this.activity.previewFormat.equals("MJPG")) {
            this.activity.setFormatFlags(this.activity.mjpgResolutionMask, this.activity.mjpgFlags);
            this.activity.applyDefaultResolution(this.activity.mjpgResolutionMask);
        } else {
            this.activity.setFormatFlags(this.activity.yuvResolutionMask, this.activity.yuvFlags);
            this.activity.applyDefaultResolution(this.activity.yuvResolutionMask);
        }
        if (AppConfig.previewMode == 65) {
            this.activity.cameraPreview.setPreviewSize(AppConfig.previewWidth, AppConfig.previewHeight);
        }
        if (AppConfig.captureMode == 70) {
            this.activity.loadLastCapture();
        }

    }
}
