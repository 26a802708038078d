/*
 * Attaches the recorder's encoders to the render thread as each one is prepared: the audio encoder
 * as it is, the video encoder wrapped in a FrameRenderer around its input surface. When an encoder
 * stops, this callback releases its own surface. Once the recorder reports it is finished, it
 * passes the output path to the WCS listener, or null when nothing was saved.
 */
package com.fenvorio.WebeecamSDK;

import android.util.Log;

import media.recording.encoder.AudioEncoder;
import media.recording.encoder.EncoderListener;
import media.recording.encoder.MediaEncoder;

/**
 * Joins the recorder's encoders to the render thread and reports the finished recording
 */
class RenderThreadCallback implements EncoderListener.EncoderListenerCallback {
    private final RenderMaster.RenderThread renderThread;
    // this recording's input surface: the render thread may record anew before this one has stopped
    private FrameRenderer frameRenderer;

    RenderThreadCallback(RenderMaster.RenderThread renderThread) {
        this.renderThread = renderThread;
    }

    @Override
    public void onPrepared(MediaEncoder encoder) {
        if (WCS.debugLogging) {
            Log.d("WCS-RenderThread", "Encoder prepared: " + encoder);
        }
        if (encoder instanceof AudioEncoder) {
            renderThread.audioRecorder = encoder;
        } else {
            renderThread.videoEncoder = frameRenderer = new FrameRenderer(renderThread.eglCore, encoder,
                    encoder.getRecorder().getVideoWidth(), encoder.getRecorder().getVideoHeight());
        }
    }

    @Override
    public void onStopped(MediaEncoder encoder) {
        if (WCS.debugLogging) {
            Log.d("WCS-RenderThread", "Encoder stopped: " + encoder);
        }
        // Only a video encoder's stop releases a surface, and it releases the one this callback
        // made, not whatever renderThread.videoEncoder holds now.
        if (!(encoder instanceof AudioEncoder) && frameRenderer != null) {
            frameRenderer.release();
        }
        // Each encoder stops separately; the listener is told only when the recorder reports it is
        // finished.
        if (encoder.getRecorder().isFinished()) {
            WCS.WcsListener callback = renderThread.getCallback();
            if (callback != null) {
                callback.onRecordingFinished(encoder.getRecorder().isSaved() ?
                        encoder.getRecorder().getOutputPath() : null);
            }
        }
    }
}
