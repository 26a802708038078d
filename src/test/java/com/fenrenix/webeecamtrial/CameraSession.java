package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;
import android.util.SparseArray;

import com.fenrenix.webeecamtrial.service.CameraPreviewController;
import com.fenrenix.webeecamtrial.service.CameraServer;
import com.fenrenix.webeecamtrial.service.UVCService;
import com.fenvorio.WebeecamSDK.RenderMaster;
import com.fenvorio.WebeecamSDK.WCS;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test set-up of the camera jobs: the main screen on a bound UVCService, the SDK in the state that a passed
 * licence check leads to, and the libwrapper stand-in camera attached. Test classes that use it name
 * {@link ShadowUsbDeviceId} in their {@code @Config(shadows = ...)}.
 */
public class CameraSession {
    /** The stand-in camera's device id: bus 1, address 2. */
    public static final int DEVICE_ID = 1002;

    /** Device ids as Android derives them from the usbfs name (bus * 1000 + address) */
    @Implements(UsbDevice.class)
    public static class ShadowUsbDeviceId {
        @Implementation
        protected static int native_get_device_id(String name) {
            // "/dev/bus/usb/001/002" gives 1 * 1000 + 2 = 1002; parseInt accepts the leading
            // zeros.
            String[] parts = name.split("/");
            return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Waits for the client's and the server's threads, running the main looper meanwhile. */
    public static void waitUntil(Condition condition) throws Exception {
        // At most 1500 rounds of 10 ms, about 15 s plus looper time. A condition still unmet then
        // fails the assertion below.
        for (int i = 0; i < 1500 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.met());
    }

    /** Creates UVCService and hands its binder to whoever binds it, as Android does on bindService. */
    public static IBinder bindUvcService() {
        Context context = RuntimeEnvironment.getApplication();
        UVCService service = Robolectric.setupService(UVCService.class);
        IBinder binder = service.onBind(new Intent(context, UVCService.class));
        // Registered before the activity is built, so its bindService receives this binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context.getPackageName(), UVCService.class.getName()), binder);
        return binder;
    }

    /** The service's camera servers, by their binder's hash code. */
    public static SparseArray<CameraServer> servers() {
        return ReflectionHelpers.getStaticField(UVCService.class, "servers");
    }

    public final Context context = RuntimeEnvironment.getApplication();
    public final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    public final UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
    public ActivityController<WebeecamActivity> activity;
    public CameraServer server;
    public CameraPreviewController controller;
    public WCS wcs;

    /** Opens the main screen in the given mode; the camera is attached, not yet connected. */
    public CameraSession(ModeSelectionActivity.ModeType mode) throws Exception {
        IBinder binder = bindUvcService();
        // This name must yield DEVICE_ID through ShadowUsbDeviceId.
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 0x046d);
        ReflectionHelpers.setField(device, "mProductId", 0x0825);
        ReflectionHelpers.setField(device, "mClass", UsbConstants.USB_CLASS_MISC);
        // true marks the device as already permitted.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

        activity = Robolectric.buildActivity(WebeecamActivity.class, new Intent(context, WebeecamActivity.class)
                .putExtra("SelectedMode", mode)).setup();
        // The server is created on the service's thread after the activity binds, keyed by the
        // binder's hash code.
        waitUntil(() -> servers().get(binder.hashCode()) != null);
        server = servers().get(binder.hashCode());
        WeakReference<?> thread = ReflectionHelpers.getField(server, "mWeakThread");
        // Both the controller and its webcam must exist before they are read below.
        waitUntil(() -> ReflectionHelpers.getField(thread.get(), "uvcCamera") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(thread.get(), "uvcCamera"), "webcam") != null);
        controller = ReflectionHelpers.getField(thread.get(), "uvcCamera");
        wcs = ReflectionHelpers.getField(controller, "webcam");

        // the state that WCS.init leads to once its licence check has passed
        ReflectionHelpers.setField(wcs, "context", context);
        ReflectionHelpers.setField(wcs, "usbManager", usbManager);
        // Two registrations, one per action.
        context.registerReceiver(ReflectionHelpers.getField(wcs, "usbReceiver"), new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        context.registerReceiver(ReflectionHelpers.getField(wcs, "usbReceiver"), new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        context.registerReceiver(ReflectionHelpers.getField(wcs, "permissionReceiver"),
                new IntentFilter(ReflectionHelpers.<String>getStaticField(WCS.class, "usbPermissionAction")));
        // Keyed by the id from the usbfs name, 1002.
        ReflectionHelpers.<Map<Integer, UsbDevice>>getField(wcs, "devices").put(device.getDeviceId(), device);
        RenderMaster recorder = new RenderMaster();
        // A 1x1 bitmap is enough to start the render thread that frameArrives reaches.
        recorder.startBitmapRender(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ReflectionHelpers.setField(wcs, "previewRecorder", recorder);
        ReflectionHelpers.setField(wcs, "initialized", true);
        // The listener is constructed reflectively, with the controller as its only argument.
        wcs.setWcsListener((WCS.WcsListener) ReflectionHelpers.callConstructor(
                Class.forName("com.fenrenix.webeecamtrial.service.CameraEventListener"),
                ReflectionHelpers.ClassParameter.from(CameraPreviewController.class, controller)));
    }

    /** Connects the camera as the main screen does when it resumes, and waits until its preview runs. */
    public CameraSession connect() throws Exception {
        // A pause and resume makes the main screen connect the camera.
        activity.pause().resume();
        waitUntil(() -> wcs.isPreviewing(DEVICE_ID));
        // Runs callbacks the preview start posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** What the camera's SurfaceTexture does when the camera delivers a frame: the renderer draws it. */
    public void frameArrives() {
        Object renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(wcs, "previewRecorder"), "renderThread");
        // Calls the same static entry point that native code uses for frame-available, with the
        // camera texture weakly referenced.
        ReflectionHelpers.callStaticMethod(android.graphics.SurfaceTexture.class, "postEventFromNative",
                ReflectionHelpers.ClassParameter.from(WeakReference.class,
                        new WeakReference<>(ReflectionHelpers.getField(renderer, "cameraTexture"))));
    }

    /**
     * Leaves the main screen as a user does (two back presses), waits until the service has let go, then
     * destroys the finished screen as Android does.
     */
    public void close() throws Exception {
        // The first back press alone does not leave the screen.
        activity.get().onBackPressed();
        activity.get().onBackPressed();
        waitUntil(() -> servers().size() == 0);
        // Destroyed only after the service has dropped every server.
        activity.pause().stop().destroy();
    }
}
