/*
 * WcsException for parameter errors, always with code -1.
 */
package com.fenvorio.WebeecamSDK;

public class WcsParameterException extends WcsException{

    public WcsParameterException(String message) {
        super(-1, message);
    }
}
