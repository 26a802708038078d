/*
 * Keeps WCS.devices in step with USB events. On attach, a device that passes the class and ID
 * checks is added and the listener told. On detach, a known device is removed, its streaming is
 * shut down if it was the open one, and the listener told. Map changes and the shutdown run under
 * the WCS monitor; the listener calls happen outside it.
 */
package com.fenvorio.WebeecamSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * Keeps the attached devices up to date on USB attach/detach and tells the listener
 */
class UsbEventReceiver extends BroadcastReceiver {
    private final WCS wcs;

    UsbEventReceiver(WCS wcs) {
        this.wcs = wcs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        // An intent without a device extra is ignored for either action.
        if (device == null) {
            return;
        }
        Integer deviceId = device.getDeviceId();
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // the same devices that init lists
            if (device.getDeviceClass() != UsbConstants.USB_CLASS_MISC
                    || 0x1519 == device.getVendorId() || 0x0443 == device.getProductId()) {
                // A device whose class is not USB_CLASS_MISC, or with the vendor ID or product ID
                // listed here, is skipped with no callback.
                return;
            }
            synchronized (wcs) {
                // Attaching an ID already present replaces its UsbDevice entry.
                wcs.devices.put(deviceId, device);
            }
            if (WCS.debugLogging) {
                Log.d("WCS", "Device attached: " + deviceId);
            }
            if (wcs.wcsListener != null) {
                wcs.wcsListener.onDeviceAttached(deviceId);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            synchronized (wcs) {
                // A device never added, such as one filtered out on attach, gets no detach
                // callback.
                if (wcs.devices.remove(deviceId) == null) {
                    return;
                }
                // Recording and FPS reports are stopped before the native device is closed; then
                // the camera is stopped and openDeviceId reset to 0.
                if (WCS.openDeviceId.equals(deviceId)) {
                    wcs.stopRecordingThread();
                    wcs.stopFpsReports();
                    WCS.nativeCloseDevice(deviceId);
                    wcs.stopAndroidCamera();
                    WCS.openDeviceId = 0;
                }
            }
            if (WCS.debugLogging) {
                Log.d("WCS", "Device detached: " + deviceId);
            }
            if (wcs.wcsListener != null) {
                wcs.wcsListener.onDeviceDetached(deviceId);
            }
        }
    }
}
