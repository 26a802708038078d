/*
 * Wraps a native USB video library for Android apps. init checks an encrypted license resource,
 * registers USB attach, detach and permission receivers, fills a table of attached devices keyed
 * by device ID, and starts a RenderMaster that owns the preview surface, recording and image
 * capture. Calls are expected in this order: init, requestDevicePermission, openDevice,
 * configurePreview, startPreview, then controls, recording, capture and Android-camera calls, and
 * finally stopPreview, closeDevice and deInit. Nearly every device call first resolves the ID
 * through getUsbDevice and checkPermission, and many also require the ID to equal the static
 * openDeviceId and the device to be streaming. Camera controls go through readControl and
 * writeControl, which turn native status codes and result arrays into exceptions or CameraControl
 * values.
 */
package com.fenvorio.WebeecamSDK;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;

import com.fenvorio.Views.CameraPreview;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WCS.java  - WCS class handles the accessing of Camera and 
 *             manages the Video Streaming and Image Buffering events
 */
public class WCS {
    // BroadcastReceiver for USB attach/detach events
    private final BroadcastReceiver usbReceiver = new UsbEventReceiver(this);
    /**
     * Created at the end of init and then used by preview, recording, capture, overlay and
     * Android-camera calls, so all of those need a completed init. It supplies the input Surface
     * that native frames are drawn into and the SurfaceTexture the Android camera renders to.
     */
    RenderMaster previewRecorder;

    /**
     * Positions within the int arrays returned by the native control getters. Indices 0 to 4 hold
     * current, default, minimum, maximum and step, index 5 is nonzero when the device is not
     * opened, and index 6 carries the native error code. readControl reads the arrays only through
     * these indices.
     */
    private enum ControlValueIndex {
        CUR(0),
        DEF(1),
        MIN(2),
        MAX(3),
        STEP(4),
        DEVICENOTOPENED(5),
        UVCERROR(6),
        ENDOFLIST(7);
        private int index;

        ControlValueIndex(int i) {
            index = i;
        }

        int getIndex() {
            return index;
        }
    }

    ;
    /**
     * ID of the device last opened through openDevice, or 0 when none is open. It is static, so
     * every WCS instance shares it and only one device can count as open at a time.
     * checkDeviceOpened compares against it with equals, and closeDevice resets it to 0 whatever
     * the native result.
     */
    static Integer openDeviceId = 0;
    /**
     * Intent action used both for the PendingIntent given to UsbManager.requestPermission and for
     * the filter of permissionReceiver, so the answer broadcast matches the filter. Being static
     * final, it is assigned exactly once, in the static initializer, from native code.
     */
    static final String usbPermissionAction;
    // BroadcastReceiver to get USB permission
    private final BroadcastReceiver permissionReceiver = new PermissionReceiver(this);
    /**
     * Null until init succeeds and null again after deInit. Several public methods treat null as
     * "not initialized", and receivers are registered on and unregistered from this context.
     */
    private Context context;
    /**
     * Fetched from the context in init and cleared by deInit. Permission checks and openDevice
     * dereference it, so they only work between init and deInit.
     */
    private UsbManager usbManager;
    /**
     * Created lazily by the Android-camera methods. getActiveCameraType returning -1 means no
     * Android camera is running, which swapCameraPreviews, stopAndroidCamera and
     * startAndroidCameraPreview all test.
     */
    private CameraController cameraController;
    /**
     * Main Interface
     */
    WcsListener wcsListener;
    /**
     * Broadcast PendingIntent built in init for usbPermissionAction. requestPermission hands it to
     * UsbManager, so the user's answer comes back as a broadcast that permissionReceiver receives.
     */
    private PendingIntent permissionIntent;
    // Native SO loading flag
    private static boolean libraryLoaded = false;
    // Attached WebeeCam devices
    Hashtable<Integer, UsbDevice> devices = new Hashtable<Integer, UsbDevice>();
    /**
     * Resource ID given to the constructor. init accepts it only when it equals the identifier of
     * the resource that the app package holds under a name and type supplied by native code.
     */
    private int licenseResId;

    //Andorid Camera supported Preview Size
    public static int previewWidth = 0;
    /**
     * Together with previewWidth, this is the Android camera preview size that
     * startAndroidCameraPreview chose. Both are reset to 0 by stopAndroidCamera, and 0 also marks
     * "not yet chosen" during the size search.
     */
    public static int previewHeight = 0;
    
    /**
     * Log mode
     */
    public static boolean debugLogging = false;
    /**
     * Surfaces by device ID
     */
    Hashtable<Integer, Surface> surfaces = new Hashtable<Integer, Surface>();
    /**
     * Native error codes
     */
    private int errNotOpened = 1, errOther = 2, errSurfaceNull = 3;
    /**
     * Recording thread; it is non-null only between startRecordingThread and stopRecordingThread.
     * The null check there keeps this instance from starting a second thread while one exists.
     */
    private Thread streamingThread = null;
    /**
     * Set true just before the recording thread starts and false when it is stopped; startRecord
     * treats true as a recording in progress. volatile makes each write visible to other threads
     * without taking the lock.
     */
    volatile boolean streamingActive = false;
    /**
     * Static flag. startAndroidCameraPreview clears it on entry and requires it to be false before
     * starting a camera; stopAndroidCamera sets it when it finds no Android camera running.
     */
    public static boolean cameraBusy = false;

    /**
     * UI handler
     */
    Handler handler = new Handler();
    /**
     * A new task is created on each successful startPreview. stopFpsReports removes its pending
     * posts from handler, and reports 0 fps only if a task was ever created.
     */
    private Runnable fpsReportTask = null;

    /**
     * Used to show/hide webeecam watermark
     */
    public static boolean showLogo = true;

    /**
     * Last detected device speed
     */
    private DeviceSpeed deviceSpeed = DeviceSpeed.UNKNOWN_DEVICE_SPEED;

    /**
     * Guards init against running twice. It becomes true only after the license check and USB
     * setup have all succeeded, and deInit clears it so init may run again.
     */
    private boolean initialized = false;

    /**
     * configurePreview maps these formats to native codes: MJPEG 1, UYVY 2, Y16 3 and Y16_10BITS
     * 4. YUYV, Y8 and YUY2 all map to 0.
     */
    public enum VideoFormat {
        YUYV,
        MJPEG,
        Y8,
        UYVY,
        YUY2,
        Y16,
        Y16_10BITS
    }

    /**
     * Device speed types
     */
    public enum DeviceSpeed {
        /**
         * getDeviceSpeed maps native speed codes 0, 1, 2 and 3 onto these constants in declaration
         * order.
         */
        UNKNOWN_DEVICE_SPEED,
        FULL_SPEED_DEVICE,
        HIGH_SPEED_DEVICE,
        SUPPER_SPEED_DEVICE
    }


    /**
     * Camera Control Types
     */
    enum ControlType {
        /**
         * readControl and writeControl switch on the constant itself, so the numbers given in the
         * parentheses play no part in choosing which native function is called.
         */
        BRIGHTNESS(0),
        CONTRAST(1),
        SATURATION(2),
        HUE(3),
        AUTOWHITEBALANCE(4),
        MANUALWHITEBALANCE(5),
        GAMMA(6),
        GAIN(7),
        SHARPNESS(8),
        BACKLIGHT(9),
        MANUALEXPOSURE(10),
        AUTOEXPOSURE(11),
        AUTOFOCUS(12),
        MANUALFOCUS(13),
        ZOOM(14),
        PAN(15),
        TILT(16);

        private final int value;

        ControlType(int v) {
            this.value = v;
        }
    }

    /**
     * Interface to facilitate event notifications
     *
     */
    public interface WcsListener {
        /**
         * @param deviceId Detached Device ID
         */
        public void onDeviceDetached(final Integer deviceId);

        /**
         * Returns the frame rate the device delivers, once a second while it streams, and 0 when it stops
         *
         * @param fps Frames per second.
         */
        public void onFpsChanged(final int fps);

        /**
         * Returns the saved recording
         *
         * @param path Recording file path, null if the recording failed.
         */
        public void onRecordingFinished(final String path);

        /**
         * Calls back during a media event
         *
         * @param path Image file path, null if the capture failed.
         */
        public void onCaptureFinished(final String path);

        /**
         * Broadcasts the user's answer to a device permission request
         *
         * @param deviceId Device ID.
         * @param granted Permission status. TRUE for Granted, FALSE for Denied.
         */
        public void onPermissionResult(final Integer deviceId, final boolean granted);

        /**
         * Broadcasts when a device is attached
         *
         * @param deviceId Attached/Detached Device ID.
         */
        public void onDeviceAttached(final Integer deviceId);
    }

    static {
        // The native library must be loaded before the native nativeGetString call below. A static
        // initializer runs once per class load, before any instance is created.
        if (!libraryLoaded) {
            // load SO
            System.loadLibrary("wrapper");
            libraryLoaded = true;
        }
        // Retrieve from Native
        usbPermissionAction = nativeGetString(7);
    }

    /**
     * WCS Constructor
     *
     */
    public WCS(int resId) {
        // Only records the license resource ID. Nothing touches Android, USB or native state until
        // init receives a Context.
        logMessage("WCS constructor Invoked");
        context = null;
        licenseResId = resId;
    }

    /**
     * Initialization. The application should call this function first followed by any other calls.
     *
     * @param context Application Context.
     * @throws WcsBusyException,WcsGeneralException, WCSStatus Exception
     */
    public void init(Context context) throws
            WcsBusyException, WcsGeneralException, WcsStatusException, IOException {
        // The license check runs completely before any receiver is registered, so a rejected
        // license throws and leaves nothing registered that would need to be undone.
        logMessage("inti API invoked");
        // A second call while initialized only logs. deInit clears the flag so the SDK can be
        // initialized again.
        if(!initialized){
            // A null context is rejected before any resource lookup, since the lookup below needs
            // its resources and package name.
            if (context == null) {
                throw new WcsGeneralException("Init Validation: Invalid Application Context");
            } else if (licenseResId != context.getResources().getIdentifier(nativeGetString(5),
                    nativeGetString(6),
                    context.getPackageName())) {
                // Reached when licenseResId is not the resource found in this app's package under
                // the native-supplied name and type. The license must therefore be packaged as
                // exactly that resource.
                throw new WcsBusyException("Init Validation: Invalid Licence");
            }

            // Reads the raw license resource line by line and joins the lines with no separator.
            // Line breaks in the stored Base64 text therefore never reach the decoder.
            InputStream is = context.getResources().openRawResource(licenseResId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            reader.close();
            String s4 = sb.toString();

            byte[] thedigest;
            // The key string and the cipher name both come from native code. The key is the
            // string's default-charset bytes, and the same name serves as the key algorithm of
            // SecretKeySpec and as the transformation passed to Cipher.getInstance.
            String secretKey = nativeKey();
            byte[] key_bytes = secretKey.getBytes();
            String algorithm = nativeGetString(1);
            SecretKeySpec sks = new SecretKeySpec(key_bytes, algorithm);
            Cipher cipher;
            try {
                cipher = Cipher.getInstance(algorithm);
                cipher.init(Cipher.DECRYPT_MODE, sks);
                // Base64-decodes the joined license text and decrypts it in a single doFinal. A
                // wrong key, bad padding or a wrong block size surfaces as one of the exceptions
                // mapped below.
                thedigest = cipher.doFinal(Base64.decode(s4, Base64.DEFAULT));
                String s = new String(thedigest);

                // The decrypted text must be a JSON object holding an expiry date and an
                // application package, under field names supplied by native code. A missing field
                // or malformed text raises JSONException.
                JSONObject jsonObj = new JSONObject(s);
                String expiryDate = jsonObj.getString(nativeGetString(2));
                String appPackage = jsonObj.getString(nativeGetString(3));

                // The license binds to one application: it is accepted only when its package field
                // equals this app's package name exactly.
                if (appPackage.equals(context.getPackageName())) {
                    logMessage("Licensed Product valid till : " + expiryDate);
                    Date cal = new Date();
                    // The expiry is parsed with a native-supplied pattern and compared with the
                    // current time. Example: an expiry that parses to a moment before now makes
                    // before() true, and init throws WcsBusyException.
                    SimpleDateFormat sdf = new SimpleDateFormat(nativeGetString(4));
                    Date exDate;
                    try {
                        exDate = sdf.parse(expiryDate);
                        if (exDate.before(cal)) {
                            logMessage("Trial Version period is expired. Contact Lumora SDK team." + exDate.toString());
                            throw new WcsBusyException("Init Validation: Licence Expired");
                        }
                    } catch (ParseException e) {
                        // An expiry date that fails to parse is only printed. init then continues
                        // as though the license had not expired.
                        e.printStackTrace();
                    }
                } else {
                    logMessage("License validation failed: Application Id does not match, Contact Lumora SDK team.");
                    throw new WcsBusyException("Init Validation: Invalid Licence");
                }
            } catch (InvalidKeyException e) {
                // Each decryption or JSON failure is logged and rethrown as WcsBusyException with
                // its own message. Callers can therefore catch a single exception type for every
                // license rejection that happens after the file has been read.
                logMessage("License validation error: Invalid Key. Contact Lumora SDK team");
                throw new WcsBusyException("License validation error: Invalid Key");
            } catch (NoSuchAlgorithmException e) {
                logMessage("License validation error: No such Algorithm exists. Contact Lumora SDK team");
                throw new WcsBusyException("License validation error: License Decryption Failed");
            } catch (NoSuchPaddingException e) {
                logMessage("License validation error: Unsupported padding. Contact Lumora SDK team");
                throw new WcsBusyException("License validation error: License Decryption Failed due to Unsupported padding");
            } catch (JSONException e) {
                logMessage("License validation error: Could not parse Json. Contact Lumora SDK team");
                throw new WcsBusyException("License validation error: Could not get the license details.");
            } catch (BadPaddingException e) {
                logMessage("License validation error: Improper padding. Contact Lumora SDK team");
                throw new WcsBusyException("License validation error: License Decryption Failed due to Improper padding.");
            } catch (IllegalBlockSizeException e) {
                logMessage("License validation error: Invalid block size. Contact Lumora SDK team");
                throw new WcsBusyException("License validation error: License Decryption Failed due to Invalid block size");
            }

            // USB setup runs only when this instance has no context yet. context is assigned
            // before the manager lookup because getSystemService is called on it.
            if (this.context == null) {
                // this is the first instance :
                this.context = context;
                usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
                // Without a UsbManager no device can be listed, permitted or opened. init stops
                // here with a status error that carries device ID -1.
                if (usbManager == null)
                    throw new WcsStatusException(-1, WcsError.WCS_ERROR_USB_SERVICE.getCode(),
                            "Init Validation: Unable to get USB Manager instance");

                // USB Connected Event
                IntentFilter usbDeviceAttached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                // The same receiver is registered under two filters, one per action, so both
                // attach and detach broadcasts reach usbReceiver. A single unregisterReceiver call
                // in unregisterReceivers removes both registrations.
                this.context.registerReceiver(usbReceiver, usbDeviceAttached);

                // USB Disconnected Event
                IntentFilter usbDeviceDetached = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
                this.context.registerReceiver(usbReceiver, usbDeviceDetached);

                // Built with request code 0 and flags 0 for usbPermissionAction. It must exist
                // before requestPermission passes it to UsbManager.
                permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(usbPermissionAction), 0);

                // USB Permission Event
                IntentFilter filter = new IntentFilter(usbPermissionAction);
                // Registers permissionReceiver for the answer broadcast, which carries the same
                // action as permissionIntent.
                this.context.registerReceiver(permissionReceiver, filter);

                // Enumerate Attached Devices
                if (usbManager != null) {
                    // Seeds the device table with the devices that are already attached when init
                    // runs.
                    HashMap<String, UsbDevice> adevices = usbManager.getDeviceList();
                    logMessage("Building hash table for attached devices");
                    Iterator<UsbDevice> iterator = adevices.values().iterator();
                    while (iterator.hasNext()) {
                        UsbDevice device = iterator.next();
                        // Only devices whose device class is USB_CLASS_MISC are considered; any
                        // other device is neither added nor logged.
                        if (device.getDeviceClass() == UsbConstants.USB_CLASS_MISC) {
                            // A device is added only when its vendor ID is not 0x1519 and its
                            // product ID is not 0x0443, so a match on either value leaves it out.
                            // The key is UsbDevice.getDeviceId, which is the ID every public
                            // method takes.
                            if (0x1519 != device.getVendorId() &&
                                    0x0443 != device.getProductId()) {
                                devices.put(device.getDeviceId(), device);
                            }
                            logMessage("Device class: " + device.getDeviceClass());
                        }
                    }
                } else {
                    logMessage("Error in getting USB Services");
                }

                Bitmap logo = null;
                // Bitmap Logo file creation
                if (WCS.showLogo) {
                    // The watermark arrives as Base64 text from native code and is decoded into a
                    // Bitmap. With showLogo false the renderer receives null, so showLogo must be
                    // set before init to have any effect.
                    byte[] decodedString = Base64.decode(nativeGetString(8), Base64.DEFAULT);
                    logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                }

                // The renderer is created last, after receivers and devices. Preview, capture and
                // Android-camera methods that use previewRecorder therefore require a completed
                // init.
                previewRecorder = new RenderMaster();
                previewRecorder.startBitmapRender(logo);
                // The flag is set only on this success path, so an exception anywhere above leaves
                // initialized false.
                initialized = true;
            }
        }else{
            // Logs whatever the value of debugLogging, unlike logMessage.
            Log.d("WCS","SDK Already Initialized.");
        }
    }

    /**
     * Deinitialization. The application should call this function once all the SDK related operations done.
     *
     */
    public void deInit() {
        // The whole teardown holds the instance lock, so it cannot interleave with the
        // synchronized device and control calls.
        synchronized (WCS.this) {
            if (WCS.debugLogging)
                Log.d("WCS", "deInitWCS Invoked");

            // Must run while context is still set, because unregisterReceivers returns early when
            // context is null.
            unregisterReceivers();

            try {
                // When a device is open, its controls are first written back to their defaults and
                // then the device is closed. Errors are only printed, so teardown always continues
                // to the steps below.
                if (!openDeviceId.equals(0)) {
                    restoreControlSettings(openDeviceId);
                    closeDevice(openDeviceId);
                }
            } catch (DeviceNotOpenedException | WcsIoException | WcsOpenException e) {
                e.printStackTrace();
            }

            if (previewRecorder != null) {
                // Sends message code 1 to the render thread's handler. The message is handled on
                // that thread, not within this call.
                previewRecorder.renderThread.handler.sendEmptyMessage(1);
            }
            // Clearing the table makes getUsbDevice reject every ID until a later init fills it
            // again.
            devices.clear();
            initialized = false;
            context = null;
            usbManager = null;
        }
    }

    /**
     * Set the Main Interface instance for utilizing WebeeCam API
     *
     * @param wcsListener WebeeCam Interface instance
     */
    public void setWcsListener(WcsListener wcsListener) throws NotInitializedException,
            WcsParameterException {
        if (WCS.debugLogging)
            logMessage("setWCSListener API Invoked");
        // context is the initialization test here, so the listener can be set only after init.
        if (this.context == null)
            throw new NotInitializedException("WCS Listener Validation: WebeeCam SDK has not " +
                    "initialized");
        // A null listener is refused. stopFpsReports and the recording and capture calls pass
        // wcsListener on, so it should be set before previewing starts.
        if (wcsListener == null) {
            logMessage("wcsListener instance is NULL");
            throw new WcsParameterException("WCS Listener: WCSListener instance is NULL");
        }
        this.wcsListener = wcsListener;
    }

    /**
     * Get the list of attached WebeeCam devices currently.
     *
     * @return Attached device ID list.
     * @throws NotInitializedException if SDK has not initialized
     */
    public ArrayList<Integer> getDevices() throws NotInitializedException {
        synchronized (WCS.this) {
            if (WCS.debugLogging)
                logMessage("getDevice Invoked");
            if (this.context == null)
                throw new NotInitializedException(
                        "Get devices Validation: WebeeCam SDK has not initialized");
            // Copies the Hashtable keys into a new list, so the returned list does not change when
            // devices attach or detach later. The order follows Hashtable enumeration, and the
            // list is empty when nothing is attached.
            ArrayList<Integer> deviceIds = new ArrayList<Integer>();
            Enumeration<Integer> enumeration = devices.keys();
            while (enumeration.hasMoreElements())
                deviceIds.add(enumeration.nextElement());
            return deviceIds;
        }
    }

    /**
     * Prompt for granting permission to communicate with the device.
     *
     * @param deviceId Device ID
     * @throws NotInitializedException, WCSIOException if SDK has not initialized or if invalid device is requested respectively.
     */
    public synchronized void requestDevicePermission(Integer deviceId) throws
            NotInitializedException, WcsIoException, WcsStatusException {
        if (WCS.debugLogging)
            logMessage("setDevicePermission Invoked");
        // Permission requests need the UsbManager and PendingIntent that init creates, hence the
        // initialization test.
        if (this.context == null)
            throw new NotInitializedException(
                    "Device Permission Validation: WebeeCam SDK has not initialized");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
        } catch (WcsIoException ioex) {
            throw ioex;
        }
        // Returns at once. The user's answer arrives later as a broadcast with
        // usbPermissionAction, and nothing is requested when permission is already held.
        requestPermission(UsbDevice);
    }

    /**
     * Check if permission is granted or not for requested device
     *
     * @param deviceId Device ID
     * @throws NotInitializedException,  WCSIOException if SDK has not initialized or if invalid device is requested respectively.
     * @return Device Permission Status
     */
    public synchronized boolean getDevicePermissionStatus(Integer deviceId) throws WcsIoException {
        if (WCS.debugLogging)
            logMessage("getDevicePermissionStatus Invoked");
        // NotInitializedException is thrown here without being listed in the throws clause. The
        // language only allows that for an unchecked exception, so callers are not forced to catch
        // it.
        if (this.context == null)
            throw new NotInitializedException(
                    "Permission status Validation: WebeeCam SDK has not initialized");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
        } catch (WcsIoException ioex) {
            throw ioex;
        }

        // check for permission
        if (usbManager.hasPermission(UsbDevice)) {
            return true;
        } else
            return false;
    }

    /**
     * Runs the task's first step immediately on the calling thread. stopFpsReports later removes
     * any posts of this same task from handler.
     */
    private void startFpsReports() {
        fpsReportTask = new FpsReportTask(this);
        fpsReportTask.run();
    }

    /**
     * Setup initial video preview settings
     *
     * @param deviceId Device ID
     * @param width  Native Preview width
     * @param height Native Preview height
     * @param fps Video Frame Rate
     * @param format Video Frame Format type.
     * @throws WcsStatusException, DeviceNotOpenedException, WCSIO Exception if it returns native preview errors, permission denial to access device or invalid device respectively.
     */
    public synchronized void configurePreview(Integer deviceId, int width, int height, int fps,
                                              VideoFormat format) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("configurePreview Invoked");
        UsbDevice UsbDevice;
        try {
            // User permission check
            UsbDevice = getUsbDevice(deviceId);
            // Resolves the ID in the device table and then requires USB permission. An unknown ID
            // raises WcsIoException and missing permission raises WcsOpenException; most device
            // methods below begin the same way.
            checkPermission(UsbDevice, deviceId);
        } catch (WcsOpenException | WcsIoException e) {
            throw e;
        }
        // While the device is streaming, configuration is skipped with only a log entry and no
        // exception, so the caller gets no signal that nothing changed.
        if (!isPreviewing(deviceId)) {
            // The renderer receives the requested size before native code is told to draw into its
            // input surface.
            previewRecorder.setViewSize(width, height);
                int formatValue;
                // Example: MJPEG gives formatValue 1, while YUYV, Y8 and YUY2 all fall to the
                // default 0.
                switch(format){
                case MJPEG: formatValue = 1; break;
                case UYVY: formatValue = 2; break;
                case Y16: formatValue = 3; break;
                case Y16_10BITS: formatValue = 4; break;
                default: formatValue = 0; break;
            }

            // Hands the renderer's input surface to native code for this device. Status 1 means
            // not opened and 3 means a null surface; any other nonzero status falls through to the
            // resolution step.
            int status = nativeSetPreviewDisplay(
                deviceId,
                previewRecorder.getInputSurface());

            if (status != 0) {
                if (status == errNotOpened) {
                    throw new DeviceNotOpenedException(deviceId,
                            "Configure Preview Validation: Device has not opened");
                } else if (status == errSurfaceNull) {
                    throw new WcsStatusException(deviceId, WcsError.WCS_ERROR_SURFACE_NULL.getCode(),
                            "Configure Preview Validation: Surface is either null");
                }
            }

            /*
             * Set Preview Width, Height, FPS & Format
             */
            status = nativeSetResolutionForDisplay(
                    deviceId,
                    width,
                    height,
                    fps,
                    formatValue);

                    // For the resolution call, 1 still means not opened and 3 a null surface.
                    // Every other nonzero status is reported as an invalid resolution for the
                    // width, height, fps and format given.
                    if (status != 0) {
                        if (status == errNotOpened) {
                            throw new DeviceNotOpenedException(deviceId,
                                    "Configure Preview Validation: Device has not opened");
                        } else if (status != errSurfaceNull) {
                            throw new WcsStatusException(deviceId, WcsError.WCS_ERROR_INVALID_RESOLUTION.getCode(),
                                    WcsError.WCS_ERROR_INVALID_RESOLUTION.getDescription());
                        } else {
                            throw new WcsStatusException(deviceId, WcsError.WCS_ERROR_SURFACE_NULL.getCode(),
                                    "Configure Preview Validation: Surface is null");
                        }
                    }

            // When a CameraPreview instance exists it gets the same size, so the view and the
            // renderer agree.
            if (CameraPreview.instance != null)
                CameraPreview.instance.setPreviewSize(width, height);
        } else {
            logMessage(
                    "Cannot configure preview. Video preview in progress");
        }
    
    }

    /**
     * Starts Device Preview, Video Recording & Image capturing and others.
     *
     * @param deviceId Device ID
     * @throws PreviewNotFoundException,DeviceNotOpenedException if it fails to restart preview or device not opened respectively.
     */
    public synchronized void startPreview(Integer deviceId) throws PreviewNotFoundException,
            DeviceNotOpenedException, WcsIoException, WcsStatusException,
            DeviceException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("startPreview Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }
        // Streaming starts only when a CameraPreview instance exists. Otherwise
        // PreviewNotFoundException is thrown and no native call is made.
        if (CameraPreview.instance != null) {
            // Native start returns 0 on success. Only then do fps reports begin, so a failed start
            // creates no report task.
            int start_result = nativeStartStreaming(deviceId);
            if (start_result == 0) {
                startFpsReports();
            } else {
                // Besides 1 (not opened), nonzero codes are matched against two WcsError codes.
                // Anything else becomes a DeviceException that carries the raw native result.
                if (start_result == errNotOpened) {
                    throw new DeviceNotOpenedException(deviceId,
                            "Start Streaming Validation: Device has not opened");
                } else if (start_result == WcsError.WCS_ERROR_START_STREAM_FAILED.getCode()) {
                    throw new WcsStatusException(deviceId, WcsError.WCS_ERROR_START_STREAM_FAILED.getCode(),
                            WcsError.WCS_ERROR_START_STREAM_FAILED.getDescription());
                } else if (start_result == WcsError.WCS_ERROR_DEVICE_UNCONFIGURED.getCode()) {
                    throw new WcsStatusException(deviceId, WcsError.WCS_ERROR_DEVICE_UNCONFIGURED.getCode(),
                            "Start Streaming Validation: Surface is null");
                } else {
                    throw new DeviceException(deviceId, start_result, "Device unknown error");
                }
            }
        } else {
            throw new PreviewNotFoundException(deviceId,
                    "Preview class " + CameraPreview.class.toString() + " not found");
        }
    }

    /**
     * Stops Device Preview, Video Recording & Image capturing and others.
     *
     * @param deviceId Device ID
     * @throws PreviewUnavailableException, DeviceNotOpenedException if preview has not started previously or device not opened respectively.
     */
    public synchronized void stopPreview(Integer deviceId) throws PreviewUnavailableException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("stopPreview Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
            // Unlike configurePreview and startPreview, stopping also requires this ID to be the
            // one recorded by openDevice.
            checkDeviceOpened(deviceId);
        } catch (WcsOpenException | WcsIoException e) {
            throw e;
        }
        // Only a streaming device can be stopped; otherwise PreviewUnavailableException is thrown
        // and nothing is changed.
        if (isPreviewing(deviceId)) {
            // Fps reports stop first, so the listener receives 0 before the stream ends.
            // wcsListener must already be set when a report task exists.
            stopFpsReports();

            int result = nativeStopStreaming(deviceId);

            // Any running Android camera is stopped too. Both cleanup steps run before the
            // not-opened result is turned into an exception.
            stopAndroidCamera();

            if (result == errNotOpened) {
                throw new DeviceNotOpenedException(deviceId,
                        "Stop Preview Validation: Device has not opened");
            }
        } else {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        }
    }

    /**
     * Open Device i.e, Opening Camera Device and its related properties.
     *
     * @param deviceId Device ID
     * @throws WcsStatusException,WCSIOException if native is not open or unable to open device or invalid device respectively.
     */
    public synchronized void openDevice(Integer deviceId) throws WcsStatusException,
            WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("openDevice Invoked");
        UsbDevice UsbDevice;
        String deviceName, tokens[];
        int busnum, devaddr;
        int vid, pid, fd;
        UsbDeviceConnection connection;

        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }

        // The vendor and product IDs come from the cached UsbDevice and are passed to native code
        // together with the file descriptor.
        vid = UsbDevice.getVendorId();
        pid = UsbDevice.getProductId();

        deviceName = UsbDevice.getDeviceName();
        // The device name is split on '/' only when it is non-empty; otherwise the bus and address
        // stay 0.
        if (!TextUtils.isEmpty(deviceName)) {
            tokens = deviceName.split("/");
        } else {
            tokens = null;
        }
        // Bus number and device address default to 0 and are replaced only when the name could be
        // split.
        busnum = 0;
        devaddr = 0;
        if (tokens != null) {
            // Takes the last two path segments as bus and address. Example: /dev/bus/usb/001/005
            // splits into "", dev, bus, usb, 001, 005, giving busnum 1 and devaddr 5.
            busnum = Integer.parseInt(tokens[tokens.length - 2]);
            devaddr = Integer.parseInt(tokens[tokens.length - 1]);
        }
        logMessage("Device Name: " + UsbDevice.getDeviceName());

        // UsbManager opens the device using the permission checked above. A null connection means
        // it could not be opened, and no native call follows.
        connection = usbManager.openDevice(UsbDevice);
        if (connection == null) {
            logMessage("USBManager failed to open device");
            throw new WcsStatusException(deviceId, WcsError.WCS_ERROR_USBMANAGER_OPEN.getCode(),
                    "Open Device Validation: USBManager failed to open device");
        }
        // The connection's file descriptor is what native code uses to reach the device. A
        // negative native result fails the open; 0 or any positive value records this ID in
        // openDeviceId and replaces any ID recorded before.
        fd = connection.getFileDescriptor();
        int result = nativeOpenDevice(deviceId, vid, pid, fd, busnum, devaddr, deviceName);
        if (result < 0) {
            throw new WcsStatusException(deviceId, WcsError.WCS_ERROR_DEVICE_OPEN_FAILED.getCode(),
                    "Open Device Validation: Unable to open device in native");
        } else {
            WCS.openDeviceId = deviceId;
            logMessage(" openDeviceId : " + WCS.openDeviceId);
        }
    }

    /**
     * Close Device.
     *
     * @param deviceId Device ID
     * @throws DeviceNotOpenedException, WCSIOException if device not open in native or invalid device respectively.
     */
    public synchronized void closeDevice(Integer deviceId) throws DeviceNotOpenedException,
            WcsIoException, WcsOpenException {
        // Close native Camera device and internal resources
        if (WCS.debugLogging)
            logMessage("closeDevice Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }
        // Native close runs first, then any Android camera is stopped and openDeviceId reset to 0.
        // All of this happens before the result is examined, so local state is cleared even when
        // native close fails.
        int result = nativeCloseDevice(deviceId);
        stopAndroidCamera();
        openDeviceId = 0;
        // Only code 1 throws. -1 is logged as an internal error, and any other nonzero code is
        // logged only as closed.
        if (result != 0) {
            if (result == errNotOpened) {
                throw new DeviceNotOpenedException(deviceId,
                        "Close device Validation: Device has not opened");
            }
            logMessage(result == -1 ? "Internal Error.." : "Closed..");
        }
    }

    /**
     * Get Current Device Speed as a DeviceSpeed.
     *
     * @param deviceId Device ID
     * @return Device Speed
     */
    public DeviceSpeed getDeviceSpeed(Integer deviceId) {
        synchronized (WCS.this) {
            // No table, permission or open check happens here; the ID goes straight to native
            // code.
            int speed = nativeGetDeviceSpeed(deviceId);
            if (WCS.debugLogging)
                Log.d("WCS", "New USB Speed Detected: " + speed);
            // Codes 0 to 3 map to the speed constants in order. Any other code leaves deviceSpeed
            // at the value from an earlier call, and that is what is returned; for example, a
            // result of 2 yields HIGH_SPEED_DEVICE.
            switch (speed) {
                case 0:
                    deviceSpeed = DeviceSpeed.UNKNOWN_DEVICE_SPEED;
                    break;
                case 1:
                    deviceSpeed = DeviceSpeed.FULL_SPEED_DEVICE;
                    break;
                case 2:
                    deviceSpeed = DeviceSpeed.HIGH_SPEED_DEVICE;
                    break;
                case 3:
                    deviceSpeed = DeviceSpeed.SUPPER_SPEED_DEVICE;
                    break;
            }
            return deviceSpeed;
        }
    }

    /**
     * Sets Auto Exposure
     *
     * @param deviceId Device ID
     * @param autoExposure Value to be set.
     * @throws WcsStatusException,WCSIOException if device not open in native or invalid device or permission denial to access device respectively.
     */
    public synchronized void setAutoExposure(Integer deviceId, int autoExposure) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("setAutoExposure invoked");
        try {
            // Writes through nativeSetAutoExposure; restoreControlSettings writes 2 here before a
            // device closes. The catch blocks below rethrow each exception unchanged, as in all
            // the control methods.
            writeControl(deviceId, ControlType.AUTOEXPOSURE, autoExposure);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Gets Auto Exposure
     *
     * @param deviceId Device ID
     * @return Auto Exposure Values
     * @throws WcsStatusException,WCSIOException if device not open in native or invalid device or permission denial to access device respectively.
     */
    public synchronized CameraControl getAutoExposure(Integer deviceId) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getAutoExposure invoked");
        try {
            // For auto exposure, readControl returns a control whose five values are all 0. Only
            // its enabled flag carries information: it is true when the device's current mode
            // reads 2.
            return readControl(deviceId, ControlType.AUTOEXPOSURE);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Backlight
     *
     * @param deviceId Device ID
     * @param backlight Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setBackLight(Integer deviceId, int backlight) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setBackLight invoked");
        try {
            // A nonzero native result from nativeSetBackLight becomes DeviceNotOpenedException for
            // 1, and WcsStatusException carrying the code for anything else.
            writeControl(deviceId, ControlType.BACKLIGHT, backlight);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Backlight
     *
     * @param deviceId Device ID
     * @return Backlight Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getBackLight(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getBackLight invoked");
        try {
            // Returns current, default, minimum, maximum and step. For vendor ID 0x2560 with
            // product ID 0xC140 a disabled all-zero control comes back without any native call.
            return readControl(deviceId, ControlType.BACKLIGHT);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Brightness
     *
     * @param deviceId Device ID
     * @param brightness Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setBrightness(Integer deviceId, int brightness) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setBrightness invoked");
        try {
            // writeControl applies no vendor or product exception, so brightness is written to any
            // device in the table that has permission.
            writeControl(deviceId, ControlType.BRIGHTNESS, brightness);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Brightness
     *
     * @param deviceId Device ID
     * @return Brightness Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getBrightness(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getBrightness invoked");
        try {
            // Brightness is the only control that readControl queries natively for every device,
            // including vendor 0x2560 with product 0xC140.
            return readControl(deviceId, ControlType.BRIGHTNESS);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Contrast
     *
     * @param deviceId Device ID
     * @param contrast Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setContrast(Integer deviceId, int contrast) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setContrast invoked");
        try {
            // restoreControlSettings writes the default reported by getContrast back through this
            // same path before closing.
            writeControl(deviceId, ControlType.CONTRAST, contrast);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Contrast
     *
     * @param deviceId Device ID
     * @return Contrast Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getContrast(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getContrast invoked");
        try {
            // Example: native values 40, 32, 0, 64, 1, 0, 0 give current 40, default 32, range 0
            // to 64 and step 1. The control is enabled because its minimum 0 differs from its
            // maximum 64.
            return readControl(deviceId, ControlType.CONTRAST);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Gain
     *
     * @param deviceId Device ID
     * @param gain Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setGain(Integer deviceId, int gain) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setGain invoked");
        try {
            // Gain goes to nativeSetGain unchanged; the value is not range-checked here, so any
            // limit is enforced only natively.
            writeControl(deviceId, ControlType.GAIN, gain);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Gain
     *
     * @param deviceId Device ID
     * @return Gain Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getGain(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getGain invoked");
        try {
            // A native array whose error slot holds -9 yields a disabled all-zero control rather
            // than an exception.
            return readControl(deviceId, ControlType.GAIN);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Gamma
     *
     * @param deviceId Device ID
     * @param gamma Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setGamma(Integer deviceId, int gamma) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setGamma invoked");
        try {
            // Gamma is written as given; use getGamma first to learn the minimum, maximum and step
            // the device reports.
            writeControl(deviceId, ControlType.GAMMA, gamma);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Gamma
     *
     * @param deviceId Device ID
     * @return Gamma Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getGamma(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getGamma invoked");
        try {
            // An error slot of -7 also yields a disabled control, and is logged as a timeout.
            return readControl(deviceId, ControlType.GAMMA);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Saturation.
     *
     * @param deviceId Device ID
     * @param saturation Value to be set.
     */
    public synchronized void setSaturation(Integer deviceId, int saturation) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setSaturation invoked");
        try {
            // Saturation goes to nativeSetSaturation unchanged, with the same mapping of 1 and
            // other nonzero results to exceptions.
            writeControl(deviceId, ControlType.SATURATION, saturation);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Saturation
     *
     * @param deviceId Device ID
     * @return Saturation Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getSaturation(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getSaturation invoked");
        try {
            // For vendor 0x2560 with product 0xC140, saturation is reported disabled without a
            // native read.
            return readControl(deviceId, ControlType.SATURATION);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Sharpness.
     *
     * @param deviceId Device ID
     * @param sharpness Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setSharpness(Integer deviceId, int sharpness) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setSharpness invoked");
        try {
            // Sharpness is written as given; a failing write leaves the previous value and throws.
            writeControl(deviceId, ControlType.SHARPNESS, sharpness);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Sharpness.
     *
     * @param deviceId Device ID
     * @return Sharpness Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getSharpness(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getSharpness invoked");
        try {
            // A nonzero not-opened slot in the native array throws DeviceNotOpenedException before
            // the error slot is examined.
            return readControl(deviceId, ControlType.SHARPNESS);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Hue.
     *
     * @param deviceId Device ID
     * @param hue Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setHue(Integer deviceId, int hue) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setHue invoked");
        try {
            // Hue goes to nativeSetHue unchanged; restoreControlSettings uses this path to reset
            // hue to its default.
            writeControl(deviceId, ControlType.HUE, hue);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Hue.
     *
     * @param deviceId Device ID
     * @return Hue Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getHue(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getHue invoked");
        try {
            // A nonzero error slot other than -7 and -9 throws WcsStatusException carrying that
            // native code.
            return readControl(deviceId, ControlType.HUE);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Manual Exposure.
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setManualExposure(Integer deviceId, int value) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setManualExposure invoked");
        try {
            // Manual exposure is written through the native absolute-exposure setter.
            writeControl(deviceId, ControlType.MANUALEXPOSURE, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Manual Exposure
     *
     * @param deviceId Device ID
     * @return Exposure Values
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getManualExposure(Integer deviceId) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getManualExposure invoked");
        try {
            // Reads the absolute-exposure array, so its range is the one native code reports for
            // absolute exposure.
            return readControl(deviceId, ControlType.MANUALEXPOSURE);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Zoom.
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setZoom(Integer deviceId, int value) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setZoom invoked");
        try {
            // Zoom is written on every device, even those for which getZoom reports it disabled.
            writeControl(deviceId, ControlType.ZOOM, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Zoom.
     *
     * @param deviceId Device ID
     * @return Zoom Value
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getZoom(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("getZoom invoked");
        try {
            // Zoom is also left unread and reported disabled for vendor 0x2560 with product
            // 0xC081, in addition to product 0xC140.
            return readControl(deviceId, ControlType.ZOOM);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Pan.
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setPan(Integer deviceId, int value) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("setPan invoked");
        try {
            // Pan goes to nativeSetPan unchanged; restoreControlSettings resets it to its default
            // before close.
            writeControl(deviceId, ControlType.PAN, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Pan.
     *
     * @param deviceId Device ID
     * @return Pan Value
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getPan(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("getPan invoked");
        try {
            // Reported disabled when the device's minimum equals its maximum, which is how a fixed
            // pan shows up.
            return readControl(deviceId, ControlType.PAN);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Tilt.
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setTilt(Integer deviceId, int value) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("setTilt invoked");
        try {
            // Tilt is written as given, with the usual mapping of native results to exceptions.
            writeControl(deviceId, ControlType.TILT, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Get Tilt.
     *
     * @param deviceId Device ID
     * @return Tilt Value
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getTilt(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getTilt invoked");
        try {
            // Tilt follows the same error-slot order as the other range controls in readControl.
            return readControl(deviceId, ControlType.TILT);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Gets Auto Focus
     *
     * @param deviceId Device ID
     * @return Auto Focus Value
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getAutoFocus(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getAutoFocus invoked");
        try {
            // Enabled means the current autofocus value read 1; all other fields of the returned
            // control are 0.
            return readControl(deviceId, ControlType.AUTOFOCUS);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Auto Focus
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setAutoFocus(Integer deviceId, int value) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setAutoFocus invoked");
        try {
            // restoreControlSettings writes 1 here when getAutoFocus reports autofocus enabled.
            writeControl(deviceId, ControlType.AUTOFOCUS, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Manual Focus.
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setManualFocus(Integer deviceId, int value) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("setManualFocus invoked");
        try {
            // Manual focus is written as given; the device reports its allowed range through
            // getManualFocus.
            writeControl(deviceId, ControlType.MANUALFOCUS, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Gets Manual Focus.
     *
     * @param deviceId Device ID
     * @return Manual Focus Value
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getManualFocus(Integer deviceId) throws WcsStatusException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getManualFocus invoked");
        try {
            // Returns the full range for manual focus; for vendor 0x2560 with product 0xC140 it is
            // reported disabled.
            return readControl(deviceId, ControlType.MANUALFOCUS);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Auto White Balance
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setAutoWhiteBalance(Integer deviceId, int value) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setAutoWhiteBalance invoked");
        try {
            // restoreControlSettings writes 1 here when auto white balance reads as enabled.
            writeControl(deviceId, ControlType.AUTOWHITEBALANCE, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Gets Auto White Balance
     *
     * @param deviceId Device ID
     * @return Auto WhiteBalance Value
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getAutoWhiteBalance(Integer deviceId) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("getAutoWhiteBalance invoked");
        try {
            // Enabled means the current auto white balance value read 1; the native error slots
            // are not examined for this control.
            return readControl(deviceId, ControlType.AUTOWHITEBALANCE);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Sets Manual White Balance
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized void setManualWhiteBalance(Integer deviceId, int value) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setManualWhiteBalance invoked");
        try {
            // Auto white balance is written 0 first, and then the manual value. If this first
            // write throws, the manual write is not attempted.
            writeControl(deviceId, ControlType.AUTOWHITEBALANCE, 0);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
        try {
            // Reached only after auto white balance was switched to 0 without error.
            writeControl(deviceId, ControlType.MANUALWHITEBALANCE, value);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Gets Manual White Balance
     *
     * @param deviceId Device ID
     * @return Manual WhiteBalance Value
     * @throws WcsStatusException,WCSIOException if native not is open or value is not supported or invalid device respectively.
     */
    public synchronized CameraControl getManualWhiteBalance(Integer deviceId) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {

        if (WCS.debugLogging)
            logMessage("getManualWhiteBalance invoked");
        try {
            // Returns the manual white balance range read natively, or a disabled control for
            // vendor 0x2560 with product 0xC140.
            return readControl(deviceId, ControlType.MANUALWHITEBALANCE);
        } catch (WcsIoException ioex) {
            throw ioex;
        } catch (WcsOpenException perexp) {
            throw perexp;
        } catch (WcsStatusException stex) {
            throw stex;
        } catch (DeviceNotOpenedException ppex) {
            throw ppex;
        }
    }

    /**
     * Gets the Vendor ID.
     *
     * @param deviceId Device ID
     * @return VID.
     * @throws WCSIOException if invalid device respectively.
     */
    public synchronized int getVendorId(Integer deviceId) throws WcsIoException {
        if (WCS.debugLogging)
            logMessage("getVendorId Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
        } catch (WcsIoException ioex) {
            throw ioex;
        }
        // Read from the cached UsbDevice, so it needs neither permission nor an open device.
        return UsbDevice.getVendorId();
    }

    /**
     * Gets the Product ID.
     *
     * @param deviceId Device ID
     * @return PID.
     * @throws WCSIOException if invalid device respectively.
     */
    public synchronized int getProductId(Integer deviceId) throws WcsIoException {
        if (WCS.debugLogging)
            logMessage("getProductId Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
        } catch (WcsIoException ioex) {
            throw ioex;
        }
        // Like getVendorId, it needs only a known ID in the device table.
        return UsbDevice.getProductId();
    }

    /**
     * Gets the Video Preview Properties.
     *
     * @param deviceId Device ID
     * @return List of Preview Resolutions, Formats, Frame rates and others.
     * @throws DeviceNotOpenedException, WCSIOException if device not opened or invalid device respectively.
     */
    public synchronized ArrayList<CameraInfo> getVideoProperties(Integer deviceId) throws
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("getVideoProperty Invoked");
        // Video Modes i.e, Resolutions, Formats, FPS avaiable for streaming
        ArrayList<CameraInfo> videoSupportedProperty = new ArrayList<CameraInfo>();
        String ret_str;
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }
        // Native code returns the supported modes as JSON text. A reply containing ERROR is taken
        // to mean the device is not opened.
        ret_str = nativeGetProperty(deviceId);
        if (ret_str != null && ret_str.contains("ERROR"))
            throw new DeviceNotOpenedException(deviceId,
                    "Get Video Property Validation: Device has not opened");
        JSONArray prop_arr;
        try {
            // Each element must hold FORMAT, WIDTH, HEIGHT and FPS. A parse failure is only logged
            // and the modes read before it are returned, so a bad reply can give a short or empty
            // list; for example, one element with FORMAT MJPEG, WIDTH 1280, HEIGHT 720, FPS 30
            // yields a single CameraInfo.
            prop_arr = new JSONArray(ret_str);
            for (int i = 0; i < prop_arr.length(); i++) {
                JSONObject prop_obj = prop_arr.getJSONObject(i);
                videoSupportedProperty.add(new CameraInfo(prop_obj.getString("FORMAT"),
                        prop_obj.getInt("WIDTH"), prop_obj.getInt("HEIGHT"), prop_obj.getInt("FPS")));
            }
        } catch (JSONException e) {
            logMessage("Error in retrieving video property");
        }
        return videoSupportedProperty;
    }

    /**
     * Starts the Video Recording, plain AVI video capturing.
     *
     * @param deviceId Device ID
     * @param filePath Complete directory path along with file name to write the recording in the current process. 
     * @throws PreviewUnavailableException,RecordingInProgressException, WCSIOException if preview null or video recording not started or device is invalid respectively.
     */
    public synchronized void startRecord(Integer deviceId, String filePath) throws
            PreviewUnavailableException, RecordingInProgressException, DeviceNotOpenedException,
            WcsIoException, WcsOpenException, IOException {
        if (WCS.debugLogging)
            logMessage("startRecord Invoked");

        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
        } catch (WcsIoException ioex) {
            throw ioex;
        }
        /* Validate open Device */
        try {
            // The ID is resolved again here; permission has already been checked above.
            UsbDevice = getUsbDevice(deviceId);
        } catch (WcsIoException ioex) {
            throw ioex;
        }
        // Recording requires this ID to be the one opened by openDevice and its preview to be
        // streaming.
        checkDeviceOpened(deviceId);
        
        if (!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId,
                    "Start Recording Validation: Preview not available");
        } else {
            // streamingActive true means a recording thread is running, so a second start is
            // refused.
            if (streamingActive) {
                throw new RecordingInProgressException(deviceId,
                        "Video recording is already In-progress");
            } else {
                // Splits the path at the last slash. Example: /sdcard/rec/clip.avi gives directory
                // /sdcard/rec/ and file name clip.avi, while a path without a slash gives an empty
                // directory, which does not exist, so IOException is thrown.
                String directoryPath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
                String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
                File path = new File(directoryPath);
                if (path.exists()) {
                    // Recording needs frames from the device
                    if (nativeGetIsFramesReceived() == 0) {
                        // A native result of 0 means no frame has arrived yet, so recording is
                        // refused before the renderer or the thread is started.
                        throw new PreviewUnavailableException(deviceId,
                                "Start Recording Validation: Frames not available");
                    }
                    // The renderer begins writing the file before the recording thread starts, and
                    // it receives the listener used to report the outcome.
                    previewRecorder.startRecording(path, fileName, wcsListener);
                    startRecordingThread();
                } else {
                    // Thrown without a message; the caller learns only that the target directory
                    // is missing.
                    throw new IOException();
                }
            }
        }
    }

    /**
     * Stop Video Recording.
     *
     * @param deviceId Device ID
     * @throws PreviewUnavailableException, WCSIOException if preview null or video recording not started or device is invalid respectively.
     */
    public synchronized void stopRecord(Integer deviceId) throws PreviewUnavailableException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("stopRecord Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
            checkDeviceOpened(deviceId);
        } catch (WcsOpenException | WcsIoException e) {
            throw e;
        }
        if (!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId,
                    "Stop Recording Validation: Preview not available");
        } else {
            // The renderer is stopped first, then the thread. stopRecordingThread does nothing
            // when no thread exists, so a stop without a prior start reaches only the renderer.
            previewRecorder.stopRecording(wcsListener);
            stopRecordingThread();

        }
    }

    /**
     * Capture Video Frame as a Image.
     *
     * @param deviceId Device ID
     * @param filePath Complete directory path along with file name to write the recording in the current process.
     * @throws PreviewUnavailableException,DeviceNotOpenedException, WCSIOException if preview null or video recording not started, device not opened or device is invalid respectively.
     */
    public synchronized void imageCapture(Integer deviceId, String filePath) throws
            PreviewUnavailableException, DeviceNotOpenedException, WcsIoException, WcsOpenException, IOException {

        if (WCS.debugLogging)
            logMessage("imageCapture Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
            checkDeviceOpened(deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }
        if (!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId,
                    "Image Capture Validation: Preview not available");
        } else {
            // Splits the path the same way as startRecord, and the directory must already exist.
            String directoryPath = filePath.substring(0, filePath.lastIndexOf('/') + 1);
            String fileName = filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());
            File path = new File(directoryPath);

            if (path.exists()) {
                // The renderer saves the frame to the named file and reports the result through
                // the listener. nativeFrameCopyRequiredForSnap runs after that request, and its
                // return value is not used.
                previewRecorder.captureFrame(path, fileName, wcsListener);
                // check for Buffering required
                nativeFrameCopyRequiredForSnap();
            } else {
                throw new IOException();
            }
        }
    }

    /**
     * Selects preview source. Preview source can be between USB or Android camera source
     *
     * @param deviceId Device ID
     * @throws PreviewUnavailableException,DeviceNotOpenedException if preview null, device not opened or invalid device respectively.
     */
    public void swapCameraPreviews(Integer deviceId) throws PreviewUnavailableException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("swapCameraPreviews Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
            checkDeviceOpened(deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }
        // Swapping needs the USB preview to be streaming first.
        if (!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId,
                    "USB Camera Preview not available");
        }
        // The controller is created on demand, the same way as in the other Android-camera
        // methods.
        if (cameraController == null) {
            cameraController = new CameraController();
        }
        // An active type of -1 means no Android camera is running, so there is nothing to swap
        // with.
        if (cameraController.getActiveCameraType() == -1) {
            throw new PreviewUnavailableException(deviceId,
                    "Android Camera Preview not available");
        }
        // Only the renderer's view arrangement changes; no native or camera call is made.
        previewRecorder.swapViewMode();
    }

    /**
     * Checks whether the device is currently streaming.
     *
     * @param deviceId Device ID
     * @return true if the device preview is running
     * @throws WCSIOException, WcsOpenException if invalid device or permission denial to access device respectively.
     */
    public boolean isPreviewing(Integer deviceId) throws WcsIoException, WcsOpenException {
        synchronized (WCS.this) {
            if (WCS.debugLogging)
                logMessage("previewStatus Invoked");
            UsbDevice UsbDevice;
            try {
                UsbDevice = getUsbDevice(deviceId);
                checkPermission(UsbDevice, deviceId);
            } catch (WcsIoException ioex) {
                throw ioex;
            }
            // Native code reports 0 while the device streams, so only 0 gives true. This check
            // does not require the device to be the one recorded by openDevice.
            return nativeIsStreaming(deviceId.intValue()) == 0;
        }
    }

    /**
     * Sets Audio Mode.
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws PreviewUnavailableException,DeviceNotOpenedException if device not opened or invalid device respectively.
     */
    public synchronized void setAudioMode(Integer deviceId, boolean value) throws
            PreviewUnavailableException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setAudioMode Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
            checkDeviceOpened(deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }
        if (isPreviewing(deviceId)) {
            // Forwards the flag to the renderer and is allowed only while the USB preview is
            // streaming.
            previewRecorder.setAudioEnabled(value);
        } else {
            throw new PreviewUnavailableException(deviceId, "USB Preview not available");
        }
    }

    /**
     * Sets Annotation Mode.
     *
     * @param deviceId Device ID
     * @param value Value to be set.
     * @throws PreviewUnavailableException,DeviceNotOpenedException if device not opened or invalid device respectively.
     */
    public synchronized void setAnnotationMode(Integer deviceId, boolean value) throws
            PreviewUnavailableException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setAnnotationMode Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
            checkDeviceOpened(deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }
        if (isPreviewing(deviceId)) {
            // Overlay drawing is switched on the renderer, but only while streaming;
            // setAnnotationBitmap supplies the image it uses.
            previewRecorder.setOverlayEnabled(value);
        } else {
            throw new PreviewUnavailableException(deviceId,
                    "USB Camera Preview not available");
        }
    }

    /**
     * Set Annotation Bitmap Image
     *
     * @param deviceId Device ID
     * @param bitmap Bitmap Image.
     */
    public synchronized void setAnnotationBitmap(Integer deviceId, Bitmap bitmap) throws
            PreviewUnavailableException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setAnnotationBitmap Invoked");
        // No table, permission, open or streaming check is made, and deviceId is not used. The
        // bitmap goes straight to the renderer, so only init is required.
        previewRecorder.setOverlayBitmap(bitmap);
    }

    /**
     * Sets View mode in Full Screen, Top Left corner etc.
     *
     * @param deviceId Device ID
     * @param mode Display window type.
     * @throws PreviewUnavailableException,DeviceNotOpenedException if device not opened or invalid device respectively.
     */
    public void setAndroidCameraPosition(Integer deviceId, Corner mode) throws
            PreviewUnavailableException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging)
            logMessage("setAndroidCameraPosition Invoked");
        UsbDevice UsbDevice;
        try {
            UsbDevice = getUsbDevice(deviceId);
            checkPermission(UsbDevice, deviceId);
            checkDeviceOpened(deviceId);
        } catch (WcsIoException | WcsOpenException ioex) {
            throw ioex;
        }

        if (!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId,
                    "USB Camera Preview not available");
        }
        // BOTTOM_LEFT, TOP_RIGHT and TOP_LEFT map to their corner view modes; any other value maps
        // to BOTTOM_RIGHT_CORNER.
        switch (mode) {
            case BOTTOM_LEFT:
                previewRecorder.setViewMode(ViewMode.BOTTOM_LEFT_CORNER);
                break;
            case TOP_RIGHT:
                previewRecorder.setViewMode(ViewMode.TOP_RIGHT_CORNER);
                break;
            case TOP_LEFT:
                previewRecorder.setViewMode(ViewMode.TOP_LEFT_CORNER);
                break;
            default:
                previewRecorder.setViewMode(ViewMode.BOTTOM_RIGHT_CORNER);
                break;
        }
    }

    private synchronized void requestPermission(UsbDevice device) {
        // The system prompt is shown only when permission is not yet held; otherwise only a log
        // entry is written.
        if (!usbManager.hasPermission(device)) {
            logMessage("Invoking permission");
            usbManager.requestPermission(device, permissionIntent);
        } else {
            logMessage("Device Permission already exists");
        }
    }

    private void checkPermission(UsbDevice UsbDevice,
                                 Integer deviceID) throws WcsOpenException {
        // Asks UsbManager on every call rather than caching, so a permission revoked or granted
        // meanwhile takes effect at once.
        if (!usbManager.hasPermission(UsbDevice)) {
            throw new WcsOpenException(deviceID,
                    "Permission Validation: No permission is granted for this device");
        }
    }

    /**
     * Writes back the enabled controls of the device before it gets closed
     */
    private void restoreControlSettings(Integer deviceId) {
        // A single try block covers every control, so the first exception stops all remaining
        // restores. The order below therefore decides which ones still run.
        try {
            CameraControl brightness = getBrightness(deviceId);
            if (brightness != null && brightness.isEnabled()) {
                // Only controls that readControl reports enabled, meaning a minimum different from
                // the maximum, are reset to their default value.
                setBrightness(deviceId, brightness.getDefault());
            }
            CameraControl contrast = getContrast(deviceId);
            if (contrast != null && contrast.isEnabled()) {
                setContrast(deviceId, contrast.getDefault());
            }
            CameraControl hue = getHue(deviceId);
            if (hue != null && hue.isEnabled()) {
                setHue(deviceId, hue.getDefault());
            }
            CameraControl sharpness = getSharpness(deviceId);
            if (sharpness != null && sharpness.isEnabled()) {
                setSharpness(deviceId, sharpness.getDefault());
            }
            CameraControl saturation = getSaturation(deviceId);
            if (saturation != null && saturation.isEnabled()) {
                setSaturation(deviceId, saturation.getDefault());
            }
            CameraControl gamma = getGamma(deviceId);
            if (gamma != null && gamma.isEnabled()) {
                setGamma(deviceId, gamma.getDefault());
            }
            CameraControl gain = getGain(deviceId);
            if (gain != null && gain.isEnabled()) {
                setGain(deviceId, gain.getDefault());
            }
            CameraControl backLight = getBackLight(deviceId);
            if (backLight != null && backLight.isEnabled()) {
                setBackLight(deviceId, backLight.getDefault());
            }
            CameraControl zoom = getZoom(deviceId);
            if (zoom != null && zoom.isEnabled()) {
                setZoom(deviceId, zoom.getDefault());
            }
            CameraControl pan = getPan(deviceId);
            if (pan != null && pan.isEnabled()) {
                setPan(deviceId, pan.getDefault());
            }
            CameraControl tilt = getTilt(deviceId);
            if (tilt != null && tilt.isEnabled()) {
                setTilt(deviceId, tilt.getDefault());
            }
            CameraControl autoExposure = getAutoExposure(deviceId);
            if (autoExposure != null && autoExposure.isEnabled()) {
                // Auto modes are written fixed values: 2 for exposure, and 1 for focus and white
                // balance. These are the same values readControl treats as enabled.
                setAutoExposure(deviceId, 2);
            }
            CameraControl autoFocus = getAutoFocus(deviceId);
            if (autoFocus != null && autoFocus.isEnabled()) {
                setAutoFocus(deviceId, 1);
            }
            CameraControl autoWhiteBalance = getAutoWhiteBalance(deviceId);
            if (autoWhiteBalance != null && autoWhiteBalance.isEnabled()) {
                setAutoWhiteBalance(deviceId, 1);
            }
        } catch (DeviceNotOpenedException | WcsStatusException | WcsIoException | WcsOpenException e) {
            e.printStackTrace();
        }
    }

    private synchronized CameraControl readControl(Integer deviceId,
                                                   ControlType controlType) throws
            WcsStatusException, DeviceNotOpenedException, WcsIoException, WcsOpenException {
        UsbDevice UsbDevice;
        // Resolves the device and checks permission before any native read.
        UsbDevice = getUsbDevice(deviceId);
        checkPermission(UsbDevice, deviceId);
        int[] values = null;

        switch (controlType) {
            case BRIGHTNESS:
                values = nativeGetBrightness(deviceId);
                break;
            case CONTRAST:
                // Every case except brightness skips the native read for vendor ID 0x2560 with
                // product ID 0xC140 and returns a disabled all-zero control. The condition is
                // true, and the read happens, unless both IDs match.
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetContrast(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case SATURATION:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetSaturation(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case HUE:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetHue(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case AUTOWHITEBALANCE:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    int[] value = nativeGetAutoWhiteBalance(deviceId);
                    CameraControl ctrl = new CameraControl(0, 0, 0, 0, 0);
                    // Returns early with the enabled flag taken from the current value alone; the
                    // not-opened and error slots are not examined.
                    if (value[WCS.ControlValueIndex.CUR.getIndex()] == 1) {
                        ctrl.setEnabled(true);
                    } else {
                        ctrl.setEnabled(false);
                    }
                    return ctrl;
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
            case MANUALWHITEBALANCE:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetManualWhiteBalance(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case GAMMA:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetGamma(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case GAIN:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetGain(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case SHARPNESS:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetSharpness(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case BACKLIGHT:
                if (0x2560 != UsbDevice.getVendorId() ||
                0xC140 != UsbDevice.getProductId())
                {
                    values = nativeGetBackLight(deviceId);
                }
                else
                {
                    CameraControl ctr = new CameraControl(0,0,0,0,0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case MANUALEXPOSURE:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetAbsoluteExposure(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case AUTOEXPOSURE:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    int[] value = nativeGetAutoExposure(deviceId);
                    CameraControl ctrl = new CameraControl(0, 0, 0, 0, 0);
                    // Auto exposure counts as enabled only when the current value is 2.
                    if (value[WCS.ControlValueIndex.CUR.getIndex()] == 2) {
                        ctrl.setEnabled(true);
                    } else {
                        ctrl.setEnabled(false);
                    }
                    return ctrl;
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
            case AUTOFOCUS:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    int[] value = nativeGetAutoFocus(deviceId);
                    CameraControl ctrl = new CameraControl(0, 0, 0, 0, 0);
                    // Autofocus counts as enabled only when the current value is 1.
                    if (value[WCS.ControlValueIndex.CUR.getIndex()] == 1) {
                        ctrl.setEnabled(true);
                    } else {
                        ctrl.setEnabled(false);
                    }
                    return ctrl;
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
            case MANUALFOCUS:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetManualFocus(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case ZOOM:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    // A second exclusion applies to zoom: vendor 0x2560 with product 0xC081 also
                    // gets a disabled control.
                    if (0x2560 != UsbDevice.getVendorId() ||
                            0xC081 != UsbDevice.getProductId()) {
                        values = nativeGetZoom(deviceId);
                    } else {
                        CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                        ctr.setEnabled(false);
                        return ctr;
                    }
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case PAN:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetPan(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
            case TILT:
                if (0x2560 != UsbDevice.getVendorId() ||
                        0xC140 != UsbDevice.getProductId()) {
                    values = nativeGetTilt(deviceId);
                } else {
                    CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                    ctr.setEnabled(false);
                    return ctr;
                }
                break;
        }
        // Checks run in this order: -9 in the error slot gives a disabled control, and -7 gives a
        // disabled control with a timeout log. After that, a nonzero not-opened slot throws
        // DeviceNotOpenedException, and any other nonzero error throws WcsStatusException with
        // that code.
        if (values[WCS.ControlValueIndex.UVCERROR.getIndex()] != -9) {
            if (values[WCS.ControlValueIndex.UVCERROR.getIndex()] != -7) {
                try {
                    if (values[WCS.ControlValueIndex.DEVICENOTOPENED.getIndex()] != 0) {
                        throw new DeviceNotOpenedException(deviceId,
                                "Get settings Validation: Device has not opened");
                    }
                    // An error slot of 0 falls through to building the control from the array.
                    if (values[WCS.ControlValueIndex.UVCERROR.getIndex()] == 0) {

                    } else {
                        throw new WcsStatusException(deviceId,
                                values[WCS.ControlValueIndex.UVCERROR.getIndex()],
                                "Get settings Validation: Unable to get the value");
                    }
                } catch (WcsStatusException e) {
                    throw e;
                } catch (DeviceNotOpenedException ep) {
                    throw ep;
                }
            } else {
                CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
                ctr.setEnabled(false);
                logMessage(" LibUVC Time Out Error");
                return ctr;
            }
        } else {
            CameraControl ctr = new CameraControl(0, 0, 0, 0, 0);
            ctr.setEnabled(false);
            return ctr;
        }
        // The first five slots become current, default, minimum, maximum and step, in the order
        // ControlValueIndex defines.
        CameraControl ctr = new CameraControl(values[WCS.ControlValueIndex.CUR.getIndex()],
                values[WCS.ControlValueIndex.DEF.getIndex()],
                values[WCS.ControlValueIndex.MIN.getIndex()],
                values[WCS.ControlValueIndex.MAX.getIndex()],
                values[WCS.ControlValueIndex.STEP.getIndex()]);
        ctr.setEnabled(true);
        // A minimum equal to the maximum leaves nothing to adjust, so the control is reported
        // disabled. Example: values 5, 5, 5, 5, 0, 0, 0 give a disabled control.
        if (ctr.getMin() == ctr.getMax()) {
            ctr.setEnabled(false);
        }
        return ctr;
    }

    private synchronized void writeControl(Integer deviceId,
                              ControlType controlType,
                              int value) throws WcsStatusException, DeviceNotOpenedException,
            WcsIoException, WcsOpenException {
        UsbDevice UsbDevice;
        UsbDevice = getUsbDevice(deviceId);
        checkPermission(UsbDevice, deviceId);

        int result = 0;
        // Unlike readControl, no vendor or product exception applies here; every control type goes
        // to its native setter.
        switch (controlType) {
            case BRIGHTNESS:
                result = nativeSetBrightness(deviceId, value);
                break;
            case CONTRAST:
                result = nativeSetContrast(deviceId, value);
                break;
            case SATURATION:
                result = nativeSetSaturation(deviceId, value);
                break;
            case HUE:
                result = nativeSetHue(deviceId, value);
                break;
            case AUTOWHITEBALANCE:
                result = nativeSetAutoWhiteBalance(deviceId, value);
                break;
            case MANUALWHITEBALANCE:
                result = nativeSetManualWhiteBalance(deviceId, value);
                break;
            case GAMMA:
                result = nativeSetGamma(deviceId, value);
                break;
            case GAIN:
                result = nativeSetGain(deviceId, value);
                break;
            case SHARPNESS:
                result = nativeSetSharpness(deviceId, value);
                break;
            case BACKLIGHT:
                result = nativeSetBackLight(deviceId, value);
                break;
            case MANUALEXPOSURE:
                result = nativeSetAbsoluteExposure(deviceId, value);
                break;
            case AUTOEXPOSURE:
                result = nativeSetAutoExposure(deviceId, value);
                break;
            case AUTOFOCUS:
                result = nativeSetAutoFocus(deviceId, value);
                break;
            case MANUALFOCUS:
                result = nativeSetManualFocus(deviceId, value);
                break;
            case ZOOM:
                result = nativeSetZoom(deviceId, value);
                break;
            case PAN:
                result = nativeSetPan(deviceId, value);
                break;
            case TILT:
                result = nativeSetTilt(deviceId, value);
                break;
        }
        try {
            // 0 is success and 1 means not opened. Any other code is passed on unchanged inside
            // WcsStatusException.
            if (result != 0) {
                if (result == errNotOpened) {
                    throw new DeviceNotOpenedException(deviceId,
                            "Setter Validation: Device has not opened");
                } else {
                    throw new WcsStatusException(deviceId, result,
                            "Setter Validation: Unable to set the value");
                }
            }
        } catch (WcsStatusException e) {
            throw e;
        } catch (DeviceNotOpenedException ep) {
            throw ep;
        }
    }

    private void logMessage(String message) {
        // Callers often test debugLogging themselves as well, which only skips building the
        // message when logging is off.
        if (WCS.debugLogging)
            Log.d("WCS", message);
    }

    private void checkDeviceOpened(Integer deviceId) throws DeviceNotOpenedException {
        // Compares with the single static openDeviceId, so only the device opened last passes. A
        // null deviceId fails, because equals(null) is false.
        if (!openDeviceId.equals(deviceId)) {
            throw new DeviceNotOpenedException(deviceId,
                    "Check Device Open Validation: Device has not opened");
        }
    }

    private UsbDevice getUsbDevice(Integer deviceId) throws WcsIoException {
        // A null ID must be rejected before the lookup, because Hashtable.get throws on a null
        // key. An empty table fails fast, and the lookup then rejects IDs that were never added or
        // were cleared.
        if (devices.isEmpty() || deviceId == null) {
            logMessage("Invalid Device ID: " + deviceId);
            throw new WcsIoException(deviceId,
                    "Device Availability Validation: Invalid Device ID");
        }
        UsbDevice UsbDevice;
        if ((UsbDevice = devices.get(deviceId)) == null) {
            logMessage("Invalid Device ID: " + deviceId);
            throw new WcsIoException(deviceId,
                    "Device Availability Validation: Invalid Device ID");
        }
        return UsbDevice;
    }

    private void startRecordingThread() {
        // Starting is skipped while a thread exists. streamingActive is set before start, so the
        // flag is already true when the thread begins running.
        if (streamingThread == null) {
            streamingActive = true;
            streamingThread = new StreamingThread(this);
            streamingThread.start();
        }
    }

    /**
     * Stops the frame rate reports and reports 0 fps to the listener
     */
    final void stopFpsReports() {
        // Does nothing before the first successful startPreview. Otherwise it removes pending
        // posts and reports 0 fps, so wcsListener must be set by then.
        if (fpsReportTask != null) {
            handler.removeCallbacks(fpsReportTask);
            wcsListener.onFpsChanged(0);
        }
    }

    /**
     * Stop the ongoing recording thread
     */
    final void stopRecordingThread() {
        // Clears the flag, interrupts the thread and drops the reference without waiting for it to
        // end, so the thread may still be finishing when this returns.
        if (streamingThread != null) {
            streamingActive = false;
            streamingThread.interrupt();
            streamingThread = null;
        }
    }

    /**
     * Unregister all WebeeCam receivers. If responding to these events is not required the application can unregister the same internally
     */
    public void unregisterReceivers() {
        if (WCS.debugLogging)
            Log.d("WCS", "Unregister WCS receiver ");

        // A null context means init has not run or deInit already cleared it, so there is nothing
        // to unregister.
        if (context == null)
            return;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it lets this method be called by the app and again by deInit.
        try {
            context.unregisterReceiver(usbReceiver);
            context.unregisterReceiver(permissionReceiver);
        } catch (IllegalArgumentException e) {
            // already unregistered
        }
    }

    /**
     * The int-returning native calls are decoded by their callers with 0 meaning success and 1
     * (errNotOpened) meaning the device is not opened.
     */
    private static final native int nativeSetPreviewDisplay(int deviceId, Surface surface);

    private native static int nativeSetResolutionForDisplay(int deviceId,
                                                            int currentWidth,
                                                            int currentHeight,
                                                            int currentFPS,
                                                            int currentFormat);

    /**
     * Returns 0 while the device streams, as isPreviewing relies on.
     */
    static native int nativeIsStreaming(int deviceId);

    static native int nativeGetFPS();

    native static int nativeStartStreaming(int deviceId);

    private static native int nativeStopStreaming(int deviceId);

    static native int nativeCloseDevice(int deviceId);

    /**
     * A negative result means the native open failed; openDevice records the ID only for 0 or
     * above.
     */
    private native static int nativeOpenDevice(int deviceId,
                                               int vid,
                                               int pid,
                                               int fileDescriptor,
                                               int busnum,
                                               int devaddr,
                                               String usbfs);

    private native static int nativeGetDeviceSpeed(int deviceId);

    private native static int nativeSetBrightness(int deviceId, int val);

    private native static int nativeGetIsFramesReceived();

    /**
     * Each int[] getter must return at least seven entries laid out as ControlValueIndex
     * describes, because readControl reads up to index 6.
     */
    private native static int[] nativeGetBrightness(int deviceId);

    private native static int nativeSetContrast(int deviceId, int val);

    private native static int[] nativeGetContrast(int deviceId);

    private native static int nativeSetSaturation(int deviceId, int val);

    private native static int[] nativeGetSaturation(int deviceId);

    private native static int nativeSetSharpness(int deviceId, int val);

    private native static int[] nativeGetSharpness(int deviceId);

    private native static int nativeSetHue(int deviceId, int val);

    private native static int[] nativeGetHue(int deviceId);

    private native static int nativeSetAutoWhiteBalance(int deviceId, int val);

    private native static int[] nativeGetAutoWhiteBalance(int deviceId);

    private native static int nativeSetManualWhiteBalance(int deviceId, int val);

    private native static int[] nativeGetManualWhiteBalance(int deviceId);

    private native static int nativeSetBackLight(int deviceId, int val);

    private native static int[] nativeGetBackLight(int deviceId);

    private native static int nativeSetGain(int deviceId, int val);

    private native static int[] nativeGetGain(int deviceId);

    private native static int nativeSetGamma(int deviceId, int val);

    private native static int[] nativeGetGamma(int deviceId);

    private native static int nativeSetAbsoluteExposure(int deviceId, int val);

    private native static int[] nativeGetAbsoluteExposure(int deviceId);

    private native static int nativeSetPan(int deviceId, int val);

    private native static int[] nativeGetPan(int deviceId);

    private native static int nativeSetTilt(int deviceId, int val);

    private native static int[] nativeGetTilt(int deviceId);

    private native static int nativeSetZoom(int deviceId, int val);

    private native static int[] nativeGetZoom(int deviceId);

    private native static int nativeSetAutoExposure(int deviceId, int val);

    private native static int[] nativeGetAutoExposure(int deviceId);

    private native static int nativeSetAutoFocus(int deviceId, int val);

    private native static int[] nativeGetAutoFocus(int deviceId);

    private native static int nativeSetManualFocus(int deviceId, int val);

    private native static int[] nativeGetManualFocus(int deviceId);

    /**
     * Returns a JSON array of supported modes, or text containing ERROR when the device is not
     * opened.
     */
    private native static String nativeGetProperty(int deviceId);

    private native static int nativeFrameCopyRequiredForSnap();

    static native int nativeFrameCopyRequiredForRecord();

    /**
     * Public switch for native-side logging, separate from the Java-side debugLogging flag.
     */
    public native static int setNativeLog(boolean enabled);

    /**
     * Returns strings selected by a numeric id. In this class they serve as the permission action,
     * license resource name and type, cipher name, license field names, date pattern and Base64
     * logo.
     */
    private native static String nativeGetString(int id);

    /**
     * Supplies the key string used in init to decrypt the license resource.
     */
    private static native String nativeKey();

    public Camera.Parameters getAndroidCameraParameters(int cameraType) throws FrameException, ResourceException {
        if (WCS.debugLogging)
            logMessage("getAndroidCameraParameters Invoked");

        // Created on demand, so parameters can be queried before any Android camera has started.
        if (cameraController == null) {
            cameraController = new CameraController();
        }
        // Unsupported camera types are refused before the controller is asked for parameters.
        if (!cameraController.isSupportedCameraType(cameraType)) {
            logMessage("Unknown Camera Type: " + cameraType + " requested");
            throw new ResourceException("Unknown Camera Type :" + cameraType);
        }
        return cameraController.getCameraParameters(cameraType);
    }

    public void startAndroidCameraPreview(Integer deviceId, int cameraType, Camera.Parameters param) throws PreviewUnavailableException, ConfigException, FrameException, StreamException, DeviceNotOpenedException, ResourceException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging) {
            logMessage("startAndroidCameraPreview Invoked");
        }
        // cameraBusy is cleared on every entry; within this method it is read only by the check
        // before startCamera.
        WCS.cameraBusy = false;
        UsbDevice UsbDevice = getUsbDevice(deviceId);
        checkPermission(UsbDevice, deviceId);
        checkDeviceOpened(deviceId);

        if (!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        } else {
            if (cameraController == null) {
                cameraController = new CameraController();
            }
            if (!cameraController.isSupportedCameraType(cameraType)) {
                logMessage("Unknown Camera Type: " + cameraType + " requested");
                throw new ResourceException("Unknown Camera Type :" + cameraType);
            } else {
                // Requesting the camera type that is already active throws StreamException rather
                // than restarting it.
                if (cameraController.getActiveCameraType() == cameraType) {
                    throw new StreamException("The requested cameraType:" + cameraType + " preview is already in Progress");
                } else {
                    // Parameters are fetched again through getAndroidCameraParameters, which
                    // repeats the supported-type check.
                    Camera.Parameters cameraParams = getAndroidCameraParameters(cameraType);
                    if (cameraParams != null) {
                        WCS.previewWidth = 0;
                        WCS.previewHeight = 0;

                        // Video sizes are preferred; when the camera lists none, the preview sizes
                        // are used instead.
                        List<Camera.Size> sizes = cameraParams.getSupportedVideoSizes();
                        if (sizes == null) {
                            // no separate video sizes: the preview sizes serve
                            sizes = cameraParams.getSupportedPreviewSizes();
                        }
                        // Searches for exactly 640x480, and without it takes the last listed size.
                        // Example: a list of 1920x1080 and 1280x720 gives 1280x720, while 640x480
                        // anywhere in the list is always chosen.
                        for (int i = 0; i < sizes.size(); i++) {
                            if (sizes.get(i).width == 640 && sizes.get(i).height == 480) {
                                WCS.previewWidth = sizes.get(i).width;
                                WCS.previewHeight = sizes.get(i).height;
                                break;
                            }
                        }

                        if (WCS.previewWidth == 0) {
                            WCS.previewWidth = sizes.get(sizes.size() - 1).width;
                            WCS.previewHeight = sizes.get(sizes.size() - 1).height;
                        }

                        cameraParams.setPreviewSize(WCS.previewWidth, WCS.previewHeight);
                    }

                    if (cameraParams != null) {
                        if (!WCS.cameraBusy) {
                            // The Android camera renders into the renderer's SurfaceTexture. On
                            // success the renderer gets the full-frame size and swap flag, and
                            // CameraPreview is told which camera type is now active.
                            if (cameraController.startCamera(cameraType, cameraParams, previewRecorder.getSurfaceTexture())) {
                                previewRecorder.setFullRectSize(WCS.previewWidth, WCS.previewHeight);
                                previewRecorder.setSwapped(true);
                                if (CameraPreview.instance != null) {
                                    CameraPreview.instance.setAndroidCameraState(true, cameraType);
                                }
                            } else {
                                throw new ConfigException("Failed to open requested camera. This occurs when requested camera is not available or it is busy with already scheduled job");
                            }
                        } else {
                            // Reached when cameraBusy has been set since this method cleared it at
                            // entry.
                            throw new ConfigException("Failed to open requested camera. This occurs when requested camera is not available or it is busy with already scheduled job");
                        }
                    } else {
                        throw new ConfigException("Requested Camera : " + cameraType + "Cannot be started");
                    }
                }
            }


        }
    }

    /**
     * Called from stopPreview, closeDevice and stopAndroidCameraPreview. The chosen preview size
     * is reset in every case.
     */
    final boolean stopAndroidCamera() {
        WCS.previewWidth = 0;
        WCS.previewHeight = 0;
        // With a camera running, CameraPreview is told first, then the camera stops and the
        // renderer leaves swapped mode, and the method returns true.
        if (cameraController != null && cameraController.getActiveCameraType() != -1) {
            if (CameraPreview.instance != null) {
                CameraPreview.instance.setAndroidCameraState(false, -1);
            }
            cameraController.stopCamera();
            previewRecorder.setSwapped(false);
            return true;
        } else {
            // With no camera running, the renderer is still unswapped and cameraBusy is set.
            // Returning false tells stopAndroidCameraPreview there was nothing to stop.
            previewRecorder.setSwapped(false);
            WCS.cameraBusy = true;
            return false;
        }
    }

    public void stopAndroidCameraPreview(Integer deviceId) throws PreviewUnavailableException,
            DeviceNotOpenedException, WcsIoException, WcsOpenException {
        if (WCS.debugLogging) {
            logMessage("stopAndroidCameraPreview Invoked");
        }
        UsbDevice UsbDevice;

        UsbDevice = getUsbDevice(deviceId);
        checkPermission(UsbDevice, deviceId);
        checkDeviceOpened(deviceId);

        // Requires the USB preview to be streaming. A false result from stopAndroidCamera is
        // reported as an unavailable Android camera preview.
        if (!isPreviewing(deviceId)) {
            throw new PreviewUnavailableException(deviceId, "USB Camera Preview not available");
        } else if (!stopAndroidCamera()) {
            throw new PreviewUnavailableException(deviceId, "Android Camera Preview not available");
        }
    }


}
