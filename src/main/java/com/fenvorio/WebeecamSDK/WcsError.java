/*
 * Fixed table of error categories, each pairing a negative code with a readable description.
 * WcsStatusException matches a status number against getCode to pick one of these constants, and a
 * number with no match, such as 0, gives no constant.
 */
package com.fenvorio.WebeecamSDK;

public enum WcsError {

    WCS_ERROR_IO (-1, "I/O Error"),
    WCS_ERROR_INVALID_PARAMETER (-2, "Invalid Parameter"),
    WCS_ERROR_BUSY (-3, "Device Buzy"),
    WCS_ERROR_PIPE (-9, "Unsupported Operation"),
    WCS_ERROR_USBMANAGER_OPEN (-30, "USBManager Failed to Open the device."),
    WCS_ERROR_USB_SERVICE (-31, "Unable to obtain System USB Service."),
    WCS_ERROR_SURFACE_NULL (-32, "Surface is NULL."),
    WCS_ERROR_DEVICE_UNCONFIGURED (-33, "Device is not configured."),
    WCS_ERROR_DEVICE_OPEN_FAILED (-34, "Unable to open Device"),
    WCS_ERROR_INVALID_RESOLUTION (-51, "Cannot negotiate requested Resolution"),
    WCS_ERROR_START_STREAM_FAILED (-99, "Camera Internal error. Re-plug the camera and try again");

    private int code;
    private String description;
    /**
     * Every code in the table is distinct, so a lookup by code finds at most one constant.
     */
    WcsError(int code, String desc) {
        this.code = code;
        this.description = desc;
    }
    
    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
