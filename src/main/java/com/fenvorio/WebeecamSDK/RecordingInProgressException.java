/*
 * WcsException subtype that passes an Integer code and a message.
 */
package com.fenvorio.WebeecamSDK;

public class RecordingInProgressException extends WcsException {
    public RecordingInProgressException(Integer code, String message) {
        super(code, message);
    }
}
