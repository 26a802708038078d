package com.fenvorio.WebeecamSDK;

public class DeviceNotOpenedException extends WcsException{
    public DeviceNotOpenedException(Integer code, String message) {
        super(code, message);
    }

}
