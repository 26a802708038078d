/*
 * Checked throwable carrying a stream error message, also kept privately.
 */
package com.fenvorio.WebeecamSDK;

public class StreamException extends Throwable{
    private String message;

    public StreamException(String message) {
        super(message);
        this.message = message;
    }
}
