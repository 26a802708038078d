package com.fenvorio.WebeecamSDK;

import android.graphics.SurfaceTexture;

/**
 * Asks the render thread to draw when the camera delivers a frame
 */
class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {
    private final RenderMaster.RenderThread renderThread;

    FrameAvailableListener(RenderMaster.RenderThread renderThread) {
        this.renderThread = renderThread;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The render thread's handler may not exist yet or any more; frames that arrive then are
        // not drawn.
        RenderMaster.RenderHandler handler = renderThread.handler;
        if (handler != null) {
            handler.sendRender();
        }
    }
}
