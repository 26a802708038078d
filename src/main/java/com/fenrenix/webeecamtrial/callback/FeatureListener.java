/*
 * Callback pair reporting a feature's integer value or on/off state.
 */
package com.fenrenix.webeecamtrial.callback;

public interface FeatureListener {

    void onFeatureValue(int value);

    void onFeatureToggled(boolean value);
}
