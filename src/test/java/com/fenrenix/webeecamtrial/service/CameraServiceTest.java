/*
 * Runs the real main screen, opened through CameraSession in normal mode, against the bound
 * UVCService, with the ShadowUsbDeviceId shadow installed. One test checks that resuming the
 * screen ends with the device opened in both the controller and the SDK's static state. The other
 * checks that an error callback raised on the server's thread is handed to the main thread and
 * shown there as a dialog. Listener is also used by CameraRoutingTest to record what reaches a
 * CameraClientListener.
 */
package com.fenrenix.webeecamtrial.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.fenrenix.webeecamtrial.CameraSession;
import com.fenrenix.webeecamtrial.ModeSelectionActivity;
import com.fenrenix.webeecamtrial.client.CameraClientListener;
import com.fenvorio.WebeecamSDK.CameraControl;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;
import com.fenvorio.WebeecamSDK.WcsError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's camera calls reach CameraPreviewController through the bound UVCService, and back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class CameraServiceTest {
    /** Notes each listener call with its arguments. */
    static class Listener implements CameraClientListener {
        final List<String> calls = new ArrayList<>();

        /**
         * Synchronized because calls arrive from threads other than the test's; each entry is the
         * method name and arguments as Arrays.toString, e.g. "[onCameraError, -7]".
         */
        synchronized void note(Object... call) { calls.add(Arrays.toString(call)); }

        @Override public void onPermissionRequired() { note("onPermissionRequired"); }
        @Override public void onCameraError(int errorCode) { note("onCameraError", errorCode); }
        @Override public void onCameraOpened(int vendorId, int productId, ArrayList<CameraInfo> formats, WCS.DeviceSpeed speed, String version) { note("onCameraOpened", vendorId, productId, formats, speed, version); }
        @Override public void onFeaturesLoaded(Map<String, CameraControl> properties) { note("onFeaturesLoaded", properties); }
        @Override public void onToggleChanged(boolean isOn) { note("onToggleChanged", isOn); }
        @Override public void onCaptureDone() { note("onCaptureDone"); }
        @Override public void onPipCommandDone(boolean success, int command) { note("onPipCommandDone", success, command); }
        @Override public void onAndroidCameraAvailability(boolean front, boolean back) { note("onAndroidCameraAvailability", front, back); }
        @Override public void onCameraAlreadyOpened() { note("onCameraAlreadyOpened"); }
        @Override public void onSettingsLoaded(Map<String, CameraControl> properties) { note("onSettingsLoaded", properties); }
        @Override public void onRecordingEnded() { note("onRecordingEnded"); }
        @Override public void onDisconnected() { note("onDisconnected"); }
    }

    private CameraSession session;

    @After
    public void tearDown() throws Exception {
        // session stays null when a test fails before creating it, and closing is skipped then.
        if (session != null) session.close();
    }

    @Test
    public void cameraCallFromMainScreenOpensTheCameraInTheService() throws Exception {
        session = new CameraSession(ModeSelectionActivity.ModeType.NORMAL_MODE);
        CameraPreviewController controller = session.controller;

        // on resume the main screen asks the service to initialize the device
        session.activity.pause().resume();

        // The constant sits on the left, so a handle that is still null gives false instead of
        // throwing; the wait also needs the shared static format list to be filled.
        CameraSession.waitUntil(() -> Integer.valueOf(1002).equals(controller.cameraHandle)
                && CameraPreviewController.supportedFormats.size() > 0);
        // The SDK's static open-device id must agree with the controller's handle.
        assertEquals(Integer.valueOf(1002), ReflectionHelpers.getStaticField(WCS.class, "openDeviceId"));
    }

    @Test
    public void serverNotificationReachesMainScreenOnItsUiThread() throws Exception {
        session = new CameraSession(ModeSelectionActivity.ModeType.NORMAL_MODE);
        CameraPreviewController.CameraCallback callback = session.controller.callback;
        // Idling first lets any dialog from start-up appear before the baseline is taken, so the
        // comparisons below see only the error's dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog before = ShadowDialog.getLatestDialog();

        session.server.post(() -> callback.onCameraError(WcsError.WCS_ERROR_START_STREAM_FAILED.getCode()));
        // Gives the server thread time to run the posted callback; the main looper is not idled in
        // between.
        Thread.sleep(300);
        // it waits on the main thread's queue until that thread runs it
        assertSame(before, ShadowDialog.getLatestDialog());

        // The new dialog carries the text the screen shows for WCS_ERROR_START_STREAM_FAILED.
        CameraSession.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please Replug the connected camera and Try Again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
