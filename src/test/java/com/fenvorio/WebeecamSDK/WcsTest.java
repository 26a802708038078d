/*
 * Exercises WCS, the SDK's public entry point, with the camera provided by its native layer under
 * Robolectric. setUp builds a WCS without calling init and sets by reflection the state init would
 * leave: context, UsbManager, registered USB and permission receivers, the device in the devices
 * map and a RenderMaster drawing a bitmap. Listener turns each WcsListener callback into a string
 * such as "fps 30" or "recorded <path>", which the tests poll for and inspect. frameArrives fires
 * the renderer's frame callback by hand, and ShadowPbuffers counts the off-screen EGL surfaces
 * still alive.
 */
package com.fenvorio.WebeecamSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.util.Base64;

import com.fenrenix.webeecamtrial.CameraSession;
import com.fenrenix.webeecamtrial.R;
import com.fenvorio.Views.CameraPreview;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * WCS's public calls on the libwrapper stand-in camera, behind a passed licence check
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraSession.ShadowUsbDeviceId.class, WcsTest.ShadowPbuffers.class})
public class WcsTest {
    /** EGL as Robolectric has it, keeping the off-screen surfaces not yet destroyed */
    @Implements(EGL14.class)
    public static class ShadowPbuffers extends ShadowEGL14 {
        /**
         * Keyed by identity so each surface object counts once, whatever its equals does;
         * synchronized because the set is changed from the render thread while a test reads its
         * size.
         */
        static final Set<EGLSurface> alive = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

        @Implementation
        protected static EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs, int offset) {
            // Delegates to ShadowEGL14 for the surface itself and only adds the bookkeeping.
            EGLSurface surface = ShadowEGL14.eglCreatePbufferSurface(display, config, attribs, offset);
            alive.add(surface);
            return surface;
        }

        @Implementation
        protected static boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
            // Only forgets the surface and reports success; ShadowEGL14's own destroy is not
            // called.
            alive.remove(surface);
            return true;
        }
    }

    // Written by Listener from SDK threads; code that iterates it takes the same lock, as waitFor
    // does.
    private final List<String> events = new ArrayList<>();
    private Context context;
    private UsbManager usbManager;
    private UsbDevice device;
    private Integer id;
    private WCS wcs;

    @Before
    public void setUp() throws Throwable {
        context = RuntimeEnvironment.getApplication();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        device = usbDevice("/dev/bus/usb/001/002");
        // The true grants the app USB permission, which deviceWithoutPermissionIsRefused revokes.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        id = device.getDeviceId();
        new CameraPreview(context);

        // the state that init reaches once the licence check has passed
        wcs = new WCS(R.raw.webeecamsdkkey);
        ReflectionHelpers.setField(wcs, "context", context);
        ReflectionHelpers.setField(wcs, "usbManager", usbManager);
        // The same usbReceiver object is registered twice, once per action, so it gets both attach
        // and detach broadcasts.
        context.registerReceiver(ReflectionHelpers.getField(wcs, "usbReceiver"),
                new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        context.registerReceiver(ReflectionHelpers.getField(wcs, "usbReceiver"),
                new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
        // The action string is read from WCS's private static field so the filter matches the one
        // WCS itself uses.
        context.registerReceiver(ReflectionHelpers.getField(wcs, "permissionReceiver"),
                new IntentFilter(ReflectionHelpers.<String>getStaticField(WCS.class, "usbPermissionAction")));
        // Listing the device directly lets openDevice find it without an attach broadcast.
        wcs.devices.put(id, device);
        wcs.previewRecorder = new RenderMaster();
        // Fetches a Base64 string from the native layer, decodes it to a bitmap and starts the
        // renderer drawing it; the recording and capture tests then reach that renderer through
        // previewRecorder.renderThread.
        byte[] logo = Base64.decode((String) ReflectionHelpers.callStaticMethod(WCS.class,
                "nativeGetString", ClassParameter.from(int.class, 8)), Base64.DEFAULT);
        wcs.previewRecorder.startBitmapRender(BitmapFactory.decodeByteArray(logo, 0, logo.length));
        wcs.setWcsListener(new Listener());
    }

    @After
    public void tearDown() {
        // openDeviceId is static and outlives the instance, so a device a test left open is closed
        // natively and the id reset to 0 here.
        if (WCS.openDeviceId.equals(id)) {
            WCS.nativeCloseDevice(id);
            WCS.openDeviceId = 0;
        }
        wcs.stopRecordingThread();
        wcs.previewRecorder.renderThread.handler.sendEmptyMessage(1);
    }

    @Test
    public void openDeviceListsItsFormatsAndSpeed() throws Throwable {
        wcs.openDevice(id);

        ArrayList<CameraInfo> formats = wcs.getVideoProperties(id);
        // The camera offers ten formats; entry 1 is MJPG 1280x720 at 30 fps.
        assertEquals(10, formats.size());
        assertEquals("MJPG", formats.get(1).getFormat());
        assertEquals(1280, formats.get(1).getWidth());
        assertEquals(720, formats.get(1).getHeight());
        assertEquals(30, formats.get(1).getFrameRate());
        assertEquals(WCS.DeviceSpeed.HIGH_SPEED_DEVICE, wcs.getDeviceSpeed(id));
    }

    @Test
    public void configuredPreviewStreamsAndReportsItsFrameRate() throws Throwable {
        startPreview();
        assertTrue(wcs.isPreviewing(id));
        // The first event after starting is the frame-rate report, matching the 30 fps configured
        // in startPreview; stopping ends with a report of 0.
        assertEquals("fps 30", events.get(0));

        wcs.stopPreview(id);
        assertFalse(wcs.isPreviewing(id));
        assertEquals("fps 0", events.get(events.size() - 1));
    }

    @Test
    public void controlKeepsItsValueAndRefusesOneOutOfRange() throws Throwable {
        wcs.openDevice(id);
        CameraControl brightness = wcs.getBrightness(id);
        assertTrue(brightness.isAvailable());
        // Brightness runs from -64 to 64, so the 65 below is one past the maximum.
        assertEquals(-64, brightness.getMin());
        assertEquals(64, brightness.getMax());

        wcs.setBrightness(id, 20);
        assertEquals(20, wcs.getBrightness(id).getValue());
        try {
            // An out-of-range value throws WcsStatusException with INVALID_PARAMETER and leaves
            // the stored 20 untouched, as the last assertion checks.
            wcs.setBrightness(id, 65);
            fail();
        } catch (WcsStatusException e) {
            assertEquals(WcsError.WCS_ERROR_INVALID_PARAMETER, e.getErrorType());
        }
        assertEquals(20, wcs.getBrightness(id).getValue());
    }

    @Test
    public void recordingStartsAndStops() throws Throwable {
        startPreview();
        File file = new File(context.getCacheDir(), "VID_1.mp4");

        wcs.startRecord(id, file.toString());
        // streamingActive is set when startRecord returns, before the encoder exists.
        assertTrue(wcs.streamingActive);
        RenderMaster.RenderThread renderer = wcs.previewRecorder.renderThread;
        // Encoder and audio recorder are created on the render thread, so the test waits for both
        // before sending a frame.
        CameraSession.waitUntil(() -> renderer.videoEncoder != null && renderer.audioRecorder != null);
        frameArrives(renderer);
        try {
            // A second start on the same device while recording throws
            // RecordingInProgressException.
            wcs.startRecord(id, file.toString());
            fail();
        } catch (RecordingInProgressException expected) {
        }
        wcs.stopRecord(id);
        assertFalse(wcs.streamingActive);
        // The save report arrives after stopRecord returns, so the test waits for any "recorded "
        // event before checking the exact path.
        waitFor("recorded ");
        assertTrue(events.contains("recorded " + file));
        assertTrue(file.exists());
    }

    @Test
    public void recordingStartedRightAfterAStopIsSavedToo() throws Throwable {
        startPreview();
        File first = new File(context.getCacheDir(), "VID_1.mp4");
        File second = new File(context.getCacheDir(), "VID_2.mp4");
        RenderMaster.RenderThread renderer = wcs.previewRecorder.renderThread;
        wcs.startRecord(id, first.toString());
        CameraSession.waitUntil(() -> renderer.videoEncoder != null);
        frameArrives(renderer);
        wcs.stopRecord(id);
        // Started before the first recording's save is reported; the first file must still be
        // reported, and the second recording must be saved after it.
        wcs.startRecord(id, second.toString());
        waitFor("recorded ");
        assertEquals("recorded " + first, events.get(events.size() - 1));
        frameArrives(renderer);
        // Runs the frame through the render looper before stopping, so the second recording has a
        // frame in it.
        shadowOf(renderer.handler.getLooper()).idle();
        wcs.stopRecord(id);
        CameraSession.waitUntil(() -> events.contains("recorded " + second));
        assertTrue(second.exists());
    }

    @Test
    public void captureReachesTheRendererAndSavesTheNextFrame() throws Throwable {
        startPreview();
        File file = new File(context.getCacheDir(), "IMG_1.jpg");

        // Baseline count of live off-screen surfaces, used at the end to show the capture's own
        // surface is destroyed.
        int surfaces = ShadowPbuffers.alive.size();
        wcs.imageCapture(id, file.toString());
        RenderMaster.RenderThread renderer = wcs.previewRecorder.renderThread;
        // imageCapture only sets a request on the renderer; the file is written from the next
        // frame, which frameArrives supplies.
        CameraSession.waitUntil(() -> renderer.captureRequested);
        frameArrives(renderer);
        waitFor("saved ");
        assertTrue(events.contains("saved " + file));
        assertTrue(file.exists());
        // the capture's own off-screen surface is let go
        CameraSession.waitUntil(() -> ShadowPbuffers.alive.size() == surfaces);
    }

    @Test
    public void attachedDeviceIsListedAndDetachingTheOpenOneClosesIt() throws Throwable {
        UsbDevice second = usbDevice("/dev/bus/usb/002/005");
        // The broadcast goes to the usbReceiver registered in setUp and is delivered once the main
        // looper is idled.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, second));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The device at /dev/bus/usb/002/005 is expected to be listed as 2005.
        assertTrue(wcs.getDevices().contains(2005));
        assertEquals("attached 2005", events.get(0));

        wcs.openDevice(id);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(wcs.getDevices().contains(id));
        // Detaching the open device removes it from the list and resets the static open id to 0.
        assertEquals(Integer.valueOf(0), WCS.openDeviceId);
        assertEquals(1, WCS.nativeIsStreaming(id));
        assertEquals("detached " + id, events.get(events.size() - 1));
    }

    @Test
    public void deInitBeforeInitTwiceOrAfterUnregisteringLetsGoQuietly() throws Throwable {
        // deInit on a WCS that was never initialised, after the receivers are gone and twice in a
        // row must each return without throwing; the test asserts nothing beyond that.
        new WCS(R.raw.webeecamsdkkey).deInit();
        wcs.unregisterReceivers();
        wcs.deInit();
        wcs.deInit();
    }

    @Test(expected = WcsIoException.class)
    public void unknownDeviceIsRefused() throws Throwable {
        // 4711 is not in the devices map, so opening it is refused with WcsIoException.
        wcs.openDevice(4711);
    }

    @Test(expected = WcsOpenException.class)
    public void deviceWithoutPermissionIsRefused() throws Throwable {
        // With permission revoked the device is still listed, but opening it fails with
        // WcsOpenException.
        shadowOf(usbManager).revokePermission(device, context.getPackageName());
        wcs.openDevice(id);
    }

    @Test(expected = DeviceNotOpenedException.class)
    public void formatsOfADeviceNotOpenedAreRefused() throws Throwable {
        wcs.getVideoProperties(id);
    }

    @Test(expected = PreviewUnavailableException.class)
    public void captureWithoutPreviewIsRefused() throws Throwable {
        wcs.openDevice(id);
        // The device is open but no preview is running.
        wcs.imageCapture(id, context.getCacheDir() + "/IMG_2.jpg");
    }

    @Test
    public void resolutionTheCameraLacksIsRefused() throws Throwable {
        wcs.openDevice(id);
        try {
            // 800x600 is not among the camera's formats; the refusal leaves no preview running.
            wcs.configurePreview(id, 800, 600, 30, WCS.VideoFormat.MJPEG);
            fail();
        } catch (WcsStatusException e) {
            assertEquals(WcsError.WCS_ERROR_INVALID_RESOLUTION, e.getErrorType());
        }
        assertFalse(wcs.isPreviewing(id));
    }

    @Test
    public void initRefusesTheShippedLicence() throws Throwable {
        WCS fresh = new WCS(R.raw.webeecamsdkkey);
        try {
            // init with the licence in res/raw throws WcsBusyException and leaves the instance
            // uninitialised, so getDevices then throws NotInitializedException.
            fresh.init(context);
            fail();
        } catch (WcsBusyException expected) {
        }
        try {
            fresh.getDevices();
            fail();
        } catch (NotInitializedException expected) {
        }
    }

    private void startPreview() throws Throwable {
        // Opens, configures 640x480 MJPEG at 30 fps and starts the preview; the preview, recording
        // and capture tests all begin from this state.
        wcs.openDevice(id);
        wcs.configurePreview(id, 640, 480, 30, WCS.VideoFormat.MJPEG);
        wcs.startPreview(id);
    }

    /** What the camera's SurfaceTexture does when the device delivers a frame */
    private static void frameArrives(RenderMaster.RenderThread renderer) {
        SurfaceTexture cameraTexture = ReflectionHelpers.getField(renderer, "cameraTexture");
        // postEventFromNative is private to the framework, so it is called by reflection with a
        // weak reference to the renderer's camera texture, the form in which native code passes
        // it.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(cameraTexture)));
    }

    private static UsbDevice usbDevice(String name) {
        // Created without a constructor and filled by reflection; the vendor and product ids match
        // those CameraRoutingTest reports for the camera.
        UsbDevice usbDevice = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(usbDevice, "mName", name);
        ReflectionHelpers.setField(usbDevice, "mVendorId", 0x046d);
        ReflectionHelpers.setField(usbDevice, "mProductId", 0x0825);
        ReflectionHelpers.setField(usbDevice, "mClass", UsbConstants.USB_CLASS_MISC);
        return usbDevice;
    }

    private void waitFor(String prefix) throws Exception {
        CameraSession.waitUntil(() -> {
            // Iterating under the lock keeps Listener from adding during the loop, which would
            // throw ConcurrentModificationException.
            synchronized (events) {
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private class Listener implements WCS.WcsListener {
        /**
         * Every callback funnels through here, so each append holds the events lock.
         */
        private void add(String event) {
            synchronized (events) {
                events.add(event);
            }
        }

        @Override public void onDeviceDetached(Integer deviceId) {
            add("detached " + deviceId);
        }

        @Override public void onFpsChanged(int fps) {
            add("fps " + fps);
        }

        @Override public void onRecordingFinished(String recording) {
            add("recorded " + recording);
        }

        @Override public void onCaptureFinished(String image) {
            add("saved " + image);
        }

        @Override public void onPermissionResult(Integer deviceId, boolean granted) {
            add("permission " + deviceId + " " + granted);
        }

        @Override public void onDeviceAttached(Integer deviceId) {
            add("attached " + deviceId);
        }
    }
}
