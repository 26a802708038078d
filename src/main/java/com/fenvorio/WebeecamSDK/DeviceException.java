package com.fenvorio.WebeecamSDK;

public class DeviceException extends Throwable{
    String message;
    int code;

    public DeviceException(Integer code, int i, String message) {
        super(message);
        this.code = i;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
