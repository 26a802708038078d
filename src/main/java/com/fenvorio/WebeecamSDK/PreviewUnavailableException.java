/*
 * WcsException subtype that passes an Integer code and a message.
 */
package com.fenvorio.WebeecamSDK;

public class PreviewUnavailableException extends WcsException {
    public PreviewUnavailableException(Integer code, String message) {
        super(code, message);
    }
}
