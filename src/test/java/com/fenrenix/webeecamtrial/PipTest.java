/*
 * Drives the picture-in-picture menu of an advanced-mode main screen connected to a USB camera,
 * with phone cameras registered through ShadowCamera. The PIP switch opens a phone camera and
 * swaps the render thread, and the menu icons, found by column, move the inset between corners,
 * flip between front and back and swap the inset with the USB view. State is read back through
 * reflection from the SDK's render thread and camera controller and from AppConfig. Each test
 * opens the menu with its own set of cameras, and the After method backs out of the menu and
 * closes the session.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrenix.webeecamtrial.grid.GridItem;
import com.fenrenix.webeecamtrial.settings.PipFragment;
import com.fenvorio.WebeecamSDK.ViewMode;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/* Job 11: the phone's camera as picture-in-picture, from the PIP menu of the main screen */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class PipTest {
    /**
     * Platform facing constants, used both to register cameras and to compare with phoneCamera().
     */
    static final int BACK = Camera.CameraInfo.CAMERA_FACING_BACK, FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;
    CameraSession session;
    WebeecamActivity main;
    PipFragment pip;
    SwitchButton pipSwitch;
    /**
     * The render thread of the SDK's preview recorder, fetched once in openPipMenu; switchPip,
     * pipView and usbView read its fields.
     */
    Object renderThread;

    /* A phone with these cameras (each reporting its video sizes), the camera connected, the PIP menu open */
    void openPipMenu(int... facings) throws Exception {
        // The index into facings becomes the camera id, so the first facing given is camera 0.
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            // Each camera reports two video sizes through video-size-values before the app opens
            // it.
            camera.getParameters().set("video-size-values", "1280x720,640x480");
            camera.release();
        }
        // Camera permission is granted before connecting, so the PIP fragment can use the phone
        // cameras.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        session = new CameraSession(ModeSelectionActivity.ModeType.ADVANCED_MODE).connect();
        main = session.activity.get();
        pip = (PipFragment) main.getFragmentManager().findFragmentById(R.id.pipControlMenuRelativeLayout);
        pipSwitch = main.findViewById(R.id.pipSwitch);
        renderThread = ReflectionHelpers.getField(ReflectionHelpers.getField(session.wcs, "previewRecorder"), "renderThread");
        // With no cameras there is nothing to wait for; otherwise the fragment must have detected
        // a camera before the menu opens.
        if (facings.length > 0) {
            CameraSession.waitUntil(() -> ReflectionHelpers.<Boolean>getField(pip, "hasUsbCamera")
                    || ReflectionHelpers.<Boolean>getField(pip, "hasInbuiltCamera"));
        }
        main.findViewById(R.id.pipControlMenuBtn).performClick();
        assertEquals(View.VISIBLE, main.pipControlMenu.getVisibility());
    }

    @After
    public void leave() throws Exception {
        main.onBackPressed();
        session.close();
    }

    /* Taps an icon of the PIP menu and waits for the SDK's answer */
    void tap(int column) throws Exception {
        RecyclerView list = main.findViewById(R.id.pipRecyclerViewList);
        List<GridItem> items = ReflectionHelpers.getField(list.getAdapter(), "items");
        int position = 0;
        // Icons are the items whose titles are at most two characters; the first with the wanted
        // column is taken.
        while (items.get(position).getTitle().length() > 2 || items.get(position).getColumn() != column) {
            position++;
        }
        // Measuring and laying out at 2000 by 2000 makes the RecyclerView bind view holders;
        // without it findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        // Read before the click: with PIP off the tests expect a toast only, so there is no
        // selectionEnabled change to wait for.
        boolean pipOn = pipSwitch.isChecked();
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        if (pipOn) {
            CameraSession.waitUntil(() -> ReflectionHelpers.<Boolean>getField(pip, "selectionEnabled"));
        }
    }

    void switchPip() throws Exception {
        boolean on = !pipSwitch.isChecked();
        pipSwitch.performClick();
        // Both the camera-opened flag and the render thread's swapped flag must reach the new
        // state before the test goes on.
        CameraSession.waitUntil(() -> AppConfig.cameraOpened == on && ReflectionHelpers.<Boolean>getField(renderThread, "swapped") == on);
    }

    ViewMode pipView() {
        // viewRect holds the inset's mode; usbView reads the primary mode of cameraRect.
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(renderThread, "viewRect"), "getViewMode");
    }

    ViewMode usbView() {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(renderThread, "cameraRect"), "getPrimaryViewMode");
    }

    int phoneCamera() {
        Object controller = ReflectionHelpers.getField(session.wcs, "cameraController");
        // Answers a facing constant, or -1 once PIP is off, as the first test shows.
        return ReflectionHelpers.callInstanceMethod(controller, "getActiveCameraType");
    }

    @Test
    public void switchCornerFlipAndSwapDriveThePhoneCameraInThePreview() throws Exception {
        openPipMenu(BACK, FRONT);
        switchPip();
        assertEquals("PIP Enabled", ShadowToast.getTextOfLatestToast());
        // With both cameras present, turning PIP on picks the front one.
        assertEquals(FRONT, phoneCamera());
        assertEquals(ViewMode.BOTTOM_RIGHT_CORNER, pipView());
        tap(76);
        CameraSession.waitUntil(() -> pipView() == ViewMode.TOP_LEFT_CORNER);
        assertEquals("PIP Position Changed", ShadowToast.getTextOfLatestToast());
        tap(77);
        CameraSession.waitUntil(() -> phoneCamera() == BACK);
        tap(78);
        // After icon 78 the two views trade places: inset full rectangle, USB view top-left, and
        // previewMode reads 65; turning PIP off below restores both and previewMode reads 64.
        CameraSession.waitUntil(() -> pipView() == ViewMode.FULL_RECTANGLE_VIEW && usbView() == ViewMode.TOP_LEFT_CORNER);
        assertEquals(65, AppConfig.previewMode);
        switchPip();
        assertEquals("PIP Disabled", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, phoneCamera());
        assertEquals(ViewMode.TOP_LEFT_CORNER, pipView());
        assertEquals(ViewMode.FULL_RECTANGLE_VIEW, usbView());
        assertEquals(64, AppConfig.previewMode);
    }

    @Test
    public void cornersNeedPipOnAndEachIconPutsThePipInItsCorner() throws Exception {
        openPipMenu(BACK, FRONT);
        tap(76);
        // With PIP off a corner icon only shows a toast and the selection stays 74, the icon that
        // later maps to the bottom-right corner the inset starts in.
        assertEquals("Turn on PIP", ShadowToast.getTextOfLatestToast());
        assertEquals(74, pip.selectedPosition);
        switchPip();
        // Icons and corners pair by index, e.g. icon 73 puts the inset bottom-left.
        int[] icons = {73, 76, 75, 74};
        ViewMode[] corners = {ViewMode.BOTTOM_LEFT_CORNER, ViewMode.TOP_LEFT_CORNER, ViewMode.TOP_RIGHT_CORNER, ViewMode.BOTTOM_RIGHT_CORNER};
        for (int i = 0; i < icons.length; i++) {
            tap(icons[i]);
            ViewMode corner = corners[i];
            CameraSession.waitUntil(() -> pipView() == corner);
            assertEquals(icons[i], pip.selectedPosition);
        }
    }

    @Test
    public void aPhoneWithOnlyABackCameraShowsItAndCannotFlip() throws Exception {
        openPipMenu(BACK);
        switchPip();
        assertEquals(BACK, phoneCamera());
        // Flipping with only a back camera leaves pipCameraId at 0 and the back camera active.
        tap(77);
        assertEquals(0, AppConfig.pipCameraId);
        assertEquals(BACK, phoneCamera());
    }

    @Test
    public void aCameraWithoutSeparateVideoSizesShowsAtAPreviewSize() throws Exception {
        openPipMenu(BACK);
        Camera camera = Camera.open(0);
        // The video sizes are removed after the menu opens but before PIP turns on; the test then
        // expects a preview width of 640.
        camera.getParameters().remove("video-size-values");
        camera.release();
        switchPip();
        assertEquals(BACK, phoneCamera());
        assertEquals(640, AppConfig.previewWidth);
    }

    @Test
    public void aPhoneWithoutCameraKeepsPipOff() throws Exception {
        openPipMenu();
        // A plain click, since no camera state change is expected that switchPip could wait for.
        pipSwitch.performClick();
        assertEquals("Android Device does not have any inbuilt Camera", ShadowToast.getTextOfLatestToast());
        assertFalse(pipSwitch.isChecked());
        assertFalse(AppConfig.cameraOpened);
    }
}
