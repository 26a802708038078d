package media.recording.encoder;

/**
 * Events of the recorder's encoders
 */
public interface EncoderListener {

    /**
     * onPrepared is called from inside prepare(); onStopped is called after the codec is released.
     */
    interface EncoderListenerCallback {
        /**
         * The encoder's codec is configured and started
         */
        void onPrepared(MediaEncoder encoder);

        /**
         * The encoder wrote its last sample and let go of its codec
         */
        void onStopped(MediaEncoder encoder);
    }
}
