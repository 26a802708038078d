/*
 * Robolectric tests for the camera settings menu, run against a connected session with the menu
 * opened before each test and closed after it. Rows are picked through ResolutionMenuTest.tap, and
 * the seek bar, plus and minus buttons and auto switch are driven as a user would. The values
 * reach the camera asynchronously, so each check polls the SDK's getters with waitUntil. The tests
 * cover how seek bar positions map onto each control's range and steps, clamping at the ends of
 * the range, auto modes hiding the manual bar, and reset to defaults.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.fenrenix.webeecamtrial.client.CameraClientListener;
import com.fenvorio.WebeecamSDK.WCS;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Job 6: the camera settings menu (UVC controls read into the menu, changed, auto/manual, reset). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class CameraSettingsMenuTest {
    /**
     * These values are passed to ResolutionMenuTest.tap to pick a menu row and are used as they
     * stand.
     */
    private static final int BRIGHTNESS = 1, WHITE_BALANCE = 6, EXPOSURE = 11, FOCUS = 13, ZOOM = 14, PAN = 15,
            BACKLIGHT = 17, RESET = 18, ROW = 61;

    private CameraSession session;
    private WebeecamActivity activity;
    private WCS camera;
    private RecyclerView menu;
    private SeekBar bar;
    private CompoundButton autoSwitch;

    /** Drags the seek bar to a position and lets it go. */
    private void drag(int progress) {
        // The second argument marks the change as coming from the user, so the change listener
        // sees a real drag, and the third leaves it unanimated.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
        // The stop-tracking call is made by hand, as lifting the finger would make it.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(bar, "mOnSeekBarChangeListener").onStopTrackingTouch(bar);
    }

    /** Presses and releases a button. */
    private static void press(View button) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same instant give one step with no repeat.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private int brightness() throws Exception {
        return camera.getBrightness(CameraSession.DEVICE_ID).getValue();
    }

    private boolean autoExposure() throws Exception {
        return camera.getAutoExposure(CameraSession.DEVICE_ID).isEnabled();
    }

    @Before
    public void openMenu() throws Exception {
        session = new CameraSession(ModeSelectionActivity.ModeType.ADVANCED_MODE).connect();
        activity = session.activity.get();
        camera = session.wcs;
        menu = activity.findViewById(R.id.recyclerView);
        bar = activity.findViewById(R.id.settingSeekBar);
        autoSwitch = activity.findViewById(R.id.autoManualSwitch);
        // Opens the menu; the tests expect it visible, and close() checks for that.
        activity.findViewById(R.id.UVCSettingMenuBtn).performClick();
    }

    @After
    public void close() throws Exception {
        // The button toggles the menu, so it is pressed only if a test left the menu open.
        if (activity.uvcSettingMenu.getVisibility() == View.VISIBLE)
            activity.findViewById(R.id.UVCSettingMenuBtn).performClick();
        session.close();
    }

    @Test
    public void menuReadsAndChangesControls() throws Exception {
        assertEquals(View.VISIBLE, activity.uvcSettingMenu.getVisibility());
        // brightness (-64..64, now 0) is selected first
        assertEquals(128, bar.getMax());
        // Progress 64 of 128 is the middle of the range, brightness 0.
        assertEquals(64, bar.getProgress());

        // Progress 100 becomes 100 - 64 = 36.
        drag(100);
        CameraSession.waitUntil(() -> brightness() == 36);
        // +/- move by a 50th of the range
        press(activity.findViewById(R.id.increaseBtn));
        // With a range of 128, one step here is 3: 36 + 3 = 39, and minus takes it back to 36.
        CameraSession.waitUntil(() -> brightness() == 39);
        press(activity.findViewById(R.id.decreaseBtn));
        CameraSession.waitUntil(() -> brightness() == 36);

        ResolutionMenuTest.tap(menu, BACKLIGHT, ROW, 0);
        // Backlight has three positions, 0 to 2.
        assertEquals(2, bar.getMax());
        drag(2);
        CameraSession.waitUntil(() -> camera.getBackLight(CameraSession.DEVICE_ID).getValue() == 2);

        // the menu shows what each control now holds
        ResolutionMenuTest.tap(menu, BRIGHTNESS, ROW, 0);
        // Reselecting brightness shows its last value again, progress 100 for 36.
        assertEquals(100, bar.getProgress());
        ResolutionMenuTest.tap(menu, BACKLIGHT, ROW, 0);
        assertEquals(2, bar.getProgress());
    }

    @Test
    public void plusAndMinusKeepToTheRangeAndStopWhenTheTouchIsCancelled() throws Exception {
        View up = activity.findViewById(R.id.increaseBtn);
        drag(0);
        // Progress 0 is the bottom of the range, -64.
        CameraSession.waitUntil(() -> brightness() == -64);
        press(activity.findViewById(R.id.decreaseBtn));
        // Minus at the bottom leaves the value at -64, and the fragment's state is read straight
        // away with no wait.
        assertEquals(-64, activity.uvcFragment.brightness.getValue());
        drag(128);
        CameraSession.waitUntil(() -> brightness() == 64);
        press(up);
        // Plus at the top leaves the value at 64.
        assertEquals(64, activity.uvcFragment.brightness.getValue());

        // a touch taken away (e.g. by a parent view) ends the stepping as a release does
        drag(64);
        long now = SystemClock.uptimeMillis();
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The held button stepped once on the press, from 64 to 67, and the cancel stopped it, so
        // a second of looper time adds no more.
        assertEquals(67, bar.getProgress());
        press(up);
        // The button still works after the cancel: 67 + 3 = 70.
        assertEquals(70, bar.getProgress());
    }

    @Test
    public void controlsWithoutAnAutoModeAreSetByHand() throws Exception {
        // a camera with white balance, exposure and focus but no auto mode for them
        CameraClientListener listener = ReflectionHelpers.getField(activity, "cameraListener");
        // An empty settings map gives none of the controls an auto mode.
        listener.onSettingsLoaded(new HashMap<>());
        for (int control : new int[] {WHITE_BALANCE, EXPOSURE, FOCUS}) {
            ResolutionMenuTest.tap(menu, control, ROW, 0);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // With no auto mode, the bar is shown and the switch is hidden.
            assertEquals(View.INVISIBLE, autoSwitch.getVisibility());
        }
        // Focus was the last row tapped, so this drag sets focus: progress 10 gives 50.
        drag(10);
        CameraSession.waitUntil(() -> camera.getManualFocus(CameraSession.DEVICE_ID).getValue() == 50);
    }

    @Test
    public void autoModesHideTheManualControlUntilSwitchedOff() throws Exception {
        ResolutionMenuTest.tap(menu, EXPOSURE, ROW, 0);
        // Exposure starts in auto mode, with the switch on and the manual bar hidden.
        assertTrue(autoSwitch.isChecked());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(autoExposure());

        autoSwitch.performClick();
        CameraSession.waitUntil(() -> !autoExposure());
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Manual exposure spans 5000 positions, and progress 999 maps to a value of 1000.
        assertEquals(4999, bar.getMax());
        drag(999);
        CameraSession.waitUntil(() -> camera.getManualExposure(CameraSession.DEVICE_ID).getValue() == 1000);

        autoSwitch.performClick();
        // Switching auto back on hides the bar again.
        CameraSession.waitUntil(this::autoExposure);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void seekBarSpansTheControlsRangeInItsSteps() throws Exception {
        ResolutionMenuTest.tap(menu, WHITE_BALANCE, ROW, 0);
        autoSwitch.performClick();
        CameraSession.waitUntil(() -> !camera.getAutoWhiteBalance(CameraSession.DEVICE_ID).isEnabled());
        // 2800..6500 K in steps of 10
        assertEquals(370, bar.getMax());
        drag(0);
        CameraSession.waitUntil(() -> camera.getManualWhiteBalance(CameraSession.DEVICE_ID).getValue() == 2800);
        drag(370);
        CameraSession.waitUntil(() -> camera.getManualWhiteBalance(CameraSession.DEVICE_ID).getValue() == 6500);

        // pan needs a zoomed-in picture
        ResolutionMenuTest.tap(menu, PAN, ROW, 0);
        // Pan is refused with this toast before any zoom has been applied.
        assertEquals("Perform zoom to use Pan", ShadowToast.getTextOfLatestToast());
        ResolutionMenuTest.tap(menu, ZOOM, ROW, 0);
        drag(100);
        // Zoom progress 100 reads back as 200.
        CameraSession.waitUntil(() -> camera.getZoom(CameraSession.DEVICE_ID).getValue() == 200);
        ResolutionMenuTest.tap(menu, PAN, ROW, 0);
        // -36000..36000 in steps of 3600
        assertEquals(20, bar.getMax());
        drag(20);
        CameraSession.waitUntil(() -> camera.getPan(CameraSession.DEVICE_ID).getValue() == 36000);
    }

    @Test
    public void resetRestoresTheDefaults() throws Exception {
        drag(100);
        CameraSession.waitUntil(() -> brightness() == 36);
        ResolutionMenuTest.tap(menu, EXPOSURE, ROW, 0);
        autoSwitch.performClick();
        CameraSession.waitUntil(() -> !autoExposure());
        drag(999);
        CameraSession.waitUntil(() -> camera.getManualExposure(CameraSession.DEVICE_ID).getValue() == 1000);

        // Reset asks for confirmation in a dialog, and its positive button applies the defaults.
        ResolutionMenuTest.tap(menu, RESET, ROW, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The defaults are brightness 0, auto exposure on, and manual exposure back at 156.
        CameraSession.waitUntil(() -> brightness() == 0 && autoExposure()
                && camera.getManualExposure(CameraSession.DEVICE_ID).getValue() == 156);
        assertEquals("Camera Settings has been reset to default", ShadowToast.getTextOfLatestToast());

        ResolutionMenuTest.tap(menu, BRIGHTNESS, ROW, 0);
        // The menu shows the reset values too: brightness 0 appears as the middle position, 64.
        assertEquals(64, bar.getProgress());
        ResolutionMenuTest.tap(menu, EXPOSURE, ROW, 0);
        assertTrue(autoSwitch.isChecked());
        // Auto exposure hides the bar again.
        assertFalse(bar.getVisibility() == View.VISIBLE);
    }
}
