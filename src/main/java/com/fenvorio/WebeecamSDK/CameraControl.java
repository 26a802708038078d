package com.fenvorio.WebeecamSDK;

import java.io.Serializable;

/**
 * A UVC control of the camera: current, default, min, max and step values
 */
public class CameraControl implements Serializable {
    private int value;
    private int defaultValue;
    private int min;
    private int max;
    private int step;
    private boolean enabled;

    public CameraControl(int value, int defaultValue, int min, int max, int step) {
        this.value = value;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getDefault() {
        return defaultValue;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getStep() {
        return step;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAvailable() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
