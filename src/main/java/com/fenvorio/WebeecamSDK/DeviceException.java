/*
 * Checked throwable holding a message and an int code; getCode returns the constructor's status
 * argument, and the Integer code argument is not stored.
 */
package com.fenvorio.WebeecamSDK;

public class DeviceException extends Throwable{
    String message;
    int code;

    public DeviceException(Integer code, int status, String message) {
        super(message);
        this.code = status;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
