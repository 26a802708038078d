/*
 * Checks the wiring between CameraClient, the CameraServer inside UVCService and the camera
 * controller, in both directions. Each setUp binds the service, waits for its server to register
 * under the binder's hash, and swaps the server thread's controller by reflection for
 * RecordingController, which keeps the thread's original callback and only notes each call as a
 * string. The first test calls every client method and checks the first new note. The second posts
 * callback and SDK events onto the server and checks the first new note on CameraServiceTest's
 * Listener.
 */
package com.fenrenix.webeecamtrial.service;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.fenrenix.webeecamtrial.CameraSession;
import com.fenrenix.webeecamtrial.client.CameraClient;
import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Each CameraController call reaches its CameraPreviewController action, each server notification its listener call. */
@RunWith(RobolectricTestRunner.class)
public class CameraRoutingTest {
    /** The controller at the end of the chain, noting what it is asked to do. */
    static class RecordingController extends CameraPreviewController {
        /**
         * Appended to by note from the server's thread while the test thread polls its size.
         */
        final List<String> calls = new ArrayList<>();

        RecordingController(CameraCallback callback) {
            // Passing the server thread's own callback keeps notifications going to the same place
            // after the swap; the second test reads it back from the callback field.
            super(RuntimeEnvironment.getApplication(), callback);
        }

        synchronized void note(Object... call) {
            // Stored as Arrays.toString of the name and arguments, e.g. "[open, 0]", the same form
            // expect builds from its expected action.
            calls.add(Arrays.toString(call));
        }

        @Override public void selectDevice(int position) { note("open", position); }
        @Override public void requestPermission() { note("requestPermission"); }
        @Override public void configurePreview(String format, int width, int height, int fps) { note("configurePreview", format, width, height, fps); }
        @Override public void stopPreview() { note("stopPreview"); }
        @Override public void checkAndroidCameras() { note("androidCameraAvailability"); }
        @Override public void captureImage() { note("capture"); }
        @Override public void startRecording() { note("startRecording"); }
        @Override public void stopRecording() { note("stopRecording"); }
        @Override public void setAudioMode(boolean checked) { note("audio", checked); }
        @Override public void setAnnotationMode(boolean checked) { note("annotation", checked); }
        /**
         * Only the bitmap's width is noted, so the test's 8x4 bitmap is recorded as
         * "[annotationBitmap, 8]".
         */
        @Override public void setAnnotationBitmap(Bitmap bitmap) { note("annotationBitmap", bitmap.getWidth()); }
        @Override public void onFeatureValue(int position) { note("pip", position); }
        @Override public void setControlValue(int position, int featureId, int progress) { note("control", position, featureId, progress); }
        @Override public void resetControls() { note("restoreControls"); }
        @Override public void removeWcsListener() { note("pause"); }
        @Override public void deInit() { note("deInit"); }
    }

    private final CameraServiceTest.Listener listener = new CameraServiceTest.Listener();
    private CameraClient client;
    private CameraServer server;
    private RecordingController controller;

    @Before
    public void setUp() throws Exception {
        // The binder's hashCode is the key under which UVCService.servers holds the server for
        // this binding.
        ServiceBinder binder = (ServiceBinder) CameraSession.bindUvcService();
        client = new CameraClient(RuntimeEnvironment.getApplication(), listener);
        client.init();
        // Polls until a server is registered under the binder's hash, and only then reads it.
        CameraSession.waitUntil(() -> UVCService.servers.get(binder.hashCode()) != null);
        server = UVCService.servers.get(binder.hashCode());
        // mWeakThread is a WeakReference, so the thread is reached through get(), and both lines
        // below rely on it still being alive.
        WeakReference<CameraServer.CameraThread> thread = ReflectionHelpers.getField(server, "mWeakThread");
        controller = new RecordingController(ReflectionHelpers.getField(thread.get(), "cameraListener"));
        // From here on every controller call the server thread makes lands in RecordingController,
        // which only notes it.
        ReflectionHelpers.setField(thread.get(), "uvcCamera", controller);
    }

    @After
    public void tearDown() throws Exception {
        // Releasing the client and waiting for the map to empty means the next setUp finds only
        // its own server.
        client.release();
        CameraSession.waitUntil(() -> UVCService.servers.size() == 0);
    }

    /**
     * Takes the note count, runs the client call, waits for at least one new note, then compares
     * only the first new one, so any further notes are ignored. Example: with 3 notes before,
     * client.stopPreview() must make entry 3 equal "[stopPreview]".
     */
    private void expect(Runnable call, Object... action) throws Exception {
        int before = controller.calls.size();
        call.run();
        CameraSession.waitUntil(() -> controller.calls.size() > before);
        assertEquals(Arrays.toString(action), controller.calls.get(before));
    }

    @Test
    public void eachCameraCallReachesItsControllerAction() throws Exception {
        expect(() -> client.initializeDevice(), "open", 0);
        expect(() -> client.startCamera(), "requestPermission");
        expect(() -> client.restartPreview(), "requestPermission");
        // Three different client calls all end in configurePreview, each with its format, size and
        // rate passed through unchanged.
        expect(() -> client.setResolution("MJPG", 1280, 720, 30), "configurePreview", "MJPG", 1280, 720, 30);
        expect(() -> client.startPreview("YUYV", 640, 480, 15), "configurePreview", "YUYV", 640, 480, 15);
        expect(() -> client.setStreamFormat("MJPG", 1920, 1080, 5), "configurePreview", "MJPG", 1920, 1080, 5);
        expect(() -> client.checkAndroidCameras(), "androidCameraAvailability");
        // The client's position 2 is expected to reach the controller together with feature id
        // 0x51, and the value 40 to pass through.
        expect(() -> client.setControlValue(2, 40), "control", 2, 0x51, 40);
        expect(() -> client.resetControls(), "restoreControls");
        expect(() -> client.sendPipCommand(3), "pip", 3);
        expect(() -> client.setAnnotationEnabled(true), "annotation", true);
        expect(() -> client.setAnnotationBitmap(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888)), "annotationBitmap", 8);
        expect(() -> client.setMicEnabled(false), "audio", false);
        expect(() -> client.startRecording(), "startRecording");
        expect(() -> client.stopRecording(), "stopRecording");
        expect(() -> client.captureSnapshot(), "capture");
        expect(() -> client.stopPreview(), "stopPreview");
        expect(() -> client.pause(), "pause");
        expect(() -> client.closeDevice(), "deInit");
    }

    @Test
    public void eachServerNotificationReachesItsListenerCall() throws Exception {
        // This is the server thread's original callback, kept by RecordingController, so calling
        // it reaches the real client listener.
        CameraPreviewController.CameraCallback callback = controller.callback;
        // Wraps the recording controller in the SDK event listener, so the last three rows test
        // how SDK events become listener calls.
        CameraEventListener events = new CameraEventListener(controller);
        HashMap<String, CameraControl> controls = new HashMap<>();
        ArrayList<CameraInfo> formats = new ArrayList<>();
        // Each row holds the action to post, then the listener method name and arguments it must
        // produce. The int speed 2 must arrive as WCS.DeviceSpeed.values()[2], the constant at
        // ordinal 2.
        Object[][] table = {
                {(Runnable) callback::onPermissionRequired, "onPermissionRequired"},
                {(Runnable) callback::onDeviceBusy, "onCameraAlreadyOpened"},
                {(Runnable) () -> callback.onCameraControlsLoaded(controls), "onFeaturesLoaded", controls},
                {(Runnable) () -> callback.onAutoControlsLoaded(controls), "onSettingsLoaded", controls},
                {(Runnable) () -> callback.onDeviceInfo(0x46d, 0x825, formats, 2, "1.2.1"), "onCameraOpened", 0x46d, 0x825, formats, WCS.DeviceSpeed.values()[2], "1.2.1"},
                // a camera open reported with no frame list reaches the listener with no formats
                {(Runnable) () -> server.notifyCameraOpened(0x46d, 0x825, null, 2, "1.2.1"), "onCameraOpened", 0x46d, 0x825, formats, WCS.DeviceSpeed.values()[2], "1.2.1"},
                {(Runnable) () -> callback.onRecordingState(true), "onToggleChanged", true},
                {(Runnable) () -> callback.onPipCommandDone(true, 4), "onPipCommandDone", true, 4},
                {(Runnable) () -> callback.onAvailabilityChanged(true, false), "onAndroidCameraAvailability", true, false},
                {(Runnable) () -> callback.onCameraError(-7), "onCameraError", -7},
                // the SDK's events: recording saved, photo saved, camera unplugged
                {(Runnable) () -> events.onRecordingFinished("/sdcard/VID_1.mp4"), "onRecordingEnded"},
                {(Runnable) () -> events.onCaptureFinished("/sdcard/IMG_1.jpg"), "onCaptureDone"},
                {(Runnable) () -> events.onDeviceDetached(1002), "onDisconnected"},
        };
        for (Object[] row : table) {
            int before = listener.calls.size();
            // Posting runs the action on the server's thread, where real notifications come from.
            server.post((Runnable) row[0]);
            CameraSession.waitUntil(() -> listener.calls.size() > before);
            // Comparison is by string form, so the map and list match by their printed contents
            // ("{}" and "[]"), not by identity.
            assertEquals(Arrays.toString(Arrays.copyOfRange(row, 1, row.length)), listener.calls.get(before));
        }
    }
}
