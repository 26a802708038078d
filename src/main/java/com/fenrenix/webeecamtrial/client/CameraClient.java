/*
 * Gives callers a non-blocking camera API: each overridden method posts a Message to a
 * CameraHandler whose Looper runs on a dedicated CameraThread, and that thread makes the actual
 * IUVCService calls. The constructor starts the thread, waits for its handler, then binds
 * UVCService; ClientServiceConnection stores the binder in service under lock, and getService on
 * the worker thread waits on that lock until it appears. CameraThread also implements
 * UVCServiceCallback, registers itself through init() to obtain the cameraId sent with later
 * calls, and relays service events to the CameraClientListener. release() ends the session by
 * disconnecting and unbinding.
 */
package com.fenrenix.webeecamtrial.client;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.fenvorio.WebeecamSDK.WCS;
import com.fenrenix.webeecamtrial.service.FrameList;
import com.fenrenix.webeecamtrial.service.IUVCService;
import com.fenrenix.webeecamtrial.service.PropertyMap;
import com.fenrenix.webeecamtrial.service.UVCService;
import com.fenrenix.webeecamtrial.service.UVCServiceCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CameraClient implements CameraController{

    /**
     * Guards service: ClientServiceConnection writes it under this monitor and calls notifyAll,
     * which wakes a worker blocked in getService's wait.
     */
    protected final Object lock= new Object();
    private static final String TAG = "CameraClient";
    /**
     * The strong context field below keeps the same object reachable, so this reference does not
     * clear while the client itself is reachable.
     */
    protected final WeakReference<Context> contextRef;
    /**
     * The CameraThread holds the handler strongly until run() finishes, so get() only returns null
     * after the looper has ended; each posting method then does nothing.
     */
    protected final WeakReference<CameraHandler> handlerRef;
    Context context = null;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected or
     * unbindService.
     */
    protected IUVCService service;

    /**
     * Each relaying callback in CameraThread checks this for null first, so a null listener just
     * drops events.
     */
    protected CameraClientListener listener;

    /**
     * Built during field initialisation, before the constructor body runs bindService, so the
     * connection exists when binding starts.
     */
    ServiceConnection serviceConnection = new ClientServiceConnection(this);

    @Override
    public void release(){
        final CameraHandler handler = handlerRef.get();
        if (handler != null)
            handler.sendEmptyMessage(MESSAGE_UNREGISTER_CALLBACK);
    }

    @Override
    public void sendPipCommand(int data) {
        Log.d(TAG, "onPIPControlClicked");
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_PIP_CONTROL, data));
        } catch (final Exception e) {
            Log.e(TAG, "getFrameRatePerSecond: Error ");
        }
    }

    @Override
    public void setAnnotationBitmap(Bitmap bitmap) {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_SET_ANNOTATION_BITMAP, bitmap));
        } catch (final Exception e) {
            Log.e(TAG, "getFrameRatePerSecond: Error ");
        }
    }


    @Override
    public void setMicEnabled(Boolean isOn) {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_SET_AUDIO_MODE, isOn));
        } catch (final Exception e) {
            Log.e(TAG, "getFrameRatePerSecond: Error ");
        }
    }

    @Override
    public void setSdkKey(Integer option) {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_SET_PREVIEW_INDEX, option));
        } catch (final Exception e) {
            Log.e(TAG, "Initialize SDK: Error ");
        }
    }

    @Override
    public void setControlValue(Integer control, Integer value) {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_SET_CONTROL_VALUE, control, value));
        } catch (final Exception e) {
            Log.e(TAG, "Set CameraSetting control: Error ");
        }

    }

    /**
     * Static, so one value is shared by all CameraClient instances; for each preview message
     * handleMessage writes it and startPreviewWithSize reads it, both on the worker thread.
     */
    private static int previewMode;

    @Override
    public void setResolution(String title, Integer width, Integer height, Integer deviceProcessingMode) {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null){
                final Message msg = handler.obtainMessage(MESSAGE_START_PREVIEW_WITH_SIZE, width, height, title);
                // getData() creates the bundle on first use, so the mode can be stored without
                // building one.
                msg.getData().putInt("mode", deviceProcessingMode);
                handler.sendMessage(msg);
            }
        } catch (final Exception e) {
            Log.e(TAG, "previewHandler: Error ");
        }
    }


    @Override
    public void init() {
        CameraHandler handler = handlerRef.get();
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(MESSAGE_SELECT));
    }

    @Override
    public void setAnnotationEnabled(Boolean isOn) {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_SET_ANNOTATION_MODE, isOn));
        } catch (final Exception e) {
            Log.e(TAG, "getFrameRatePerSecond: Error ");
        }
    }

    @Override
    public void checkAndroidCameras() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_GET_CAMERA_AVAILABILITY));
        } catch (final Exception e) {
            Log.e(TAG, "getFrameRatePerSecond: Error ");
        }
    }


    @Override
    public void resetControls() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_RESET_CONTROLS));
        } catch (final Exception e) {
            Log.e(TAG, "DeInitialize Device: Error ");
        }
    }

    @Override
    public void stopRecording() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_STOP_RECORDING));
        } catch (final Exception e) {
            Log.e(TAG, "getFrameRatePerSecond: Error ");
        }
    }


    @Override
    public void captureSnapshot() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_IMAGE_CAPTURE));
        } catch (final Exception e) {
            Log.e(TAG, "Image Capture: Error ");
        }
    }

    @Override
    public void initializeDevice() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_OPEN_DEVICE));
        } catch (final Exception e) {
            Log.e(TAG, "Get CameraSetting control: Error ");
        }
    }

    @Override
    public void clearPendingControlValues() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendEmptyMessage(MESSAGE_CLEAR_PENDING_CONTROL_VALUES);
        } catch (final Exception e) {
            Log.e(TAG, "Error cannot clear queued data");
        }
    }

    @Override
    public void startCamera() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_SET_USB_CAMERA_PERMISSION));
        } catch (final Exception e) {
            Log.e(TAG,"setUSBCameraPermission: Error ");
        }

    }

    @Override
    public void startRecording() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_START_RECORDING));
        } catch (final Exception e) {
            Log.e(TAG, "getFrameRatePerSecond: Error ");
        }
    }

    @Override
    public void stopPreview() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_STOP_PREVIEW));
        } catch (final Exception e) {
            Log.e(TAG, "Initialize Device: Error ");
        }
    }

    @Override
    public void pause() {
        try {
            CameraHandler handler = handlerRef.get();
            if (handler != null)
                handler.sendMessage(handler.obtainMessage(MESSAGE_PAUSE));
        } catch (final Exception e) {
            Log.e(TAG, "DeInitialize Device: Error ");
        }
    }

    @Override
    public void startPreview(String format, Integer width, Integer height, Integer fps) {
        setResolution(format, width, height, fps);
    }

    @Override
    public void setStreamFormat(String format, Integer width, Integer height, Integer fps) {
        setResolution(format, width, height, fps);
    }

    @Override
    public void restartPreview() {
        startCamera();
    }

    @Override
    public void closeDevice() {
        release();
    }


    /**
     * Order matters: the handler must exist before anything can be posted, and binding starts
     * afterwards; messages posted before the service connects wait on the worker in getService.
     */
    public CameraClient(final Context context, CameraClientListener listener) {
        this.context = context;
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
        // start2 blocks this thread until the worker's run() has created and published its
        // handler.
        handlerRef = new WeakReference<CameraHandler>(CameraHandler.start2(CameraClient.this));
        // start and bind service
        bindService();
    }

    /**
     * Created inside CameraThread.run() after Looper.prepare, so the no-argument Handler
     * constructor attaches it to the worker's Looper and handleMessage always runs on that thread.
     */
    private static final class CameraHandler extends Handler {


        /**
         * Set by the constructor and cleared once MESSAGE_UNREGISTER_CALLBACK has been handled.
         */
        private CameraThread worker;

        /**
         * Starts the worker thread, then getHandler waits until run() has published the handler,
         * so the returned value is ready to receive messages.
         */
        public static CameraHandler start2(final CameraClient client) {
            final CameraThread cTread = new CameraThread(client);
            new Thread(cTread).start();
            return cTread.getHandler();
        }

        /**
         * Serves two roles: the Runnable that owns the looper thread, and the Binder callback stub
         * passed to service.registerCallback so the service can report events.
         */
        private static final class CameraThread extends UVCServiceCallback.Stub implements Runnable{
            /**
             * Separate from the client's lock; used only to hand the handler from run() to
             * getHandler.
             */
            private final Object lock = new Object();

            /**
             * Cleared when the looper ends, which is why each relaying callback tests it before
             * use.
             */
            private CameraClient owner;
            private CameraHandler handler;
            /**
             * Set true by onConnected and false by closeRemote; nothing in this class reads it.
             */
            public boolean connected;

            /**
             * Id returned by registerCallback in selectCamera; each later service call passes it.
             */
            private int cameraId;

            private CameraThread(CameraClient client) {
                owner = client;
            }

            @Override
            public void run() {
                try{
                    Log.v("CameraClientThread", "run:");
                    // Must come before the handler is created so the handler binds to this
                    // thread's Looper.
                    Looper.prepare();

                    // Publishes the handler and wakes getHandler; without notifyAll the
                    // constructor would stay blocked.
                    synchronized (lock) {
                        handler = new CameraHandler(this);
                        lock.notifyAll();
                    }
                    // Blocks, dispatching messages, until the looper is quit.
                    Looper.loop();
                    Log.v("CameraClientThread", "run:finishing");
                    // Clears handler and owner so late callbacks find owner null and skip
                    // relaying.
                    synchronized (lock) {
                        handler = null;
                        owner = null;
                        lock.notifyAll();
                    }
                } catch (Exception e){
                    Log.e(TAG, "Error caught in CameraTask in CameraClient = "+ e.getMessage());
                }
            }

            @Override
            public void onPermissionRequired() {
                if (owner != null && owner.listener != null)
                    owner.listener.onPermissionRequired();
            }

            @Override
            public void onCameraControlsLoaded(PropertyMap propertyMap) {
                // Unwraps the PropertyMap and hands its property map to onFeaturesLoaded.
                if (owner != null && owner.listener != null)
                    owner.listener.onFeaturesLoaded(propertyMap.getProperties());
            }

            @Override
            public void onAutoControlsLoaded(PropertyMap propertyMap) {
                // Auto controls are relayed as onSettingsLoaded, unwrapped the same way.
                if (owner != null && owner.listener != null)
                    owner.listener.onSettingsLoaded(propertyMap.getProperties());
            }

            @Override
            public void onCameraOpened(final int vendorId, final int productId, FrameList frameList, final int deviceSpeed, String version) {
                if(owner != null && owner.listener != null) {
                    // A null list from the service becomes an empty FrameList, so the listener
                    // gets an empty list and the size log reads 0.
                    if (frameList == null) {
                        Log.d("CameraClient", "connectedCameraDetails null ");
                        frameList = new FrameList(new ArrayList<>());
                    }
                    Log.d(TAG,"gotCameraDetailsOnCameraOpened : "+frameList.getFrames().size());
                    // deviceSpeed is an ordinal into WCS.DeviceSpeed.values(): 0 gives the first
                    // declared constant, 1 the second.
                    owner.listener.onCameraOpened(vendorId, productId, frameList.getFrames(), WCS.DeviceSpeed.values()[deviceSpeed], version);
                }
            }

            @Override
            public void onCameraError(int err) {
                if (owner != null && owner.listener != null)
                    owner.listener.onCameraError(err);
            }

            @Override
            public void onRecordingChanged(boolean status) {
                // Recording status is reported to the listener as onToggleChanged.
                if (owner != null && owner.listener != null)
                    owner.listener.onToggleChanged(status);
            }

            @Override
            public void onPipCommandDone(boolean success, int command) {
                if (owner != null && owner.listener != null)
                    owner.listener.onPipCommandDone(success, command);
            }

            @Override
            public void onAndroidCameraAvailability(boolean front, boolean back) {
                if (owner != null && owner.listener != null)
                    owner.listener.onAndroidCameraAvailability(front, back);
            }

            @Override
            public void onCameraAlreadyOpened() {
                if (owner != null && owner.listener != null)
                    owner.listener.onCameraAlreadyOpened();
            }

            @Override
            public void onRecordingEnded() {
                if (owner != null && owner.listener != null)
                    owner.listener.onRecordingEnded();
            }

            @Override
            public void onDisconnected() {
                if (owner != null && owner.listener != null)
                    owner.listener.onDisconnected();
            }

            @Override
            public void onDeviceClosed() {
                // Ends the looper of the calling thread
                Looper.myLooper().quit();
            }

            @Override
            public void onCaptureDone() {
                if (owner != null && owner.listener != null)
                    owner.listener.onCaptureDone();
            }

            /**
             * The id returned by registerCallback is kept for later calls; on RemoteException
             * cameraId keeps its previous value.
             */
            public void selectCamera(){
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        cameraId = service.registerCallback(this);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "select:", e);
                    }
                }
            }

            @Override
            public void onConnected(){
                connected = true;
            }

            public void setAnnotationMode(Boolean enabled){
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.setAnnotationMode(cameraId, enabled);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetFPS Error:", e);
                    }
                }
            }

            public void resetControls() {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.resetControls(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "DeInitializeDevice Error:", e);
                    }
                }
            }

            public void captureImage(){
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.captureImage(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handlePreviewHandler Error:", e);
                    }
                }
            }

            public void getAndroidCameraAvailability(){
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.checkAndroidCameras(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetAndroidCameraAvailability Error:", e);
                    }
                }
            }

            public void clearPendingControlValues(){
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.clearPendingControlValues(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleUVCSetterMessageQueue Error:", e);
                    }
                }
            }

            public void startRecording(){
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.startRecording(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetFPS Error:", e);
                    }
                }
            }

            public void setUsbPermission(){
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.requestPermission(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleSetUSBCameraPermission Error:", e);
                    }
                }
            }

            /**
             * Forwards the option from setSdkKey to service.setOption.
             */
            public void setPreviewIndex(int option) {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.setOption(cameraId, option);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "init Error:", e);
                    }
                }
            }

            public void openDevice() {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.openDevice(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "GetCameraFeatures Error:", e);
                    }
                }
            }

            /**
             * Sends the two unboxed values as service.setParam(cameraId, control, value).
             */
            public void setControlValue(int control, int value) {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.setParam(cameraId, control, value);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "SetCameraFeatures Error:", e);
                    }
                }
            }

            /**
             * Uses the static previewMode that handleMessage stored just before this call for the
             * same message.
             */
            public void startPreviewWithSize(int width, int height, String title) {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.configurePreview(cameraId, title, width, height, previewMode);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handlePreviewHandler Error:", e);
                    }
                }
            }

            public void setAnnotationBitmap(Bitmap bitmap) {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.setAnnotationBitmap(cameraId, bitmap);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetFPS Error:", e);
                    }
                }
            }

            public void setAudioMode(boolean enabled) {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.setAudioMode(cameraId, enabled);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetFPS Error:", e);
                    }
                }
            }

            public void setPipControl(int data) {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.sendPipCommand(cameraId, data);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetFPS Error:", e);
                    }
                }
            }

            public void pause() {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.pause(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetFPS Error:", e);
                    }
                }

            }

            public void stopRecording() {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.stopRecording(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "handleGetFPS Error:", e);
                    }
                }
            }

            /**
             * Disconnects this cameraId, then clears the flag and unbinds on the worker thread;
             * unbindService also sets the client's service to null.
             */
            public void closeRemote() {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.disconnect(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "init Error:", e);
                    }
                }
                connected = false;
                owner.unbindService();
            }

            /**
             * Waits once if the handler is not yet published; notifyAll in run() wakes it after
             * assignment.
             */
            public CameraHandler getHandler() {
                synchronized (lock) {
                    if (handler == null) {
                        try {
                            lock.wait();
                        } catch (final InterruptedException e) {
                        }
                    }
                }
                return handler;
            }

            public void stopPreview() {
                final IUVCService service = owner.getService();
                if (service != null) {
                    try {
                        service.stopPreview(cameraId);
                    } catch (final RemoteException e) {
                        Log.e("CameraClientThread", "initializeDevice Error:", e);
                    }
                }
            }
        }

        private CameraHandler(final CameraThread thread) {
            this.worker = thread;
        }


        /**
         * The casts match what each posting method put in obj: Boolean for audio and annotation
         * mode, Bitmap, Integer for PIP and preview index, String title for preview size.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SELECT:
                    worker.selectCamera();
                    break;
                case MESSAGE_UNREGISTER_CALLBACK:
                    worker.closeRemote();
                    // After closing, the handler keeps no worker reference.
                    worker = null;
                    break;
                case MESSAGE_SET_AUDIO_MODE:
                    worker.setAudioMode((Boolean)msg.obj);
                    break;
                case MESSAGE_CLEAR_PENDING_CONTROL_VALUES:
                    worker.clearPendingControlValues();
                    break;
                case MESSAGE_SET_ANNOTATION_BITMAP:
                    worker.setAnnotationBitmap((Bitmap)msg.obj);
                    break;
                case MESSAGE_RESET_CONTROLS:
                    worker.resetControls();
                    break;
                case MESSAGE_PIP_CONTROL:
                    worker.setPipControl((Integer) msg.obj);
                    break;
                case MESSAGE_SET_PREVIEW_INDEX:
                    worker.setPreviewIndex((Integer) msg.obj);
                    break;
                case MESSAGE_OPEN_DEVICE:
                    worker.openDevice();
                    break;
                case MESSAGE_START_RECORDING:
                    worker.startRecording();
                    break;
                case MESSAGE_START_PREVIEW_WITH_SIZE:
                    // Stored before the call because startPreviewWithSize reads previewMode
                    // instead of taking the mode as an argument.
                    previewMode = msg.getData().getInt("mode");
                    worker.startPreviewWithSize(msg.arg1, msg.arg2, (String)msg.obj);
                    break;
                case MESSAGE_GET_CAMERA_AVAILABILITY:
                    worker.getAndroidCameraAvailability();
                    break;
                case MESSAGE_SET_CONTROL_VALUE:
                    worker.setControlValue(msg.arg1, msg.arg2);
                    break;
                case MESSAGE_IMAGE_CAPTURE:
                    worker.captureImage();
                    break;
                case MESSAGE_STOP_PREVIEW:
                    worker.stopPreview();
                    break;
                case MESSAGE_SET_USB_CAMERA_PERMISSION:
                    worker.setUsbPermission();
                    break;
                case MESSAGE_SET_ANNOTATION_MODE:
                    worker.setAnnotationMode((Boolean)msg.obj);
                    break;
                case MESSAGE_STOP_RECORDING:
                    worker.stopRecording();
                    break;
                case MESSAGE_PAUSE:
                    worker.pause();
                    break;
                default:
                    Log.e(TAG,"unknown msg received in mCameraClient");
                    break;
            }
        }
    }

    /**
     * Does nothing when service is already null; otherwise unbinds if the context is still alive
     * and clears service either way, logging any exception.
     */
    protected void unbindService() {
        try {
            if (service != null) {
                final Context context = contextRef.get();
                if (context != null) {
                    context.unbindService(serviceConnection);
                }
                service = null;
            }
        } catch (final Exception e) {
            Log.e(TAG, " Error in dounbindService " + e.getMessage());
        }
    }

    /**
     * Synchronised on lock so it cannot interleave with ClientServiceConnection writing service.
     */
    protected boolean bindService() {
        try {
            synchronized (lock) {
                if (service == null) {
                    final Context context = contextRef.get();
                    // This is the only path that returns true: the context has been collected, so
                    // no bind is attempted.
                    if (context == null) return true;
                    // An explicit intent naming UVCService and the package, so the bind targets
                    // that service directly.
                    final Intent intent = new Intent(context, UVCService.class);
                    intent.setPackage("com.fenrenix.webeecamtrial");
                    // BIND_AUTO_CREATE creates the service if it is not running; service is filled
                    // in later by onServiceConnected, not here.
                    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "Exception in doBindService = " + e.getMessage());
        }
        // Reached after a bind request, when already bound, or after a logged exception.
        return false;
    }

    /**
     * Waits at most once: a wake from onServiceDisconnected or an interrupt can return null, and
     * each CameraThread caller checks for null before using the service.
     */
    private IUVCService getService() {
        synchronized (lock) {
            if (service == null) {
                try {
                    lock.wait();
                } catch (final InterruptedException e) {

                    Log.d(TAG, "getService:", e);
                }
            }
        }
        return service;
    }

    /**
     * The 19 codes are distinct, 0 through 18; they are private, so handleMessage's switch is
     * their only reader and only distinctness matters.
     */
    private static final int MESSAGE_SELECT = 0;
    private static final int MESSAGE_UNREGISTER_CALLBACK = 15;
    private static final int MESSAGE_SET_PREVIEW_INDEX = 1;
    private static final int MESSAGE_SET_AUDIO_MODE = 9;
    private static final int MESSAGE_CLEAR_PENDING_CONTROL_VALUES = 16;
    private static final int MESSAGE_SET_ANNOTATION_BITMAP = 12;
    private static final int MESSAGE_PIP_CONTROL = 13;
    private static final int MESSAGE_OPEN_DEVICE = 4;
    private static final int MESSAGE_START_PREVIEW_WITH_SIZE = 6;
    private static final int MESSAGE_GET_CAMERA_AVAILABILITY = 14;
    private static final int MESSAGE_SET_CONTROL_VALUE = 5;
    private static final int MESSAGE_IMAGE_CAPTURE = 7;
    private static final int MESSAGE_STOP_PREVIEW = 2;
    private static final int MESSAGE_SET_USB_CAMERA_PERMISSION = 18;
    private static final int MESSAGE_SET_ANNOTATION_MODE = 11;
    private static final int MESSAGE_STOP_RECORDING = 10;
    private static final int MESSAGE_START_RECORDING = 8;
    private static final int MESSAGE_RESET_CONTROLS = 3;

    private static final int MESSAGE_PAUSE = 17;

}
