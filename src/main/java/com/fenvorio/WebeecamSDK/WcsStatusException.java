/*
 * WcsException that also turns its status number into a WcsError constant at construction.
 */
package com.fenvorio.WebeecamSDK;

public class WcsStatusException extends WcsException{
    private WcsError errorType;

    public WcsStatusException(Integer code, int status, String message) {
        super(code, message);
        this.errorType = findErrorType(status);
    }

    /**
     * Linear search over WcsError by code: status -33 gives WCS_ERROR_DEVICE_UNCONFIGURED, and an
     * unknown status such as 5 gives null.
     */
    private WcsError findErrorType(int status) {
        WcsError[] values = WcsError.values();
        for (WcsError element : values) {
            if(element.getCode() == status) {
                return element;
            }
        }
        return null;
    }

    public WcsError getErrorType() {
        return errorType;
    }
}
