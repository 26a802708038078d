/*
 * Runs a USB camera controller on its own looper thread and fans its events out to bound clients.
 * create starts a CameraThread and blocks until that thread has built its CameraServer handler.
 * The public command methods only post messages, and handleMessage then dispatches them on the
 * camera thread to CameraThread, which forwards them to its CameraPreviewController. Events come
 * back through CameraListener into the notify methods, each of which broadcasts to
 * primaryCallbacks. A select-camera message must create the controller before the other commands
 * do anything.
 */
package com.fenrenix.webeecamtrial.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.util.Log;

import com.fenrenix.webeecamtrial.R;

import java.lang.ref.WeakReference;

public class CameraServer extends Handler {
    /**
     * Receives every event broadcast. Each beginBroadcast/finishBroadcast pair runs while holding
     * this list's monitor, so two broadcasts from different threads never overlap.
     */
    private final RemoteCallbackList<UVCServiceCallback> primaryCallbacks
            = new RemoteCallbackList<UVCServiceCallback>();
    /**
     * Registered, unregistered and killed together with primaryCallbacks.
     */
    private final RemoteCallbackList<UVCServiceCallback> secondaryCallbacks
            = new RemoteCallbackList<UVCServiceCallback>();

    /**
     * Static, so the fps from the latest configure request is shared by every CameraServer.
     * handleMessage writes it just before CameraThread.configurePreview reads it, both on the
     * looper thread.
     */
    private static int previewFps;

    /**
     * Held weakly, so this handler does not keep the thread alive. Once the thread is collected,
     * handleMessage and closeCamera return without doing anything.
     */
    private final WeakReference<CameraThread> mWeakThread;
    /**
     * Counts list entries, not clients: each registerCallback adds 2.
     */
    private int clientCount;

    public CameraServer(CameraThread thread) {
        mWeakThread = new WeakReference<CameraThread>(thread);
        clientCount = 0;
    }

    /**
     * Blocks the caller in getHandler until the new thread's run method has created and published
     * the handler.
     */
    public static CameraServer create(Context context){
        final CameraThread thread = new CameraThread(context);
        thread.start();
        return thread.getHandler();
    }

    /**
     * Cookie object attached to each registered callback.
     */
    private static class RegistrationKey {
        
    }

    public void registerCallback(UVCServiceCallback callback) {
        // each callback is registered in both lists and counted once per list
        primaryCallbacks.register(callback, new RegistrationKey());
        clientCount++;

        secondaryCallbacks.register(callback, new RegistrationKey());
        clientCount++;

    }

    /**
     * Returns true once no registrations remain. Example: two clients give 4, removing one leaves
     * 2 (false), and removing the other leaves 0 (true). Removing a callback that was never
     * registered still subtracts 2, and the floor at 0 keeps the count from going negative.
     */
    public boolean unregisterCallback(UVCServiceCallback callback) {
        primaryCallbacks.unregister(callback);
        clientCount--;

        secondaryCallbacks.unregister(callback);
        clientCount--;

        if (clientCount < 0) {
            clientCount = 0;
        }
        return clientCount == 0;
    }

    public void notifyCameraOpened(int vendorId, int productId,
                                   FrameList formatList, int deviceSpeed, String version) {
        synchronized (primaryCallbacks) {
            // Every notify method follows this pattern. beginBroadcast takes a snapshot of the
            // callbacks and returns its size. Each callback is then called, and any one that
            // throws, such as a dead client, is logged and skipped. finishBroadcast always runs,
            // so the next broadcast can begin.
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onCameraOpened(
                            vendorId, productId, formatList, deviceSpeed, version);
                } catch (final Exception e) {
                    Log.e("CameraServer", "failed to call IOverlayCallback#" +
                            "gotCameraDetailsOnCameraOpened");
                    e.printStackTrace();
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    /**
     * Reached from CameraListener.onAutoControlsLoaded; onCameraControlsLoaded goes to
     * notifyFeatureValues below.
     */
    public void notifyAutoFeatureValues(PropertyMap map) {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onAutoControlsLoaded(map);
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#" +
                            "onUVCAutoFeatureValueListGot");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyFeatureValues(PropertyMap map) {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onCameraControlsLoaded(map);
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#" +
                            "onUVCFeatureValueListGot");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyVideoRecorded() {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onRecordingEnded();
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#" +
                            "onVideoRecorded");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyAndroidCameraAvailability(boolean front, boolean back) {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onAndroidCameraAvailability(front, back);
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#" +
                            "gotCameraDetailsOnCameraOpened");
                    e.printStackTrace();
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyCameraAlreadyOpened() {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onCameraAlreadyOpened();
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#" +
                            "cameraAlreadyOpened");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyCameraInternalError(int error) {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onCameraError(error);
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call onCameraInternalError");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    /**
     * Reached from CameraListener.onRecordingState, with true when recording started.
     */
    public void notifyVideoRecordingUI(boolean isRecording) {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onRecordingChanged(isRecording);
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#" +
                            "setVideoRecordingUI");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyPIPControlFinished(boolean success, int command) {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onPipCommandDone(success, command);
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call onRequestedPIPControlFinished");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyDetach() {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onDisconnected();
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#onDettach");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    /**
     * Reached from CameraListener.onDeInitialized after the sound pool is released and before the
     * looper quits.
     */
    public void notifyUnregister() {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {

                    primaryCallbacks.getBroadcastItem(i).onDeviceClosed();
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#onUnregister");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyCaptureDone() {
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onCaptureDone();
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#onCaptureDone");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }

    public void notifyPermissionRequired(){
        synchronized (primaryCallbacks) {
            final int N = primaryCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    primaryCallbacks.getBroadcastItem(i).onPermissionRequired();
                } catch (final Exception e) {
                    Log.e("CameraServer","failed to call IOverlayCallback#" +
                            "setCameraPermissionToSetUSBPermission");
                }
            }
            primaryCallbacks.finishBroadcast();
        }
    }


    /**
     * Message codes dispatched in handleMessage. The value of what alone selects the case, so each
     * code must stay distinct, and unlisted values such as 5 or 12 fall to the logging default.
     */
    private static final int MSG_SELECT_CAMERA = 0;
    private static final int MSG_OPEN_DEVICE = 1;
    private static final int MSG_RESET_CONTROLS = 2;
    private static final int MSG_REQUEST_CAMERA_STOP = 3;
    private static final int MSG_SET_CONTROL_VALUE = 4;
    private static final int MSG_CONFIGURE_PREVIEW = 6;
    private static final int MSG_CAPTURE_STILL = 7;
    private static final int MSG_START_RECORDING = 8;
    private static final int MSG_SET_AUDIO_MODE = 9;
    private static final int MSG_STOP_RECORDING = 10;
    private static final int MSG_SET_ANNOTATION_MODE = 11;
    private static final int MSG_SEND_BITMAP = 13;
    private static final int MSG_PIP_COMMAND = 14;
    private static final int MSG_CHECK_ANDROID_CAMERAS = 15;
    private static final int MSG_RELEASE = 16;
    private static final int MSG_PAUSE = 17;
    private static final int MSG_REQUEST_PERMISSION = 18;



    public void selectCamera(int position) {
        // The position travels boxed in msg.obj and is unboxed with an int cast in handleMessage.
        sendMessage(obtainMessage(MSG_SELECT_CAMERA, position));
    }

    public void closeCamera() {
        // Returns silently once the thread has been collected. The release is posted while holding
        // thread.lock, the lock that createUvcCamera and run also take.
        final CameraThread thread = mWeakThread.get();
        if (thread == null) return;
        synchronized (thread.lock) {
            sendEmptyMessage(MSG_RELEASE);
        }
    }

    public void destroy() {
        // Order matters: MSG_RELEASE is queued before the quit request. quitSafely still delivers
        // messages already due, so the controller's deInit runs before the loop ends. Killing both
        // lists afterwards drops every client, and later broadcasts reach no one.
        closeCamera();
        primaryCallbacks.kill();
        secondaryCallbacks.kill();
        getLooper().quitSafely();
    }

    public void requestCameraStop() {
        sendMessage(obtainMessage(MSG_REQUEST_CAMERA_STOP));
    }

    public void resetControls() {
        sendMessage(obtainMessage(MSG_RESET_CONTROLS));
    }


    public void setControlValue(int control, int value) {
        // control and value ride in arg1 and arg2 as plain ints.
        sendMessage(obtainMessage(MSG_SET_CONTROL_VALUE, control, value));
    }

    public void clearPendingControlValues() {
        // Removes set-control messages still waiting in the queue; changes already handled are not
        // undone.
        removeMessages(MSG_SET_CONTROL_VALUE);
    }

    /**
     * configure the preview and start it
     */
    public void configurePreview(final String format, final int width, final int height, final int fps) {
        // width and height go in arg1 and arg2 and format goes in obj, so fps is carried in the
        // message's data bundle.
        final Message msg = obtainMessage(MSG_CONFIGURE_PREVIEW, width, height, format);
        msg.getData().putInt("fps", fps);
        sendMessage(msg);
    }

    public void openDevice() {
        sendMessage(obtainMessage(MSG_OPEN_DEVICE));
    }

    /**
     * start recording
     */
    public void startRecording() {
        sendMessage(obtainMessage(MSG_START_RECORDING));
    }

    public void stopRecording() {
        sendMessage(obtainMessage(MSG_STOP_RECORDING));
    }

    public void requestPermission() {
        sendMessage(obtainMessage(MSG_REQUEST_PERMISSION));
    }

    public void setAudioMode(boolean enabled) {
        // The boolean is boxed into obj and cast back in handleMessage.
        sendMessage(obtainMessage(MSG_SET_AUDIO_MODE, enabled));
    }

    public void setAnnotationMode(boolean enabled) {
        sendMessage(obtainMessage(MSG_SET_ANNOTATION_MODE, enabled));
    }

    public void sendBitmap(Bitmap bitmap) {
        // The Bitmap reference itself is queued and later handed to the controller on the camera
        // thread.
        sendMessage(obtainMessage(MSG_SEND_BITMAP, bitmap));
    }

    public void sendPipCommand(int command){
        sendMessage(obtainMessage(MSG_PIP_COMMAND, command));
    }

    public void pause(){
        sendMessage(obtainMessage(MSG_PAUSE));
    }

    public void checkAndroidCameras(){
        sendMessage(obtainMessage(MSG_CHECK_ANDROID_CAMERAS));
    }

    public void sendStillCaptureRequest() {
        sendMessage(obtainMessage(MSG_CAPTURE_STILL));
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void handleMessage(final Message msg) {
        // Messages that arrive after the thread has been collected are dropped.
        final CameraThread thread = mWeakThread.get();
        if (thread == null) {

            return;
        }
        switch (msg.what) {
            case MSG_SELECT_CAMERA:
                // Builds a fresh controller and only then passes it the position through
                // findFragment, so this message must come before the commands that need a
                // controller.
                thread.createUvcCamera();
                thread.setCameraValue((int)msg.obj);
                break;
            case MSG_OPEN_DEVICE:
                thread.openDevice();
                break;
            case MSG_RESET_CONTROLS:
                thread.resetControls();
                break;
            case MSG_REQUEST_CAMERA_STOP:
                thread.stopPreview();
                break;
            case MSG_SET_CONTROL_VALUE:
                thread.setControlValue(msg.arg1, msg.arg2);
                break;
            case MSG_CONFIGURE_PREVIEW:
                // Stored first because CameraThread.configurePreview reads previewFps instead of
                // taking fps as a parameter.
                previewFps = msg.getData().getInt("fps");
                thread.configurePreview(msg.arg1, msg.arg2, (String) msg.obj);
                break;
            case MSG_CAPTURE_STILL:
                thread.captureStill();
                break;
            case MSG_START_RECORDING:
                thread.startRecording();
                break;
            case MSG_REQUEST_PERMISSION:
                thread.requestPermission();
                break;
            case MSG_SET_AUDIO_MODE:
                thread.setAudioMode((boolean)msg.obj);
                break;
            case MSG_STOP_RECORDING:
                thread.stopRecording();
                break;
            case MSG_SET_ANNOTATION_MODE:
                thread.setAnnotationMode((Boolean)msg.obj);
                break;
            case MSG_PIP_COMMAND:
                thread.sendPipCommand((int)msg.obj);
                break;
            case MSG_PAUSE:
                thread.pause();
                break;
            case MSG_CHECK_ANDROID_CAMERAS:
                thread.checkAndroidCameras();
                break;
            case MSG_SEND_BITMAP:
                thread.sendBitmap((Bitmap)msg.obj);
                break;
            case MSG_RELEASE:
                // Deinitializes and drops the controller. Later commands only log until another
                // select message builds a new one.
                thread.releaseCamera();
                break;
            default:
                Log.e("CameraServer","unknown msg received in mCameraServer" + msg.what);
                break;
        }
    }


    /**
     * Looper thread that owns the camera controller and the shutter sound. Commands run on its
     * loop, and lock guards publishing cameraServer to the thread that called create.
     */
    static final class CameraThread extends Thread {
        private CameraPreviewController uvcCamera;
        private Context context;
        /**
         * Monitor for the cameraServer handoff in run and getHandler and for the uvcCamera
         * assignment.
         */
        private final Object lock = new Object();
        /**
         * Created once per thread, so every controller built by createUvcCamera reports to the
         * same listener.
         */
        private final CameraPreviewController.CameraCallback cameraListener = new CameraListener(this);
        /**
         * Package-private, like soundPool and shutterSoundId, so CameraListener can reach it.
         */
        CameraServer cameraServer;
        SoundPool soundPool;
        int shutterSoundId;

        private CameraThread(final Context context) {
            super("CameraThread");
            Log.d("CameraThread","Constructor:");
            this.context = context;
            initSoundPool(context);
        }


        private void initSoundPool(Context context) {
            // Fallback stream type, used when the reflective lookup below fails.
            int stream = 1;
            // use STREAM_SYSTEM_ENFORCED where the platform provides it
            try {
                // Reads the constant by reflection, and any exception leaves the fallback value in
                // place.
                stream = Class.forName("android.media.AudioSystem")
                        .getDeclaredField("STREAM_SYSTEM_ENFORCED").getInt(null);
            } catch (final Exception e) {
            }
            // Releases an earlier pool so that calling this again does not keep two pools alive.
            if (soundPool != null) {
                try {
                    soundPool.release();
                } catch (final Exception e) {
                }
                soundPool = null;
            }
            // preload the shutter sound
            soundPool = new SoundPool(2, stream, 0);
            // SoundPool.load is asynchronous: the id is returned at once, but playing it before
            // loading finishes produces no sound.
            shutterSoundId = soundPool.load(context, R.raw.camera_click, 1);
        }



        public CameraServer getHandler() {
            Log.d("CameraThread","getHandler:");
            // Waits until run publishes the handler. The wait is an if, not a loop, so after an
            // interrupt this can return cameraServer while it is still null.
            synchronized (lock) {
                if (cameraServer == null) {
                    try {
                        lock.wait();
                    } catch (final InterruptedException e) {
                    }
                }
            }
            return cameraServer;
        }

        public void setCameraValue(int position) {
            // This command method and those below run on the looper thread; each only logs and
            // returns when no controller exists yet.
            if (uvcCamera != null) {
                uvcCamera.findFragment(position);
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }
        public void setControlValue(int control, int value) {
            if (uvcCamera != null) {
                uvcCamera.setControlValue(control, 0x51, value);
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }
        public void configurePreview(int width, int height, String format) {
            if (uvcCamera != null) {
                // fps comes from the static previewFps that handleMessage set just before this
                // call.
                uvcCamera.configurePreview(format, width, height, previewFps);
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }
        public void sendBitmap (Bitmap bitmap){
            if (uvcCamera != null) {
                uvcCamera.setAnnotationBitmap(bitmap);
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }
        public void setAnnotationMode(Boolean enabled) {
            if (uvcCamera  != null) {
                uvcCamera.setAnnotationMode(enabled.booleanValue());
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }

        public void setAudioMode(boolean enabled) {
            if (uvcCamera  != null) {
                uvcCamera.setAudioMode(enabled);
            }else
                Log.d("CameraThread", "UVC is NULL returning");

        }

        public void releaseCamera() {
            if (uvcCamera  != null) {
                uvcCamera.deInit();
            }
            // The field is cleared even when it was already null, so repeated release messages are
            // harmless.
            uvcCamera = null;
        }

        public void sendPipCommand(int command) {
            if (uvcCamera != null) {
                uvcCamera.onFeatureValue(command);
            }else
                Log.d("CameraThread", "UVC is NULL returning");

        }
        public void pause() {
            if (uvcCamera != null) {
                uvcCamera.removeWcsListener();
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }

        public void checkAndroidCameras() {
            if (uvcCamera != null) {
                uvcCamera.checkAndroidCameras();
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }
        public void captureStill() {
            if (uvcCamera != null) {
                uvcCamera.captureImage();
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }

        public void openDevice() {
            if (uvcCamera != null) {
                // Always selects device index 0.
                uvcCamera.selectDevice(0);
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }

        @Override
        protected void finalize() throws Throwable {
            Log.i("CameraThread","CameraThread#finalize");
            super.finalize();
        }

        public void resetControls() {
            if (uvcCamera != null) {
                uvcCamera.resetControls();
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }

        public void requestPermission() {
            if (uvcCamera != null) {
                uvcCamera.requestPermission();
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }

        public void startRecording() {
            if (uvcCamera != null) {
                uvcCamera.startRecording();
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }

        public void stopRecording() {
            if (uvcCamera != null) {
                uvcCamera.stopRecording();
            }else
                Log.d("CameraThread", "UVC is NULL returning");
        }


        public void stopPreview() {
            if (uvcCamera != null) {
                uvcCamera.stopPreview();
            }else
                Log.d("CameraThread", "UVC is NULL returning");

        }


        public void createUvcCamera() {
            // The controller is built outside the lock, and only the field swap is synchronized.
            final CameraPreviewController uvcCam = new CameraPreviewController(context, cameraListener);
            synchronized(lock){
                uvcCamera = uvcCam;
            }
        }



        @SuppressWarnings("NullableProblems")
        @Override
        public void run() {
            Log.d("CameraThread","run:");
            // The looper must be prepared before CameraServer is constructed, because a Handler
            // binds to the current thread's looper; notifyAll then wakes getHandler.
            Looper.prepare();
            synchronized (lock) {
                cameraServer = new CameraServer(CameraThread.this);
                lock.notifyAll();
            }
            // Returns only after the looper quits, through destroy or
            // CameraListener.onDeInitialized. The cleanup below then clears the handler and
            // releases any remaining sound pool.
            Looper.loop();
            Log.d("CameraServer","run finishing");
            synchronized (lock) {
                cameraServer = null;
                if (soundPool != null) {
                    soundPool.release();
                    soundPool = null;
                }
                lock.notifyAll();
            }
            Log.d("CameraThread","run:finished");
        }
    }
}
