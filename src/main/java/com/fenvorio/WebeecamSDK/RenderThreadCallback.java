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
            renderThread.videoEncoder = new FrameRenderer(renderThread.eglCore, encoder,
                    encoder.getRecorder().getVideoWidth(), encoder.getRecorder().getVideoHeight());
        }
    }

    @Override
    public void onStopped(MediaEncoder encoder) {
        if (WCS.debugLogging) {
            Log.d("WCS-RenderThread", "Encoder stopped: " + encoder);
        }
        if (!(encoder instanceof AudioEncoder) && renderThread.videoEncoder != null) {
            renderThread.videoEncoder.release();
            renderThread.videoEncoder = null;
        }
        if (encoder.getRecorder().isFinished()) {
            WCS.WcsListener callback = renderThread.getCallback();
            if (callback != null) {
                callback.onErrorMessage(encoder.getRecorder().isSaved() ?
                        encoder.getRecorder().getOutputPath() : null);
            }
        }
    }
}
