/*
 * WcsException whose code is always -1, built from a message alone.
 */
package com.fenvorio.WebeecamSDK;

public class WcsBusyException extends WcsException{
    public WcsBusyException(String message) {
        super(-1, message);
    }
}
