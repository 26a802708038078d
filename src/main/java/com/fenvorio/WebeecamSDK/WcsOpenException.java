/*
 * WcsException that passes the given code and message straight to the base.
 */
package com.fenvorio.WebeecamSDK;

public class WcsOpenException extends WcsException{
    public WcsOpenException(Integer code, String message) {
        super(code, message);
    }
}
