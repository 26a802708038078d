/*
 * Abstract checked base for SDK errors, keeping the numeric code privately and the message
 * publicly.
 */
package com.fenvorio.WebeecamSDK;

public abstract class WcsException extends Exception {
    private Integer code;
    public String message;

    public WcsException(Integer code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
