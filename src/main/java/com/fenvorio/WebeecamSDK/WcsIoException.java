/*
 * WcsException that passes the given code and message straight to the base.
 */
package com.fenvorio.WebeecamSDK;

public class WcsIoException extends WcsException {

    public WcsIoException(Integer code, String message) {
        super(code, message);
    }
}
