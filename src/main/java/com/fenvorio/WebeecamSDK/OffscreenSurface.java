/*
 * Binds to eglCore and creates its width-by-height offscreen surface at construction.
 */
package com.fenvorio.WebeecamSDK;

public class OffscreenSurface extends EglSurfaceBase {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }
}
