/*
 * Checked throwable carrying a configuration error message, also kept privately.
 */
package com.fenvorio.WebeecamSDK;

public class ConfigException extends Throwable{
    private String message;

    public ConfigException(String message) {
        super(message);
        this.message = message;
    }
}
