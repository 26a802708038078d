/*
 * WcsException whose code is always -1, built from a message alone.
 */
package com.fenvorio.WebeecamSDK;

public class WcsGeneralException extends WcsException{
    public WcsGeneralException(String message) {
        super(-1, message);
    }
}
