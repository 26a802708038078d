/*
 * WcsException subtype that passes an Integer code and a message.
 */
package com.fenvorio.WebeecamSDK;

public class PreviewNotFoundException extends WcsException {
    public PreviewNotFoundException(Integer code, String message) {
        super(code, message);
    }
}
