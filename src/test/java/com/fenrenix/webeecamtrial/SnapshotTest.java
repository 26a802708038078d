/*
 * Drives the main screen through CameraSession to test still capture end to end. Each test presses
 * the shutter, feeds the camera one frame, and then checks what came out: the JPEG written under
 * DCIM/WebeecamFree, the toast, the gallery thumbnail and the per-feature usage counters in shared
 * preferences. The static helpers find the two settings fragments by their container ids. They
 * also reach the render thread by reflection, so a test can wait on its capture flag. A capture
 * completes only when a frame is delivered after captureRequested turns true, and each test closes
 * its session at the end.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrenix.webeecamtrial.InAppPurchase.InAppPurchase;
import com.fenrenix.webeecamtrial.grid.GridItem;
import com.fenrenix.webeecamtrial.settings.LeftSideFragment;
import com.fenrenix.webeecamtrial.settings.RightSideFragment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 7: the shutter, the still resolution, the JPEG in DCIM/WebeecamFree, the thumbnail, the trial counters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class SnapshotTest {

    /** The main screen as a user reaches it: past the mode selection screen (it sizes the controls), storage allowed. */
    static CameraSession open(ModeSelectionActivity.ModeType mode) throws Exception {
        // This activity is only set up and never driven further, but its setup must run before
        // connect() below builds the main screen.
        Robolectric.buildActivity(ModeSelectionActivity.class).setup();
        // Granted before connecting, so the capture path can write into the public DCIM folder
        // from the first shot.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return new CameraSession(mode).connect();
    }

    /**
     * listFiles() on this path returns null while the folder is missing, so the tests list it only
     * after a shot has been taken.
     */
    static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "WebeecamFree");
    }

    static RightSideFragment right(CameraSession session) {
        // Both lookups go through the activity's platform FragmentManager by container id, and the
        // cast fails if another fragment type sits in that container.
        return (RightSideFragment) session.activity.get().getFragmentManager().findFragmentById(R.id.settingMenuContainer);
    }

    static LeftSideFragment left(CameraSession session) {
        return (LeftSideFragment) session.activity.get().getFragmentManager().findFragmentById(R.id.advanceSettingMenuContainer);
    }

    static Object renderer(CameraSession session) {
        // Makes two reflective hops: the session's wcs object holds previewRecorder, which holds
        // renderThread. Renaming either field breaks these tests at run time, not at compile time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session.wcs, "previewRecorder"), "renderThread");
    }

    /** Presses the shutter, lets the camera deliver its next frame and waits until the capture is over. */
    static void shoot(CameraSession session) throws Exception {
        // The click only requests a capture; nothing is saved until a frame reaches the render
        // thread.
        right(session).captureButton.performClick();
        // The frame is delivered only once the render thread has registered the request, so the
        // frame arrives after the request.
        CameraSession.waitUntil(() -> ReflectionHelpers.<Boolean>getField(renderer(session), "captureRequested"));
        session.frameArrives();
        // Returns only after the static AppConfig.capturing flag clears, so the next shutter click
        // is not refused as a capture in progress.
        CameraSession.waitUntil(() -> !AppConfig.capturing);
    }

    /** Picks a still capture resolution in the resolution menu, then closes the menu. */
    static void pickStillResolution(CameraSession session, int value) {
        left(session).resolutionButton.performClick();
        // The list lives in the activity's resolutionSettingMenu view, which the click above
        // opened.
        RecyclerView list = (RecyclerView) session.activity.get().resolutionSettingMenu.findViewById(R.id.recyclerViewList);
        // Measuring and laying out a tall 1000x5000 box makes the RecyclerView bind a view holder
        // for each item that fits. An unbound item gives null from
        // findViewHolderForAdapterPosition, and the click below would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        // The adapter's private items list maps each adapter position to a GridItem with a row and
        // a column.
        List<GridItem> items = ReflectionHelpers.getField(list.getAdapter(), "items");
        for (int i = 0; i < items.size(); i++) {
            // A cell is matched by row 56 and the requested column. Every matching position is
            // clicked, and if none matches, the resolution is left as it was.
            if (items.get(i).getRow() == 56 && items.get(i).getColumn() == value) {
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imageView).performClick();
            }
        }
        left(session).resolutionButton.performClick();
    }

    @Test
    public void shutterSavesTheFrameAsJpegInWebeecamFreeAndShowsItsThumbnail() throws Exception {
        CameraSession session = open(ModeSelectionActivity.ModeType.NORMAL_MODE);
        shoot(session);
        // Taken while the folder holds exactly one file, so this photo can be told apart from the
        // second one.
        File first = folder().listFiles()[0];
        shoot(session);

        // listFiles() promises no order, so the newest photo is found by removing the known first
        // file rather than by indexing.
        List<File> photos = new ArrayList<>(Arrays.asList(folder().listFiles()));
        assertEquals(2, photos.size());
        photos.remove(first);
        File newest = photos.get(0);
        // The expected name is IMG_, eight digits, an underscore, nine digits and .jpg, for
        // example IMG_12345678_123456789.jpg.
        assertTrue(newest.getName().matches("IMG_\\d{8}_\\d{9}\\.jpg"));
        BufferedImage image = ImageIO.read(newest);
        // With no still resolution picked, the photo has the 640x480 size that the preview
        // configuration returns to in the resolution test.
        assertEquals(640, image.getWidth());
        assertEquals(480, image.getHeight());
        assertEquals("Image saved at " + newest, ShadowToast.getTextOfLatestToast());
        ImageView gallery = (ImageView) session.activity.get().findViewById(R.id.galleryViewBtn);
        Bitmap thumbnail = ((BitmapDrawable) gallery.getDrawable()).getBitmap();
        // Robolectric describes a bitmap decoded from a file as "Bitmap for file:" plus the path,
        // which ties the thumbnail to the newest photo.
        assertTrue(shadowOf(thumbnail).getDescription().startsWith("Bitmap for file:" + newest + " "));
        // The product is truncated to int: with scaleX 1.0 and scaleFactor 2.0 it is 2 × 5.6 =
        // 11.2, so the expected width is 11.
        assertEquals((int) (AppConfig.scaleX * AppConfig.scaleFactor * 5.6), thumbnail.getWidth());
        session.close();
    }

    @Test
    public void whereItsFolderCannotBeMadeTheThumbnailIsTheGalleryIcon() throws Exception {
        // a file holds the folder's name, so DCIM/WebeecamFree cannot be made (as on unavailable storage)
        new FileOutputStream(folder()).close();
        CameraSession session = open(ModeSelectionActivity.ModeType.NORMAL_MODE);
        View modeSwitch = session.activity.get().findViewById(R.id.modeSwitchBtn);
        // Two presses of the mode switch end back in capture mode, as the toast below confirms,
        // and the gallery check runs after that return.
        modeSwitch.performClick();
        modeSwitch.performClick();
        assertEquals("Capture Mode", ShadowToast.getTextOfLatestToast());
        ImageView gallery = (ImageView) session.activity.get().findViewById(R.id.galleryViewBtn);
        // getCreatedFromResId identifies the drawable by its resource, so this passes only when
        // the button shows the stock gallery icon and not a photo bitmap.
        assertEquals(R.drawable.gallery, shadowOf(gallery.getDrawable()).getCreatedFromResId());
        session.close();
    }

    @Test
    public void stillResolutionOfTheMenuIsCapturedThenThePreviewReturns() throws Exception {
        CameraSession session = open(ModeSelectionActivity.ModeType.NORMAL_MODE);
        // Column 34 of the still-resolution row gives 1280X720, as the toast confirms.
        pickStillResolution(session, 34);
        assertEquals("Still Capture Resolution Set to 1280X720", ShadowToast.getTextOfLatestToast());
        shoot(session);

        BufferedImage image = ImageIO.read(folder().listFiles()[0]);
        assertEquals(1280, image.getWidth());
        assertEquals(720, image.getHeight());
        // Polled, because the controller switches back to the 640x480 preview size only after the
        // 1280x720 still has been taken.
        CameraSession.waitUntil(() -> ReflectionHelpers.<Integer>getField(session.controller, "configuredWidth") == 640);
        assertEquals(480, (int) ReflectionHelpers.<Integer>getField(session.controller, "configuredHeight"));
        // Preview must be running again on the same device after the still.
        assertTrue(session.wcs.isPreviewing(CameraSession.DEVICE_ID));
        session.close();
    }

    @Test
    public void whileCapturingTheShutterGalleryModeSwitchAndMenusWait() throws Exception {
        CameraSession session = open(ModeSelectionActivity.ModeType.ADVANCED_MODE);
        WebeecamActivity main = session.activity.get();
        // The shutter is pressed but no frame is delivered yet, so the capture stays in progress
        // for the checks below.
        right(session).captureButton.performClick();
        String capturing = main.getString(R.string.OnCapturing);
        // Each of these controls must refuse with the OnCapturing toast. Resetting the toast
        // record before each click makes sure the toast read comes from that click.
        for (int id : new int[] {R.id.capturePreviewButton, R.id.galleryViewBtn, R.id.modeSwitchBtn, R.id.annotationControlMenuBtn}) {
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals(capturing, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        left(session).resolutionButton.performClick();
        assertEquals(capturing, ShadowToast.getTextOfLatestToast());
        // The resolution button is refused the same way, so its menu does not open.
        assertEquals(View.INVISIBLE, main.resolutionSettingMenu.getVisibility());
        assertEquals(70, AppConfig.captureMode);
        // Annotation is still off, so the refused annotation control changed nothing.
        assertFalse(main.annotationView.getAnnotationStatus());

        // Completes the pending capture the same way shoot() does.
        CameraSession.waitUntil(() -> ReflectionHelpers.<Boolean>getField(renderer(session), "captureRequested"));
        session.frameArrives();
        CameraSession.waitUntil(() -> !AppConfig.capturing);
        // Only one file exists: the second shutter press during the capture did not add another
        // photo.
        assertEquals(1, folder().listFiles().length);
        session.close();
    }

    @Test
    public void annotationCapturesAreFreeFiveTimesThenTheTrialExpiredDialogLeadsToTheStore() throws Exception {
        CameraSession session = open(ModeSelectionActivity.ModeType.ADVANCED_MODE);
        WebeecamActivity main = session.activity.get();
        // Turns annotation on, so each shot below counts against the annotation trial.
        left(session).annotationButton.performClick();
        for (int i = 0; i < 5; i++) {
            shoot(session);
        }
        // Each completed annotation capture raises the stored counter by one, taking it from 0 to
        // 5 here.
        assertEquals(5, main.getSharedPreferences("InApp_FeatureUsage_SharedPref", 0).getInt("InApp_AnnotationCapture_count", 0));

        // The sixth press is refused before a capture starts: the capturing flag stays false and
        // no sixth file appears.
        right(session).captureButton.performClick();
        assertFalse(AppConfig.capturing);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Annotation trial expired",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(5, folder().listFiles().length);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the button posted run before the next started
        // activity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(InAppPurchase.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        session.close();
    }

    @Test
    public void pipUsesOfEarlierSessionsCountTowardsTheFiveThenThePipTrialExpires() throws Exception {
        // Stores four earlier uses, so a single capture in this session reaches five.
        RuntimeEnvironment.getApplication().getSharedPreferences("InApp_FeatureUsage_SharedPref", 0).edit()
                .putInt("InApp_PIPCapture_count", 4).commit();
        // The camera permission and a back-facing phone camera with two video sizes give the PiP
        // feature a second camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera phoneCamera = Camera.open(0);
        phoneCamera.getParameters().set("video-size-values", "1280x720,640x480");
        phoneCamera.release();
        CameraSession session = open(ModeSelectionActivity.ModeType.ADVANCED_MODE);
        WebeecamActivity main = session.activity.get();
        Object pip = main.getFragmentManager().findFragmentById(R.id.pipControlMenuRelativeLayout);
        // The switch is used only once the PiP fragment reports a USB camera.
        CameraSession.waitUntil(() -> ReflectionHelpers.<Boolean>getField(pip, "hasUsbCamera"));
        left(session).pipButton.performClick();
        // Turns PiP on and waits until AppConfig.cameraOpened is set before closing the menu and
        // shooting.
        main.findViewById(R.id.pipSwitch).performClick();
        CameraSession.waitUntil(() -> AppConfig.cameraOpened);
        left(session).pipButton.performClick();
        shoot(session);
        // The stored count goes from 4 to 5 with this one capture.
        assertEquals(5, main.getSharedPreferences("InApp_FeatureUsage_SharedPref", 0).getInt("InApp_PIPCapture_count", 0));

        right(session).captureButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("PIP trial expired",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // Still one file, because the expired PIP trial blocked the second capture.
        assertEquals(1, folder().listFiles().length);
        // The negative button only dismisses the dialog; the main screen stays open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        left(session).pipButton.performClick();
        // PiP is switched off again, and the test waits for the phone camera to close before the
        // session ends.
        main.findViewById(R.id.pipSwitch).performClick();
        CameraSession.waitUntil(() -> !AppConfig.cameraOpened);
        left(session).pipButton.performClick();
        session.close();
    }
}
