/*
 * Unchecked exception carrying only a message; callers need not declare it.
 */
package com.fenvorio.WebeecamSDK;

public class NotInitializedException extends RuntimeException {
    public NotInitializedException(String message) {
        super(message);
    }
}
