package com.fenvorio.WebeecamSDK;

public class WcsPlainException extends WcsException{
    public WcsPlainException(Integer code, String message) {
        super(code, message);
    }

}
