/*
 * Tests the main screen's session timer, back-press handling and about dialog. Each test starts
 * WebeecamActivity directly with a SelectedMode extra, skipping the mode selection screen.
 * connectCamera reports an opened camera with three formats and an SDK version through the
 * callback adapter, and the about dialog later shows that version. Time is advanced with
 * Robolectric's main looper, so the timed behaviour runs without real waiting.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrenix.webeecamtrial.settings.LeftSideFragment;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebeecamActivityTest {

    static WebeecamActivity startMainScreen(ModeSelectionActivity.ModeType mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebeecamActivity.class)
                .putExtra("SelectedMode", mode);
        // setup() runs create, start and resume, so the returned activity is already visible.
        return Robolectric.buildActivity(WebeecamActivity.class, intent).setup().get();
    }

    /* What the camera client reports once a camera opened (after the SDK's licence check passed) */
    static WebeecamActivity connectCamera(WebeecamActivity main) {
        ArrayList<CameraInfo> formats = new ArrayList<>(Arrays.asList(
                new CameraInfo("MJPG", 640, 480, 30), new CameraInfo("MJPG", 1280, 720, 30), new CameraInfo("YUYV", 640, 480, 30)));
        // The "1.2.1" passed here is the SDK version that the about dialog must report.
        new WebeecamCallbackAdapter(main).onCameraOpened(0x1234, 0x5678, formats, WCS.DeviceSpeed.HIGH_SPEED_DEVICE, "1.2.1");
        // Runs the UI updates the callback posted to the main thread.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void trialCountdownEndsInTheSessionTimedOutDialog() {
        WebeecamActivity main = startMainScreen(ModeSelectionActivity.ModeType.ADVANCED_MODE);
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertTrue(main.appTimerTextView.getText().toString().startsWith("Webeecam Free closes in 29"));
        // Another 301 s, making 601 s in all, brings up the timed-out dialog.
        ShadowLooper.idleMainLooper(301, TimeUnit.SECONDS);
        assertTrue(main.dialog.isShowing());
        assertEquals("Session Timed out!", text(main.dialog, android.support.v7.appcompat.R.id.alertTitle));
        // The negative button is expected to finish the activity.
        main.dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backPressClosesAnOpenMenuAndTwoPressesExit() {
        WebeecamActivity main = connectCamera(startMainScreen(ModeSelectionActivity.ModeType.ADVANCED_MODE));
        LeftSideFragment left = (LeftSideFragment) main.getFragmentManager().findFragmentById(R.id.advanceSettingMenuContainer);
        left.resolutionButton.performClick();
        assertEquals(View.VISIBLE, main.resolutionSettingMenu.getVisibility());
        main.onBackPressed();
        // While a menu is open, a back press only closes the menu.
        assertEquals(View.INVISIBLE, main.resolutionSettingMenu.getVisibility());
        main.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // Two idle seconds let the "press again" window lapse, so the next press only shows the
        // prompt again, and the press right after it exits.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutDialogShowsTheSdkAndAppVersions() {
        WebeecamActivity main = connectCamera(startMainScreen(ModeSelectionActivity.ModeType.NORMAL_MODE));
        main.findViewById(R.id.appInfo).performClick();
        assertTrue(main.aboutDialog.isShowing());
        assertEquals("SDK : 1.2.1", text(main.aboutDialog, R.id.SDKVersion));
        assertEquals("APP : 2.1.6", text(main.aboutDialog, R.id.APPVersion));
    }
}
