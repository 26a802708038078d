/*
 * Collects the tracks of several encoders into one MP4 file through a MediaMuxer and decides when
 * that muxer starts, stops and is released. Encoders register with addEncoder before start(),
 * which prepares every registered encoder and only then starts them all. Each encoder adds its
 * track and calls startMuxer, and the muxer starts on the last of these calls. writeSampleData
 * drops samples until then. stopMuxer and encoderFinished count the encoders back down: the muxer
 * is stopped when the last track ends and released when every encoder has finished.
 */
package media.recording.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the encoders' video and audio tracks into an MP4 file
 */
public class Mp4Recorder {
    private static final String TAG = "Mp4Recorder";
    /**
     * Static, so muting applies to every recorder at once, and volatile so encoder threads see a
     * change made on another thread.
     */
    private static volatile boolean audioEnabled = true;

    private final String outputPath;
    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    /**
     * Raised by startMuxer and lowered by stopMuxer, and compared with the number of encoders to
     * decide when the muxer starts and stops.
     */
    private int startedCount = 0;
    private int finishedCount = 0;
    private boolean started = false;
    private boolean saved = false;
    /**
     * These defaults are used until setVideoSize is called.
     */
    private int videoWidth = 640;
    private int videoHeight = 480;

    public Mp4Recorder(String outputPath) throws IOException {
        this.outputPath = outputPath;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Mutes or unmutes the microphone of the recordings
     */
    public static void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    static boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Prepares the encoders and starts them
     */
    public void start() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    /**
     * Asks the encoders to finish; the file is complete once the last one stopped
     */
    public void stop() {
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
        }
    }

    /**
     * All encoders are done
     */
    public synchronized boolean isFinished() {
        // With no encoders registered this is already true, since 0 >= 0.
        return finishedCount >= encoders.size();
    }

    /**
     * The file holds the recording
     */
    public synchronized boolean isSaved() {
        return saved;
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized int addTrack(MediaFormat format) {
        // MediaMuxer accepts tracks only before it starts, so a late track is refused here.
        if (started) {
            throw new IllegalStateException("muxer already started");
        }
        return muxer.addTrack(format);
    }

    /**
     * Starts the muxer once every encoder has its track
     */
    synchronized boolean startMuxer() {
        startedCount++;
        // With two encoders, the first call leaves the count at 1 and returns false. The second
        // brings it to 2, starts the muxer and returns true.
        if (startedCount == encoders.size()) {
            muxer.start();
            started = true;
            // Wakes any thread that waits on this recorder for the muxer to start.
            notifyAll();
            Log.d(TAG, "muxer started");
        }
        return started;
    }

    synchronized void stopMuxer() {
        startedCount--;
        // Only the stop that brings the count to zero stops the muxer, and the started check keeps
        // a muxer that never started from being stopped.
        if (startedCount <= 0 && started) {
            started = false;
            try {
                muxer.stop();
                saved = true;
                Log.d(TAG, "muxer stopped");
            } catch (IllegalStateException e) {
                Log.e(TAG, "recording could not be finished", e);
            }
        }
    }

    synchronized void encoderFinished() {
        finishedCount++;
        // Release happens on the report that brings the count up to the number of registered
        // encoders.
        if (finishedCount >= encoders.size()) {
            muxer.release();
        }
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples that arrive before every track is added, or after the muxer has stopped, are
        // dropped.
        if (started) {
            muxer.writeSampleData(trackIndex, data, info);
        }
    }
}
