/*
 * Callback pair delivering a selected resolution value or frame-rate value.
 */
package com.fenrenix.webeecamtrial.callback;

public interface ValueListener {

    void onResolutionSelected(int value);

    void onFrameRateSelected(int value);
}
