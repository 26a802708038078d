package com.fenvorio.WebeecamSDK;

import android.view.Surface;

import media.recording.encoder.MediaEncoder;

/**
 * The video encoder's input surface: the render thread draws each recorded frame into it
 */
public class FrameRenderer extends EglSurfaceBase {
    private final MediaEncoder encoder;

    public FrameRenderer(EglCore eglCore, MediaEncoder encoder, int width, int height) {
        super(eglCore);
        this.encoder = encoder;
        Surface surface = encoder.getInputSurface();
        // The encoder must already be prepared, since its input surface is made in prepare.
        createWindowSurface(surface, width, height);
    }

    /**
     * Makes the encoder's surface the drawing target
     */
    public void beginFrame() {
        makeCurrent();
    }

    /**
     * Stamps the drawn frame with the camera frame's time
     */
    public void setFrameTime(long timestampNanos) {
        setPresentationTime(timestampNanos);
    }

    /**
     * Hands the frame to the encoder
     */
    public void endFrame() {
        swapBuffers();
        // The encoder thread is asked to drain only after the swap has queued the frame.
        encoder.setMode(MediaEncoder.MODE_FRAME_AVAILABLE);
    }

    public void release() {
        releaseEglSurface();
    }
}
