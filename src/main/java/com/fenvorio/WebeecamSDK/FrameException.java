/*
 * Checked throwable that carries a frame-related message, also kept in a field.
 */
package com.fenvorio.WebeecamSDK;

public class FrameException extends Throwable {
    String message;

    public FrameException(String s) {
        super(s);
        this.message = s;
    }
}
