/*
 * Handles the USB permission broadcast. It ignores other actions and intents without a device, and
 * reads the grant flag, which is false when absent. It logs the answer when debug logging is on,
 * then passes it to the listener.
 */
package com.fenvorio.WebeecamSDK;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

/**
 * Receives the user's answer to the USB permission request and tells the listener
 */
class PermissionReceiver extends BroadcastReceiver {
    private final WCS wcs;

    PermissionReceiver(WCS wcs) {
        this.wcs = wcs;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!WCS.usbPermissionAction.equals(intent.getAction())) {
            return;
        }
        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if (device == null) {
            return;
        }
        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        Integer deviceId = device.getDeviceId();
        if (WCS.debugLogging) {
            Log.d("WCS", "Permission for device " + deviceId + " granted: " + granted);
        }
        // Answers for devices not in WCS.devices, or with no listener set, are dropped without a
        // callback.
        if (wcs.devices.containsKey(deviceId) && wcs.wcsListener != null) {
            wcs.wcsListener.onPermissionResult(deviceId, granted);
        }
    }
}
