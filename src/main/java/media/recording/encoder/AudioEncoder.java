/*
 * Encodes mono 16-bit PCM at 44100 Hz to AAC-LC at 64 kbit/s. startRecording launches a capture
 * thread that reads 1024-sample blocks and queues each one into the codec, then asks the encoder
 * thread to drain. When the microphone cannot be opened, the thread paces itself with sleeps and
 * feeds zeros instead. The end of stream goes through the same synchronized encode path as the
 * samples, so it never interleaves with a half-queued block.
 */
package media.recording.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder of the microphone; writes silence while the microphone is muted
 */
public class AudioEncoder extends MediaEncoder {
    private static final String TAG = "AudioEncoder";
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * Samples per read; at 2 bytes each a block is 2048 bytes.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    public AudioEncoder(Mp4Recorder recorder, EncoderListener.EncoderListenerCallback listener) {
        super(recorder, listener);
    }

    @Override
    void prepare() throws IOException {
        isEOS = false;
        MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mediaCodec = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        // The base call sets isCapturing before the thread starts, so the capture loop's condition
        // already holds.
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "AudioCapture").start();
    }

    private void capture() {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The larger of the platform minimum and 1024 × 2 × 4 = 8192 bytes, room for four blocks.
        int bufferSize = Math.max(minBufferSize, SAMPLES_PER_FRAME * 2 * 4);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // An AudioRecord that fails to initialize, or a constructor that throws, leaves
            // audioRecord null and the loop feeds silence.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
            } else {
                audioRecord.startRecording();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "microphone unavailable, recording silence", e);
            audioRecord = null;
        }
        ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
        // 1000 × 1024 / 44100 = 23 ms in integer division: the sleep per silent block.
        long frameMillis = 1000L * SAMPLES_PER_FRAME / SAMPLE_RATE;
        try {
            // Ends when requestStop is set, capturing ends, or the end of stream has been queued.
            while (isCapturing && !requestStop && !isEOS) {
                buf.clear();
                int read;
                if (audioRecord != null) {
                    read = audioRecord.read(buf, SAMPLES_PER_FRAME * 2);
                } else {
                    try {
                        Thread.sleep(frameMillis);
                    } catch (InterruptedException e) {
                        break;
                    }
                    read = SAMPLES_PER_FRAME * 2;
                }
                // A read of 0 or a negative error code is skipped.
                if (read <= 0) {
                    continue;
                }
                // The block is zeroed in place when there is no microphone or
                // Mp4Recorder.isAudioEnabled() is false, so the track keeps its timing while
                // muted.
                if (audioRecord == null || !Mp4Recorder.isAudioEnabled()) {
                    for (int i = 0; i < read; i++) {
                        buf.put(i, (byte) 0);
                    }
                }
                // read(ByteBuffer) leaves the position unchanged; setting it to read and flipping
                // gives position 0 and limit read, so remaining() equals the byte count.
                buf.position(read);
                buf.flip();
                encode(buf, read, getPTSUs());
                setMode(MODE_FRAME_AVAILABLE);
            }
        } finally {
            // Stopped and released on every exit, including an exception from encode.
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
        }
    }

    // one at a time with the capture thread's input: nothing is queued after the end of the stream
    @Override
    protected synchronized void signalEndOfInputStream() {
        // A null buffer with length 0 queues an empty buffer flagged END_OF_STREAM; isEOS then
        // makes later encode calls return at once.
        encode(null, 0, getPTSUs());
        isEOS = true;
    }

    private synchronized void encode(ByteBuffer buffer, int length, long presentationTimeUs) {
        MediaCodec codec = mediaCodec;
        if (codec == null || isEOS) {
            return;
        }
        // Keeps trying for an input buffer while capturing; each dequeue waits up to TIMEOUT_USEC.
        while (isCapturing) {
            int index = codec.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0) {
                ByteBuffer input = codec.getInputBuffer(index);
                input.clear();
                if (length <= 0) {
                    codec.queueInputBuffer(index, 0, 0, presentationTimeUs,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                // a codec input buffer may hold less than one read: queue the samples in parts
                int offset = length - buffer.remaining();
                // offset is the bytes already queued from this block, shifting the PTS by offset /
                // 2 samples. Example: 2048 bytes into 1024-byte inputs give +0 µs, then 512 ×
                // 1000000 / 44100 = 11609 µs.
                int size = Math.min(buffer.remaining(), input.remaining());
                // The duplicate's limit caps the copy at size bytes; the source position is
                // advanced separately.
                ByteBuffer part = buffer.duplicate();
                part.limit(part.position() + size);
                input.put(part);
                buffer.position(buffer.position() + size);
                codec.queueInputBuffer(index, 0, size,
                        presentationTimeUs + offset / 2 * 1000000L / SAMPLE_RATE, 0);
                if (!buffer.hasRemaining()) {
                    break;
                }
            }
        }
    }
}
