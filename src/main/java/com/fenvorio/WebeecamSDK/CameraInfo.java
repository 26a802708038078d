package com.fenvorio.WebeecamSDK;

import java.io.Serializable;

/**
 * One video mode of the camera: format, frame size and frame rate
 */
public class CameraInfo implements Serializable {
    private String format;
    private int width;
    private int height;
    private int frameRate;

    public CameraInfo(String format, int width, int height, int frameRate) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public String getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getFps() {
        return frameRate;
    }
}
