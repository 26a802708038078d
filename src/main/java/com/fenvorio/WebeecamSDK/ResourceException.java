/*
 * Checked Exception carrying a resource-related message, also kept in a field.
 */
package com.fenvorio.WebeecamSDK;

public class ResourceException extends Exception{
    String message;

    public ResourceException(String s) {
        super(s);
        this.message = s;
    }
}
