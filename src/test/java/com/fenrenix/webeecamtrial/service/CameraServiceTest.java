package com.fenrenix.webeecamtrial.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenrenix.webeecamtrial.ModeSelectionActivity;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.fenrenix.webeecamtrial.client.CameraClientListener;
import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.RenderMaster;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's camera calls reach CameraPreviewController through the bound UVCService, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraServiceTest.ShadowUsbDeviceId.class)
public class CameraServiceTest {
    /** Device ids as Android derives them from the usbfs name (bus * 1000 + address) */
    @Implements(UsbDevice.class)
    public static class ShadowUsbDeviceId {
        @Implementation
        protected static int native_get_device_id(String name) {
            String[] parts = name.split("/");
            return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
        }
    }

    /** Notes each listener call with its arguments. */
    static class Listener implements CameraClientListener {
        final List<String> calls = new ArrayList<>();

        synchronized void note(Object... call) { calls.add(Arrays.toString(call)); }

        @Override public void onInitialized() { note("onInitialized"); }
        @Override public void onPipControl(int data) { note("onPipControl", data); }
        @Override public void onCameraOpened(int vid, int pid, ArrayList<CameraInfo> formats, WCS.DeviceSpeed speed, String name) { note("onCameraOpened", vid, pid, formats, speed, name); }
        @Override public void onFeaturesLoaded(Map<String, CameraControl> properties) { note("onFeaturesLoaded", properties); }
        @Override public void onToggleChanged(boolean isOn) { note("onToggleChanged", isOn); }
        @Override public void onDeviceClosed() { note("onDeviceClosed"); }
        @Override public void onModeChanged(boolean status, int data) { note("onModeChanged", status, data); }
        @Override public void onFlagChanged(boolean flag1, boolean flag2) { note("onFlagChanged", flag1, flag2); }
        @Override public void onDeInitialized() { note("onDeInitialized"); }
        @Override public void onSettingsLoaded(Map<String, CameraControl> properties) { note("onSettingsLoaded", properties); }
        @Override public void onPreviewStarted() { note("onPreviewStarted"); }
        @Override public void onError() { note("onError"); }
    }

    interface Condition {
        boolean met();
    }

    /** Waits for the client's and the server's threads, running the main looper meanwhile. */
    static void waitUntil(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.met());
    }

    /** Creates UVCService and hands its binder to whoever binds it, as Android does on bindService. */
    static ServiceBinder bindUvcService() {
        Context context = RuntimeEnvironment.getApplication();
        UVCService service = Robolectric.setupService(UVCService.class);
        ServiceBinder binder = (ServiceBinder) service.onBind(new Intent(context, UVCService.class));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context.getPackageName(), UVCService.class.getName()), binder);
        return binder;
    }

    private ActivityController<WebeecamActivity> activity;
    private CameraServer server;
    private CameraPreviewController controller;

    @After
    public void tearDown() throws Exception {
        if (activity == null) return;
        activity.get().onBackPressed();
        activity.get().onBackPressed();
        waitUntil(() -> UVCService.servers.size() == 0);
    }

    /** Opens the main screen on a bound service; the SDK is then put in the state a passed licence check leaves. */
    private void openMainScreen() throws Exception {
        ServiceBinder binder = bindUvcService();
        Context context = RuntimeEnvironment.getApplication();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", 0x046d);
        ReflectionHelpers.setField(device, "mProductId", 0x0825);
        ReflectionHelpers.setField(device, "mClass", UsbConstants.USB_CLASS_MISC);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);

        activity = Robolectric.buildActivity(WebeecamActivity.class, new Intent(context, WebeecamActivity.class)
                .putExtra("SelectedMode", ModeSelectionActivity.ModeType.NORMAL_MODE)).setup();
        waitUntil(() -> UVCService.servers.get(binder.hashCode()) != null);
        server = UVCService.servers.get(binder.hashCode());
        WeakReference<CameraServer.CameraThread> thread = ReflectionHelpers.getField(server, "mWeakThread");
        waitUntil(() -> ReflectionHelpers.getField(thread.get(), "uvcCamera") != null
                && ((CameraPreviewController) ReflectionHelpers.getField(thread.get(), "uvcCamera")).webcam != null);
        controller = ReflectionHelpers.getField(thread.get(), "uvcCamera");

        WCS wcs = controller.webcam;
        ReflectionHelpers.setField(wcs, "context", context);
        ReflectionHelpers.setField(wcs, "usbManager", usbManager);
        context.registerReceiver(ReflectionHelpers.getField(wcs, "usbReceiver"), new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        context.registerReceiver(ReflectionHelpers.getField(wcs, "usbReceiver"), new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        context.registerReceiver(ReflectionHelpers.getField(wcs, "permissionReceiver"),
                new IntentFilter(ReflectionHelpers.<String>getStaticField(WCS.class, "usbPermissionAction")));
        ReflectionHelpers.<Map<Integer, UsbDevice>>getField(wcs, "devices").put(device.getDeviceId(), device);
        RenderMaster recorder = new RenderMaster();
        recorder.startBitmapRender(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ReflectionHelpers.setField(wcs, "previewRecorder", recorder);
        wcs.setWcsListener(new CameraEventListener(controller));
    }

    @Test
    public void cameraCallFromMainScreenOpensTheCameraInTheService() throws Exception {
        openMainScreen();

        // on resume the main screen asks the service to initialize the device
        activity.pause().resume();

        waitUntil(() -> Integer.valueOf(1002).equals(controller.cameraHandle));
        assertEquals(Integer.valueOf(1002), ReflectionHelpers.getStaticField(WCS.class, "openDeviceId"));
        assertTrue(CameraPreviewController.supportedFormats.size() > 0);
    }

    @Test
    public void serverNotificationReachesMainScreenOnItsUiThread() throws Exception {
        openMainScreen();
        CameraPreviewController.CameraCallback callback = controller.callback;
        shadowOf(Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();

        server.post(() -> callback.onModeChanged(WcsError.WCS_ERROR_START_STREAM_FAILED.getCode()));
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // it waits on the main thread's queue until that thread runs it
        assertSame(before, ShadowDialog.getLatestDialog());

        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please Replug the connected camera and Try Again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
