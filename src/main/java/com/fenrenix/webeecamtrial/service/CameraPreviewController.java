/*
 * Drives one USB webcam through the WCS SDK and reports each outcome to a CameraCallback supplied
 * by the caller. The expected order is findFragment to create, initialise and attach a listener to
 * the SDK object, then selectDevice to pick a device and either request USB permission or call
 * openDevice, then configurePreview to start streaming. Capture, recording, picture-in-picture and
 * annotation calls act on the opened device, and deInit releases it. openDevice fills the static
 * format list and the two control maps, and restoreDefaultControls later reads those maps back.
 * Errors are mostly logged, some are shown as a toast, and a few are forwarded as callback codes.
 */
package com.fenrenix.webeecamtrial.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.ConfigException;
import com.fenvorio.WebeecamSDK.Corner;
import com.fenvorio.WebeecamSDK.DeviceException;
import com.fenvorio.WebeecamSDK.FrameException;
import com.fenvorio.WebeecamSDK.NotInitializedException;
import com.fenvorio.WebeecamSDK.PreviewNotFoundException;
import com.fenvorio.WebeecamSDK.PreviewUnavailableException;
import com.fenvorio.WebeecamSDK.RecordingInProgressException;
import com.fenvorio.WebeecamSDK.ResourceException;
import com.fenvorio.WebeecamSDK.StreamException;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsBusyException;
import com.fenvorio.WebeecamSDK.WcsError;
import com.fenvorio.WebeecamSDK.WcsGeneralException;
import com.fenvorio.WebeecamSDK.WcsIoException;
import com.fenvorio.WebeecamSDK.WcsOpenException;
import com.fenvorio.WebeecamSDK.WcsParameterException;
import com.fenvorio.WebeecamSDK.DeviceNotOpenedException;
import com.fenvorio.WebeecamSDK.WcsStatusException;
import com.fenrenix.webeecamtrial.AppConfig;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class CameraPreviewController extends WebeecamActivity {

    /**
     * The pattern yields an 18-character stamp (8 date digits, an underscore, 6 time digits, 3
     * millisecond digits) used in image and video file names; Locale.US keeps the digits ASCII
     * whatever the device locale.
     */
    private final static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US);
    /**
     * Receiver of every result this controller reports; final and set once in the constructor.
     */
    final CameraCallback callback;
    /**
     * Static, so it is shared by every instance; openDevice replaces it with the SDK's list
     * (filtered on low-memory devices) and deInit empties it.
     */
    public static ArrayList<CameraInfo> supportedFormats = new ArrayList<>();
    /**
     * Static flag set only after configurePreview finishes its whole start sequence, and cleared
     * by stopPreview, which skips the SDK stop call while it is false.
     */
    static boolean previewConfigured;
    String configuredFormat = null;
    /**
     * Last values accepted by configurePreview; written only after the SDK configure call returns
     * without throwing.
     */
    int configuredWidth = 0, configuredHeight = 0, previewFps = 0;
    /**
     * Created in findFragment; later methods rely on findFragment having run, most of them
     * guarding with a null check.
     */
    WCS webcam;
    /**
     * Latest device ids from the SDK, refreshed on each selectDevice call.
     */
    ArrayList<Integer> deviceList = null;
    /**
     * Equals deviceIndex once openDevice has opened the device; deInit sets it to 0, and
     * selectDevice treats null or 0 as no device open.
     */
    Integer cameraHandle;
    Context appContext;
    /**
     * Device id taken from the SDK device list in selectDevice; the control, permission and
     * recording calls pass this rather than cameraHandle.
     */
    protected Integer deviceIndex;
    /**
     * Scratch slot for the control just read by setControlValue; reset to null at the start of
     * each call.
     */
    private CameraControl currentControl;
    /**
     * Manual controls and automatic-mode controls, keyed by localized menu strings from resources,
     * so restoreDefaultControls must look them up with the same string ids that setControlValue
     * used to store them.
     */
    private HashMap<String, CameraControl> cameraControls = new HashMap<>(), autoControls = new HashMap<>();
    private Toast toast;
    private Resources resources;
    /**
     * Total device RAM in mebibytes, fixed at construction; openDevice uses it to decide whether
     * to filter formats.
     */
    private long totalMemoryMb;
    boolean deviceConnected;


    /**
     * Caches the resources and total memory, then registers a PhotoCallback bound to this
     * controller as the listener of the shared AnnotationRegistry instance.
     */
    public CameraPreviewController(Context context, CameraCallback callback) {
        this.appContext = context;
        this.resources = appContext.getResources();
        this.callback = callback;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Bytes to MiB, since 1048576 is 1024 * 1024; a device reporting 2147483648 bytes gives
        // 2048 and skips the low-memory filter in openDevice.
        totalMemoryMb = memoryInfo.totalMem / 1048576L;
        com.fenrenix.webeecamtrial.annotation.AnnotationRegistry.getInstance().setListener(new PhotoCallback(this));

    }

    /**
     * Ensures the app folder under the public DCIM directory exists and publishes its path in
     * AppConfig.dcimPath, which captureImage and startRecording read right after calling this.
     */
    public static void createCaptureFolder() {
        File fo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), AppConfig.freeFolderName);
        // mkdirs is tried only when the folder is missing; its return value is not checked, so the
        // path is published either way.
        if (!fo.exists()) {
            fo.mkdirs();
        }
        AppConfig.dcimPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + AppConfig.freeFolderName;
    }

    /**
     * Returns the current local time formatted with timestampFormat; the same calendar instance
     * feeds both the log line and the result, so the two match.
     */
    public static String getTimestamp() {
        GregorianCalendar gc2 = new GregorianCalendar();
        Log.e("UVCCamera", "File Name :: " + timestampFormat.format(gc2.getTime()));
        return timestampFormat.format(gc2.getTime());
    }

    /**
     * Opens the device at deviceIndex, stores the handle, loads and possibly filters the format
     * list, reads every control into the maps and finally reports device info. An SDK failure at
     * any step skips the remaining steps and shows a toast with the exception message.
     * selectDevice calls this only when permission is granted and no handle is held.
     */
    final void openDevice() {
        // Set true whenever an open is attempted; stopPreview sets it back to false.
        AppConfig.licenseStatus = true;
        try {
            if (webcam != null) {
                // cameraHandle is assigned only after this call returns, so a failed open leaves
                // the previous handle in place.
                webcam.openDevice(deviceIndex);
                cameraHandle = deviceIndex;
                supportedFormats = webcam.getVideoProperties(cameraHandle);

                ArrayList<CameraInfo> newCameraFormats = new ArrayList<>();

                // Devices with at most 1024 MiB of RAM keep every MJPG mode but keep other formats
                // only up to 1280x720 at 30 fps or less. For example YUYV 1920x1080@30 is dropped,
                // YUYV 640x480@30 is kept, and MJPG 1920x1080@60 is kept.
                if (totalMemoryMb <= 1024) {
                    // formatPosition always equals the number of entries added so far, so each add
                    // appends and the SDK's ordering survives the filter.
                    int formatPosition = 0;
                    for (int i = 0; i < supportedFormats.size(); i++) {
                        if (supportedFormats.get(i).getFormat().equals("MJPG")) {
                            newCameraFormats.add(formatPosition, new CameraInfo(supportedFormats.get(i).getFormat(), supportedFormats.get(i).getWidth(),
                                    supportedFormats.get(i).getHeight(), supportedFormats.get(i).getFps()));
                            formatPosition = formatPosition + 1;
                        } else if (supportedFormats.get(i).getFps() <= 30 && supportedFormats.get(i).getWidth() <= 1280 && supportedFormats.get(i).getHeight() <= 720) {
                            newCameraFormats.add(formatPosition, new CameraInfo(supportedFormats.get(i).getFormat(), supportedFormats.get(i).getWidth(),
                                    supportedFormats.get(i).getHeight(), supportedFormats.get(i).getFps()));
                            formatPosition = formatPosition + 1;
                        }

                    }

                    // The kept entries are fresh CameraInfo copies, so clearing the SDK list does
                    // not affect them; the clone then becomes the new shared list.
                    supportedFormats.clear();
                    supportedFormats = (ArrayList<CameraInfo>)newCameraFormats.clone();
                    newCameraFormats.clear();
                }

                for (int i = 0; i < supportedFormats.size(); i++) {
                    logDebug2("Format : " + supportedFormats.get(i).getFormat() + " Width : " + supportedFormats.get(i).getWidth() + " Height : " + supportedFormats.get(i).getHeight() + " Fps : " + supportedFormats.get(i).getFps());
                }

                // Must run after deviceIndex is set, because setControlValue does nothing while
                // deviceIndex is 0; fills cameraControls, then autoControls, and reports each map
                // through the callback.
                loadCameraControls();
                loadAutoControls();

                //Report device info to the callback
                if (callback != null) {
                    // Device speed is sent as the enum ordinal, and the last argument is a fixed
                    // string literal rather than a value read from the device.
                    callback.onDeviceInfo(
                            webcam.getVendorId(cameraHandle),
                            webcam.getProductId(cameraHandle),
                            supportedFormats,
                            webcam.getDeviceSpeed(cameraHandle).ordinal(),
                            "1.2.1"
                    );
                }
            }
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException e) {
            // Shows open, I/O and not-opened failures to the user. When the failure comes after
            // openDevice has returned, cameraHandle stays set, so a later selectDevice reports the
            // device as busy.
            showServiceToast(e.message);
            e.printStackTrace();
        } catch (WcsStatusException e) {
            showServiceToast(e.message);
            e.printStackTrace();
        }
    }

    private void logDebug2(String msg) {
        Log.d("UVCCamera", msg);
    }

    /**
     * Cancels any toast still on screen before showing the new one, so rapid messages replace each
     * other instead of queueing.
     */
    private void showServiceToast(String msg) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Package-visible entry point to the single-toast helper.
     */
    void showToast(String msg) {
        showServiceToast(msg);
    }

    /**
     * Package-visible entry point to the debug logger with the UVCCamera tag.
     */
    void logMessage(String msg) {
        logDebug2(msg);
    }

    /**
     * Detaches the listener that findFragment attached, so SDK events no longer reach
     * CameraEventListener; failures are only logged.
     */
    public void removeWcsListener() {
        try {
            webcam.setWcsListener(null);
        } catch (WcsParameterException | NotInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK for the parameters of built-in camera ids 1 and 0 and reports each as available
     * when the result is non-null; id 1 is passed as the front flag and id 0 as the back flag. A
     * resource or frame error reports both as unavailable.
     */
    public void checkAndroidCameras() {
        try {
            boolean frontCamera = webcam.getAndroidCameraParameters(1) != null;
            boolean backCamera = webcam.getAndroidCameraParameters(0) != null;
            callback.onAvailabilityChanged(frontCamera, backCamera);
        } catch (ResourceException e) {
            e.printStackTrace();
            callback.onAvailabilityChanged(false, false);
        } catch (FrameException e) {
            e.printStackTrace();
            callback.onAvailabilityChanged(false, false);
        }
    }

    /**
     * Reads the three automatic-mode controls (positions 5, 10 and 12) into autoControls and hands
     * the map to the callback. The field itself is passed, so later reads change what the callback
     * holds.
     */
    public void loadAutoControls() {
        setControlValue(5, 80, 0);
        setControlValue(10, 80, 0);
        setControlValue(12, 80, 0);
        callback.onAutoControlsLoaded(autoControls);
    }

    /**
     * Reads the fourteen manual controls into cameraControls; together with loadAutoControls this
     * covers all seventeen positions handled by setControlValue. An entry is stored even when the
     * read yields null, which happens when webcam is null.
     */
    public void loadCameraControls() {
        setControlValue(1, 80, 0); //Get Device BrightNess
        setControlValue(2, 80, 0);
        setControlValue(4, 80, 0);
        setControlValue(9, 80, 0);
        setControlValue(3, 80, 0);
        setControlValue(6, 80, 0);
        setControlValue(7, 80, 0);
        setControlValue(8, 80, 0);
        setControlValue(11, 80, 0);
        setControlValue(13, 80, 0);
        setControlValue(17, 80, 0);
        setControlValue(14, 80, 0);
        setControlValue(15, 80, 0);
        setControlValue(16, 80, 0);
        callback.onCameraControlsLoaded(cameraControls);
    }

    /**
     * Does nothing unless AppConfig.capturing is already true. Builds a DCIM file name of IMG_
     * plus the 18-character stamp plus .jpg and asks the SDK to write the frame there. Success is
     * not reported here; each caught failure shows the same toast and calls onCaptureDone.
     */
    public void captureImage() {
        if (!AppConfig.capturing) return;
        try {
            Log.d("UVCCamera", "image capture invoked");
            createCaptureFolder();
            String fileName = new File(AppConfig.dcimPath, "IMG_" + getTimestamp() + ".jpg").toString();
            logDebug2(fileName);
            if (webcam != null) {
                webcam.imageCapture(cameraHandle, fileName);
            }
        } catch (WcsIoException | DeviceNotOpenedException | PreviewUnavailableException e) {
            showServiceToast("Device is not ready for capture");
            callback.onCaptureDone();
            e.printStackTrace();
        } catch (WcsOpenException e) {
            showServiceToast("Device is not ready for capture");
            callback.onCaptureDone();
            e.printStackTrace();
        } catch (IOException e) {
            showServiceToast("Device is not ready for capture");
            callback.onCaptureDone();
            e.printStackTrace();
        }
    }

    /**
     * Releases the SDK, marks no device open by setting the handle to 0 and empties the shared
     * format list; onDeInitialized fires even when webcam was never created.
     */
    public void deInit() {
        if (webcam != null) {
            webcam.deInit();
            // 0 is the value selectDevice checks for, so the next selection opens the device again
            // instead of reporting it busy.
            cameraHandle = 0;
            supportedFormats.clear();

        }
        callback.onDeInitialized();
    }

    /**
     * Public entry point; logs and delegates to restoreDefaultControls.
     */
    public void resetControls() {
        logDebug2("resetUVCSettingFeature invoked");
        restoreDefaultControls();
    }

    /**
     * Writes defaults back, with featureId 81 (any value other than 80 means write), for each
     * control that openDevice read and that reports itself available. Manual controls get the
     * default their CameraControl reports; the three automatic modes get the fixed values 2, 1 and
     * 1. Missing or null map entries are skipped, so nothing is written before openDevice has
     * filled the maps. Each key must pair with the position setControlValue stores it under, for
     * example menu_brightness with 1.
     */
    protected void restoreDefaultControls() {
        // Each lookup is repeated rather than cached; the map does not change between the calls,
        // so all three return the same entry.
        if (cameraControls.get(resources.getString(R.string.menu_brightness)) != null && cameraControls.get(resources.getString(R.string.menu_brightness)).isAvailable())
            setControlValue(1, 81, cameraControls.get(resources.getString(R.string.menu_brightness)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_contrast)) != null && cameraControls.get(resources.getString(R.string.menu_contrast)).isAvailable())
            setControlValue(2, 81, cameraControls.get(resources.getString(R.string.menu_contrast)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_hue)) != null && cameraControls.get(resources.getString(R.string.menu_hue)).isAvailable())
            setControlValue(4, 81, cameraControls.get(resources.getString(R.string.menu_hue)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_sharpness)) != null && cameraControls.get(resources.getString(R.string.menu_sharpness)).isAvailable())
            setControlValue(9, 81, cameraControls.get(resources.getString(R.string.menu_sharpness)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_saturation)) != null && cameraControls.get(resources.getString(R.string.menu_saturation)).isAvailable())
            setControlValue(3, 81, cameraControls.get(resources.getString(R.string.menu_saturation)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_gamma)) != null && cameraControls.get(resources.getString(R.string.menu_gamma)).isAvailable())
            setControlValue(7, 81, cameraControls.get(resources.getString(R.string.menu_gamma)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_gain)) != null && cameraControls.get(resources.getString(R.string.menu_gain)).isAvailable())
            setControlValue(8, 81, cameraControls.get(resources.getString(R.string.menu_gain)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_backlight)) != null && cameraControls.get(resources.getString(R.string.menu_backlight)).isAvailable())
            setControlValue(17, 81, cameraControls.get(resources.getString(R.string.menu_backlight)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_zoom)) != null && cameraControls.get(resources.getString(R.string.menu_zoom)).isAvailable())
            setControlValue(14, 81, cameraControls.get(resources.getString(R.string.menu_zoom)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_pan)) != null && cameraControls.get(resources.getString(R.string.menu_pan)).isAvailable())
            setControlValue(15, 81, cameraControls.get(resources.getString(R.string.menu_pan)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_tilt)) != null && cameraControls.get(resources.getString(R.string.menu_tilt)).isAvailable())
            setControlValue(16, 81, cameraControls.get(resources.getString(R.string.menu_tilt)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_exposure)) != null && cameraControls.get(resources.getString(R.string.menu_exposure)).isAvailable())
            setControlValue(11, 81, cameraControls.get(resources.getString(R.string.menu_exposure)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_focus)) != null && cameraControls.get(resources.getString(R.string.menu_focus)).isAvailable())
            setControlValue(13, 81, cameraControls.get(resources.getString(R.string.menu_focus)).getDefault());
        if (cameraControls.get(resources.getString(R.string.menu_whitebalance)) != null && cameraControls.get(resources.getString(R.string.menu_whitebalance)).isAvailable())
            setControlValue(6, 81, cameraControls.get(resources.getString(R.string.menu_whitebalance)).getDefault());

        // The automatic-mode entries are written after all the manual values, so for exposure,
        // focus and white balance the auto setting is the last write the device receives.
        if (autoControls.get(resources.getString(R.string.menu_auto_exposure)) != null && autoControls.get(resources.getString(R.string.menu_auto_exposure)).isAvailable())
            setControlValue(10, 81, 2);

        if (autoControls.get(resources.getString(R.string.menu_auto_focus)) != null && autoControls.get(resources.getString(R.string.menu_auto_focus)).isAvailable())
            setControlValue(12, 81, 1);

        if (autoControls.get(resources.getString(R.string.menu_auto_whitebalance)) != null && autoControls.get(resources.getString(R.string.menu_auto_whitebalance)).isAvailable())
            setControlValue(5, 81, 1);
    }

    /**
     * Marks a permission request as pending before asking the SDK, so the flag stays set even if
     * the request throws.
     */
    public void requestPermission() {
        AppConfig.usbPermissionPending = true;
        try {
            webcam.requestDevicePermission(deviceIndex);
        } catch (WcsIoException | WcsStatusException | NotInitializedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the DCIM folder, names the file VID_ plus the timestamp plus .mp4, and starts
     * recording on deviceIndex. onRecordingState always fires: true only when webcam exists and
     * startRecord returned normally, false on any caught failure or when webcam is null.
     */
    public void startRecording() {
        createCaptureFolder();
        String videoPath = new File(AppConfig.dcimPath, "VID_" + getTimestamp() + ".mp4").toString();
        boolean success = false;
        try {
            if (webcam != null) {
                webcam.startRecord(deviceIndex, videoPath);
                success = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException | RecordingInProgressException e) {
            e.printStackTrace();
        }

        callback.onRecordingState(success);


    }

    /**
     * Clears licenseStatus first, then stops the SDK preview only if configurePreview had
     * completed. The flag is cleared after the stop call, so a stop that throws leaves it true.
     */
    public void stopPreview() {
        try {
            AppConfig.licenseStatus = false;
            if (previewConfigured) {
                if (webcam != null) {
                    webcam.stopPreview(cameraHandle);
                }
                previewConfigured = false;
            }
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the SDK to stop recording on deviceIndex; only a failure is reported here, as
     * onRecordingState(false).
     */
    public void stopRecording() {
        try {
            if (webcam != null) {
                webcam.stopRecord(deviceIndex);
            }
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
            callback.onRecordingState(false);
        }
    }

    /**
     * position is a PipCommand ordinal, as configurePreview passes with ordinal(); a value outside
     * the enum throws ArrayIndexOutOfBoundsException, which none of the catches handle. Each
     * command makes one SDK call, and onPipCommandDone then gets the result and the original
     * position, with false when any listed SDK exception occurred.
     */
    @Override
    public void onFeatureValue(int position) {
        boolean isOperationSuccess = true;
        try {
            switch (PipCommand.values()[position]) {

                case ENABLE:
                    // Set before the SDK call, so it stays true even if starting the built-in
                    // camera preview fails; configurePreview reads it to re-enable the overlay
                    // after a restart.
                    AppConfig.cameraOpened = true;
                    logDebug2("Enable PIP : " + AppConfig.pipCameraId);
                    if (webcam != null) {
                        webcam.startAndroidCameraPreview(cameraHandle, AppConfig.pipCameraId, null);
                        // Copies the preview size that the SDK publishes in static fields into
                        // AppConfig after the start call.
                        AppConfig.previewWidth = WCS.previewWidth;
                        AppConfig.previewHeight = WCS.previewHeight;
                    }
                    break;

                case DISABLE:
                    // Cleared before the stop call, so configurePreview will not re-enable the
                    // overlay even if stopping fails.
                    AppConfig.cameraOpened = false;
                    logDebug2("PIP disable uvc Camera");
                    if (webcam != null) {
                        webcam.stopAndroidCameraPreview(cameraHandle);
                    }
                    break;

                // The four corner commands only move the overlay, each passing the matching Corner
                // value.
                case TOP_RIGHT:
                    logDebug2("Top right uvc Camera");
                    if (webcam != null) {
                        webcam.setAndroidCameraPosition(cameraHandle, Corner.TOP_RIGHT);
                    }
                    break;

                case TOP_LEFT:
                    logDebug2("Top left uvc Camera");
                    if (webcam != null) {
                        webcam.setAndroidCameraPosition(cameraHandle, Corner.TOP_LEFT);
                    }
                    break;

                case BOTTOM_LEFT:
                    logDebug2("Bottom left uvc Camera");
                    if (webcam != null) {
                        webcam.setAndroidCameraPosition(cameraHandle, Corner.BOTTOM_LEFT);
                    }
                    break;

                case BOTTOM_RIGHT:
                    logDebug2("Bottom right uvc Camera");
                    if (webcam != null) {
                        webcam.setAndroidCameraPosition(cameraHandle, Corner.BOTTOM_RIGHT);
                    }
                    break;

                // configurePreview sends this right after ENABLE when previewMode is 'A'.
                case USB_SWITCH:
                    logDebug2("USB switch uvc Camera");
                    if (webcam != null) {
                        webcam.swapCameraPreviews(cameraHandle);
                    }
                    break;
            }
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException | ResourceException e) {
            e.printStackTrace();
            isOperationSuccess = false;
        } catch (ConfigException | StreamException | FrameException e) {
            e.printStackTrace();
            isOperationSuccess = false;
        }
        // Runs after the switch whether or not an exception was caught.
        callback.onPipCommandDone(isOperationSuccess, position);

    }

    // featureId 80 reads the control into the maps, any other value writes progress to the device
    public void setControlValue(int position, int featureId, int progress) {
        // Cleared first so that a read with webcam null stores null in the map rather than the
        // previously read control.
        currentControl = null;
        // A deviceIndex equal to 0 skips every read and write.
        if (!(deviceIndex.equals(0))) {
            try {
                // Positions map to controls: 1 brightness, 2 contrast, 3 saturation, 4 hue, 5 auto
                // white balance, 6 manual white balance, 7 gamma, 8 gain, 9 sharpness, 10 auto
                // exposure, 11 manual exposure, 12 auto focus, 13 manual focus, 14 zoom, 15 pan,
                // 16 tilt, 17 backlight; any other position does nothing. Reads of 5, 10 and 12 go
                // to autoControls and the rest go to cameraControls.
                switch (position) {
                    case 1:
                        if (featureId == 80) {
                            if (webcam != null)
                                currentControl = webcam.getBrightness(deviceIndex);  //Get Device BrightNess
                            // Storing under the menu string overwrites any earlier entry for the
                            // same control.
                            cameraControls.put(resources.getString(R.string.menu_brightness), currentControl);
                            Log.d("UVCCamera", "get brightness");
                        } else {
                            if (webcam != null)
                                webcam.setBrightness(deviceIndex, progress);   ///Set Device BrightNess Level
                            Log.d("UVCCamera", "set brightness : " + progress);
                        }
                        break;

                    case 2:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get Contrast");
                            if (webcam != null)
                                currentControl = webcam.getContrast(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_contrast), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setContrast(deviceIndex, progress);  ///Set Device Contrast Level
                            Log.d("UVCCamera", "set Contrast : " + progress);
                        }
                        break;

                    case 3:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get saturation");
                            if (webcam != null)
                                currentControl = webcam.getSaturation(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_saturation), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setSaturation(deviceIndex, progress);  ///Set Device Saturation Level
                            Log.d("UVCCamera", "set Saturation : " + progress);
                        }

                        break;

                    case 4:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get hue");
                            if (webcam != null)
                                currentControl = webcam.getHue(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_hue), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setHue(deviceIndex, progress);
                            Log.d("UVCCamera", "set Hue : " + progress);
                        }
                        break;

                    case 5:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get autoWhiteBalance");
                            if (webcam != null)
                                currentControl = webcam.getAutoWhiteBalance(deviceIndex);
                            Log.d("UVCCamera", "Auto WhiteBalance Availability : " + currentControl.isAvailable());
                            autoControls.put(resources.getString(R.string.menu_auto_whitebalance), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setAutoWhiteBalance(deviceIndex, progress);
                            Log.d("UVCCamera", "set AUtoWhiteBalance : " + progress);
                        }
                        break;

                    case 6:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get manualWhiteBalance");
                            if (webcam != null)
                                currentControl = webcam.getManualWhiteBalance(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_whitebalance), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setManualWhiteBalance(deviceIndex, progress);
                            Log.d("UVCCamera", "set ManualWhiteBalance : " + progress);
                        }
                        break;

                    case 7:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get gamma");
                            if (webcam != null)
                                currentControl = webcam.getGamma(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_gamma), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setGamma(deviceIndex, progress);
                            Log.d("UVCCamera", "set Gamma : " + progress);
                        }
                        break;

                    case 8:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get gain");
                            if (webcam != null)
                                currentControl = webcam.getGain(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_gain), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setGain(deviceIndex, progress);
                            Log.d("UVCCamera", "set Gain : " + progress);
                        }
                        break;

                    case 9:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get sharpness");
                            if (webcam != null)
                                currentControl = webcam.getSharpness(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_sharpness), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setSharpness(deviceIndex, progress);
                            Log.d("UVCCamera", "set Sharpness : " + progress);
                        }
                        break;

                    case 10:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get autoExposure");
                            if (webcam != null)
                                currentControl = webcam.getAutoExposure(deviceIndex);
                            Log.d("UVCCamera", "Auto Exposure Availability : " + currentControl.isAvailable());
                            autoControls.put(resources.getString(R.string.menu_auto_exposure), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setAutoExposure(deviceIndex, progress);
                            Log.d("UVCCamera", "set AutoExposure : " + progress);
                        }
                        break;

                    case 11:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get manualExposure");
                            if (webcam != null)
                                currentControl = webcam.getManualExposure(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_exposure), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setManualExposure(deviceIndex, progress);
                            Log.d("UVCCamera", "set ManualExposure: " + progress);
                        }
                        break;

                    case 12:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get autoFocus");
                            if (webcam != null)
                                currentControl = webcam.getAutoFocus(deviceIndex);
                            Log.d("UVCCamera", "Auto Focus Availability : " + currentControl.isAvailable());
                            autoControls.put(resources.getString(R.string.menu_auto_focus), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setAutoFocus(deviceIndex, progress);
                            Log.d("UVCCamera", "set AutoFocus : " + progress);
                        }
                        break;

                    case 13:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get manualFocus");
                            if (webcam != null)
                                currentControl = webcam.getManualFocus(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_focus), currentControl);
                        } else {
                            Log.d("UVCCamera", "set ManualFocus: " + progress);
                            if (webcam != null)
                                webcam.setManualFocus(deviceIndex, progress);
                        }

                        break;

                    case 14:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get zoom");
                            if (webcam != null)
                                currentControl = webcam.getZoom(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_zoom), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setZoom(deviceIndex, progress);
                            Log.d("UVCCamera", "set Zoom : " + progress);
                        }
                        break;

                    case 15:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get pan");
                            if (webcam != null)
                                currentControl = webcam.getPan(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_pan), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setPan(deviceIndex, progress);
                            Log.d("UVCCamera", "set Pan : " + progress);
                        }
                        break;

                    case 16:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get tilt");
                            if (webcam != null)
                                currentControl = webcam.getTilt(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_tilt), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setTilt(deviceIndex, progress);
                            Log.d("UVCCamera", "set Tilt : " + progress);
                        }
                        break;

                    case 17:
                        if (featureId == 80) {
                            Log.d("UVCCamera", "get backLight");
                            if (webcam != null)
                                currentControl = webcam.getBackLight(deviceIndex);
                            cameraControls.put(resources.getString(R.string.menu_backlight), currentControl);
                        } else {
                            if (webcam != null)
                                webcam.setBackLight(deviceIndex, progress);
                            Log.d("UVCCamera", "set BackLight : " + progress);
                        }
                        break;
                }
            } catch (WcsIoException | DeviceNotOpenedException | WcsOpenException | WcsStatusException e) {
                // A failure ends only this one call; the map keeps whatever it held for that
                // control.
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the bitmap to the SDK for the preview on cameraHandle; failures are only logged.
     */
    public void setAnnotationBitmap(Bitmap bitmap) {
        logDebug2("set Annotation bitmap");
        try {
            if (webcam != null)
                webcam.setAnnotationBitmap(cameraHandle, bitmap);
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects a zero width or height and a null format, maps the format name to the SDK enum,
     * stops a running preview, configures the preview and restarts it, then restores the built-in
     * camera overlay if it was open. previewConfigured becomes true only when every step
     * succeeded.
     */
    public void configurePreview(String format, int width, int height, int fps) {
        if (width == 0 || height == 0 || format == null)
            return;
        // MJPEG is the fallback, so a name outside the cases below, such as "H264", is configured
        // as MJPEG; trimming lets " YUYV " match YUYV.
        WCS.VideoFormat userSelectedFormate = WCS.VideoFormat.MJPEG;
        switch (format.trim()) {
            case "MJPG":
                userSelectedFormate = WCS.VideoFormat.MJPEG;
                break;
            case "UYVY":
                userSelectedFormate = WCS.VideoFormat.UYVY;
                break;
            case "YUYV":
                userSelectedFormate = WCS.VideoFormat.YUYV;
                break;
            case "YUY2":
                userSelectedFormate = WCS.VideoFormat.YUY2;
                break;
            case "Y8":
                userSelectedFormate = WCS.VideoFormat.Y8;
                break;
            case "Y16":
                userSelectedFormate = WCS.VideoFormat.Y16;
                break;
            case "Y16_10BIT":
                userSelectedFormate = WCS.VideoFormat.Y16_10BITS;
                break;
            default:
                break;
        }

        try {
            // Stopping first lets a new size or format be applied while the camera is streaming.
            if (webcam.isPreviewing(cameraHandle))
                webcam.stopPreview(cameraHandle);  //stop preview
            Log.d("UVCCamera", "Configure Preview: Width: " + width + "Height:" + height + "FPS: " + fps + "userSelectedFormate : " + userSelectedFormate);
            if (webcam != null)
                webcam.configurePreview(cameraHandle, width, height, fps, userSelectedFormate);    //configure preview with the user preference

            // Stored after configure succeeds but before startPreview, so a failed start still
            // leaves these values recorded.
            configuredFormat = format;
            configuredWidth = width;
            configuredHeight = height;
            previewFps = fps;
            webcam.startPreview(cameraHandle);
            // Restores the overlay only if it was open before. ENABLE goes through onFeatureValue,
            // which reports its own failure through onPipCommandDone without ending this method;
            // previewMode 'A' then swaps the two previews.
            if (AppConfig.cameraOpened) {
                onFeatureValue(PipCommand.ENABLE.ordinal()); //open  and  configure preview for  android camera capture
                if (AppConfig.previewMode == 'A') {
                    onFeatureValue(PipCommand.USB_SWITCH.ordinal());
                }
            }
            previewConfigured = true;
        } catch (WcsIoException | WcsOpenException | PreviewNotFoundException | DeviceNotOpenedException | PreviewUnavailableException e) {
            showServiceToast(e.message);
            e.printStackTrace();
        } catch (WcsStatusException e) {
            e.printStackTrace();
            // An invalid-resolution status is shown by its description and, if a capture was in
            // progress, clears AppConfig.capturing and calls onCaptureDone; any other status code
            // goes to onCameraError.
            if (e.getErrorType().getCode() == WcsError.WCS_ERROR_INVALID_RESOLUTION.getCode()) {
                showServiceToast(e.getErrorType().getDescription());
                if (AppConfig.capturing) {
                    AppConfig.capturing = false;
                    callback.onCaptureDone();
                }
            } else {
                callback.onCameraError(e.getErrorType().getCode());
            }
        } catch (DeviceException e) {
            // Other device errors report their own code, without a toast.
            callback.onCameraError(e.getCode());
        }
    }

    /**
     * Turns annotation on or off for the preview on cameraHandle; failures are only logged.
     */
    public void setAnnotationMode(boolean checked) {
        try {
            webcam.setAnnotationMode(cameraHandle, checked);   //setting annotation according to the user
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns audio on or off for cameraHandle, only when webcam exists; failures are only logged.
     */
    public void setAudioMode(boolean checked) {
        try {
            if (webcam != null)
                webcam.setAudioMode(cameraHandle, checked);    //setting audio mode according to the user
        } catch (WcsIoException | WcsOpenException | DeviceNotOpenedException | PreviewUnavailableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the SDK object from the descriptor fd, turns SDK debug logging on while keeping
     * native logging off, initialises it with the app context and attaches a CameraEventListener.
     * A busy SDK returns before the listener is attached; other init failures are logged and the
     * listener is still attached.
     */
    public void findFragment(int fd) {
        webcam = new WCS(fd);    //Create an objects of WCS class to access WCS Camera
        // These are static WCS settings, so they apply to every WCS instance in the process.
        WCS.debugLogging = true;
        if (webcam != null)
            WCS.setNativeLog(false);
        try {
            if (webcam != null)
                webcam.init(appContext); //Initialize WCS , pass the context
            logDebug2("wcs init success");
        } catch (WcsStatusException | WcsGeneralException e) {
            e.printStackTrace();
        } catch (WcsBusyException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (webcam != null)
                webcam.setWcsListener(new CameraEventListener(this));
        } catch (WcsParameterException | NotInitializedException e) {
            e.printStackTrace();
        } //Register for the event listeners

    }

    /**
     * position indexes the SDK device list, so it must be below the list's size; an empty list
     * shows a toast and stops. Without permission, API 28 and later ask the UI through
     * onPermissionRequired, while older versions set the pending flag and request it here. With
     * permission, the device is opened only when no handle is held; otherwise onDeviceBusy fires.
     */
    public void selectDevice(int position) {
        try {
            if (webcam != null) {
                deviceList = webcam.getDevices();
                if (deviceList.isEmpty()) {
                    showServiceToast("No USB device found");
                    return;
                }
                // deviceIndex is the device id at that position, not the position itself; a list
                // of [3, 7] with position 1 gives 7.
                deviceIndex = deviceList.get(position);
                if (!webcam.getDevicePermissionStatus(deviceIndex)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        callback.onPermissionRequired();
                    } else {
                        AppConfig.usbPermissionPending = true;
                        webcam.requestDevicePermission(deviceIndex);
                    }
                } else if (cameraHandle == null || cameraHandle.equals(0)) {
                    openDevice();
                } else {
                    callback.onDeviceBusy();
                }
            }
        } catch (NotInitializedException | WcsIoException | WcsStatusException e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the caller to receive every result and error this controller reports.
     */
    public interface CameraCallback {

        /**
         * Called by selectDevice on API 28 and later when the chosen device lacks USB permission.
         */
        void onPermissionRequired();

        /**
         * Called by selectDevice when permission is granted but a non-zero handle is already held.
         */
        void onDeviceBusy();

        void onImageSaved();

        /**
         * Receives the cameraControls field itself, keyed by localized menu strings; values can be
         * null.
         */
        void onCameraControlsLoaded(HashMap<String, CameraControl> controls);

        void onRecordingEnded();

        /**
         * Receives the autoControls field itself, with up to three entries.
         */
        void onAutoControlsLoaded(HashMap<String, CameraControl> controls);

        /**
         * Notifies UI/View about recording success or failure
         *
         * @param success true if recording has been started successfully, false otherwise
         */
        void onRecordingState(boolean success);

        /**
         * Notifies UI/View about state of selected PIP command execution
         *
         * @param success true if PIP state has been changed successfully, false otherwise
         * @param command selected PIP command
         */
        void onPipCommandDone(boolean success, int command);

        /**
         * The first flag comes from built-in camera id 1 and the second from id 0; both are false
         * after an SDK error.
         */
        void onAvailabilityChanged(boolean front, boolean back);

        void onDisconnected();
        /**
         * Reports an error code to UI/View
         *
         * @param errorCode error code
         */
        void onCameraError(int errorCode);

        /**
         * Sent after openDevice has read the formats and controls; formats is the shared static
         * list after any low-memory filtering.
         */
        void onDeviceInfo(int vendorId, int productId, ArrayList<CameraInfo> formats, int deviceSpeed, String webBeecamVersion);

        /**
         * Called by captureImage on failure and by configurePreview when an invalid resolution
         * ends a capture.
         */
        void onCaptureDone();

        /**
         * Called at the end of every deInit call.
         */
        void onDeInitialized();
    }
}
