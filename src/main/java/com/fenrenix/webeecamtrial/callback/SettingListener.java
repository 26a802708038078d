/*
 * Callback pair reporting a setting's current value, optionally with its maximum.
 */
package com.fenrenix.webeecamtrial.callback;

public interface SettingListener {

    void onSettingsChanged(int current, int max);
    void onSettingChanged(int current);
}
