/*
 * Each encoder owns a thread running run(). After startRecording sets isCapturing, each
 * setMode(MODE_FRAME_AVAILABLE) makes the thread drain codec output into the Mp4Recorder; the
 * first format event adds a track and waits for the muxer. stopRecording makes the thread drain,
 * signal end of stream, drain again and release the codec, which stops the muxer and calls
 * onStopped. The constructor waits until the thread signals it has started; prepare() then
 * configures the codec and calls onPrepared. requestStop and requestDrain change only under sync.
 */
package media.recording.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 video encoder of the recorder, fed through its input surface; base of the audio encoder
 */
public class MediaEncoder implements Runnable {
    /**
     * A frame was handed to the encoder: drain its output
     */
    public static final int MODE_FRAME_AVAILABLE = 3;
    private static final String TAG = "MediaEncoder";
    private static final String VIDEO_MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 1;
    /**
     * 10 ms per dequeue, used by drain and by the audio input path.
     */
    protected static final int TIMEOUT_USEC = 10000;
    // dequeue tries (of TIMEOUT_USEC) to wait for the end of the stream
    private static final int EOS_TIMEOUT_COUNT = 100;

    protected final Object sync = new Object();
    protected final Mp4Recorder recorder;
    protected final EncoderListener.EncoderListenerCallback listener;
    protected volatile boolean isCapturing;
    protected volatile boolean requestStop;
    protected boolean isEOS;
    protected MediaCodec mediaCodec;
    /**
     * Pending drain requests; each accepted frame adds one and the thread drains once per unit.
     */
    private int requestDrain;
    private boolean trackAdded;
    private int trackIndex;
    /**
     * Last written timestamp; written samples and getPTSUs are both clamped to it.
     */
    private long prevOutputPTSUs = 0;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private Surface inputSurface;

    public MediaEncoder(Mp4Recorder recorder, EncoderListener.EncoderListenerCallback listener) {
        this.recorder = recorder;
        this.listener = listener;
        recorder.addEncoder(this);
        // The thread starts while sync is held, so its notify cannot run, and be missed, until
        // wait releases the lock.
        synchronized (sync) {
            new Thread(this, getClass().getSimpleName()).start();
            try {
                sync.wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public Mp4Recorder getRecorder() {
        return recorder;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * Configures and starts the codec
     */
    void prepare() throws IOException {
        trackAdded = isEOS = false;
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE,
                recorder.getVideoWidth(), recorder.getVideoHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // width × height × 30 / 5; for 640 × 480 that is 1,843,200 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE,
                recorder.getVideoWidth() * recorder.getVideoHeight() * FRAME_RATE / 5);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mediaCodec = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface must be made between configure and start, and must exist before
        // onPrepared wraps it in a FrameRenderer.
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
        listener.onPrepared(this);
    }

    void startRecording() {
        synchronized (sync) {
            isCapturing = true;
            requestStop = false;
            sync.notifyAll();
        }
    }

    void stopRecording() {
        synchronized (sync) {
            // Ignored before startRecording or once a stop is pending.
            if (!isCapturing || requestStop) {
                return;
            }
            requestStop = true;
            sync.notifyAll();
        }
    }

    /**
     * Tells the encoder thread what happened; MODE_FRAME_AVAILABLE asks it to drain
     */
    public void setMode(int mode) {
        if (mode != MODE_FRAME_AVAILABLE) {
            return;
        }
        synchronized (sync) {
            // Frames before startRecording or after a stop request add no drain.
            if (!isCapturing || requestStop) {
                return;
            }
            requestDrain++;
            sync.notifyAll();
        }
    }

    @Override
    public void run() {
        synchronized (sync) {
            requestStop = false;
            requestDrain = 0;
            sync.notify();
        }
        while (true) {
            boolean localRequestStop;
            boolean localRequestDrain;
            synchronized (sync) {
                localRequestStop = requestStop;
                // One pending request is used per pass, and a stop takes precedence over any still
                // pending.
                localRequestDrain = requestDrain > 0;
                if (localRequestDrain) {
                    requestDrain--;
                }
            }
            // The first drain empties output already produced; the second collects the rest until
            // the end-of-stream buffer arrives or the wait runs out.
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (sync) {
                    try {
                        // a stop or frame may have come since the flags were read
                        if (!requestStop && requestDrain == 0) {
                            sync.wait();
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }
        // Marks the encoder stopped so later setMode and stopRecording calls do nothing.
        synchronized (sync) {
            requestStop = true;
            isCapturing = false;
        }
    }

    protected void signalEndOfInputStream() {
        // Ends input on the surface-fed codec; AudioEncoder overrides this with a flagged empty
        // buffer.
        if (mediaCodec != null) {
            mediaCodec.signalEndOfInputStream();
        }
        isEOS = true;
    }

    /**
     * Moves the codec's output to the muxer
     */
    protected void drain() {
        if (mediaCodec == null) {
            return;
        }
        int tries = 0;
        while (isCapturing) {
            int index = mediaCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Before end of stream, six empty waits (about 60 ms) end the drain so the thread
                // can take new requests; after it, up to 101 are allowed. The counter resets on
                // each written sample.
                if (!isEOS && ++tries > 5) {
                    break;
                } else if (isEOS && ++tries > EOS_TIMEOUT_COUNT) {
                    Log.w(TAG, "no end of stream from the codec");
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The output format is expected once per codec start; a second change throws.
                if (trackAdded) {
                    throw new RuntimeException("format changed twice");
                }
                trackIndex = recorder.addTrack(mediaCodec.getOutputFormat());
                trackAdded = true;
                // If startMuxer returns false, the thread waits on the recorder in 100 ms steps
                // until isStarted() is true or capturing ends.
                if (!recorder.startMuxer()) {
                    synchronized (recorder) {
                        while (!recorder.isStarted() && isCapturing) {
                            try {
                                recorder.wait(100);
                            } catch (InterruptedException e) {
                                return;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer encoded = mediaCodec.getOutputBuffer(index);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config buffers are not written as samples; the track format added
                    // above carries that data.
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0 && encoded != null && trackAdded) {
                    tries = 0;
                    // Clamping to the previous timestamp keeps the track's times non-decreasing.
                    if (bufferInfo.presentationTimeUs < prevOutputPTSUs) {
                        bufferInfo.presentationTimeUs = prevOutputPTSUs;
                    }
                    recorder.writeSampleData(trackIndex, encoded, bufferInfo);
                    prevOutputPTSUs = bufferInfo.presentationTimeUs;
                }
                mediaCodec.releaseOutputBuffer(index, false);
                // The end-of-stream buffer clears isCapturing, which ends this loop and any later
                // drain.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    isCapturing = false;
                    break;
                }
            }
        }
    }

    protected void release() {
        isCapturing = false;
        if (mediaCodec != null) {
            // A codec failure here is logged and swallowed so the muxer and listener steps still
            // run.
            try {
                mediaCodec.stop();
                mediaCodec.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
            mediaCodec = null;
        }
        if (trackAdded) {
            recorder.stopMuxer();
            trackAdded = false;
        }
        recorder.encoderFinished();
        // For a video encoder, RenderThreadCallback releases its FrameRenderer here and reports
        // the output once the recorder is finished.
        listener.onStopped(this);
    }

    protected long getPTSUs() {
        // Microseconds from System.nanoTime, never earlier than the last written sample.
        long result = System.nanoTime() / 1000L;
        if (result < prevOutputPTSUs) {
            result = prevOutputPTSUs;
        }
        return result;
    }
}
