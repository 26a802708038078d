/*
 * Exercises the resolution menu, a grid of items addressed by row and column, against a USB camera
 * connected in advanced mode. tap and offered read the adapter's items through reflection, and
 * awaitStream waits until the SDK's controller reports the configured format and size, the preview
 * runs and the native frame rate matches. Tests deliver onCameraOpened again through the
 * activity's camera listener with other device speeds or mode lists, to check which preview
 * resolutions are masked and which default is chosen, and run Google Analytics in dry run with
 * captured logs to find the connection-type hit.
 */
package com.fenrenix.webeecamtrial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrenix.webeecamtrial.client.CameraClientListener;
import com.fenrenix.webeecamtrial.grid.GridItem;
import com.fenvorio.WebeecamSDK.CameraInfo;
import com.fenvorio.WebeecamSDK.WCS;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 5: the resolution menu (preview resolution, frame rate, still resolution, preview format). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraSession.ShadowUsbDeviceId.class)
public class ResolutionMenuTest {
    private CameraSession session;
    private WebeecamActivity activity;
    private RecyclerView menu;

    /** Taps the grid item of the given column and row (an FPS item: column 0, row 58, by its rate). */
    static void tap(RecyclerView list, int column, int row, int fps) {
        List<GridItem> items = ReflectionHelpers.getField(list.getAdapter(), "items");
        // The loop keeps the last match; position stays -1 if nothing matches.
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            GridItem item = items.get(i);
            // Items of view type 0 never match, and in row 58 the rate must match as well.
            if (item.getViewType() != 0 && item.getColumn() == column && item.getRow() == row
                    && (row != 58 || item.getFps() == fps))
                position = i;
        }
        // A 2000 by 4000 layout makes the grid bind view holders for its rows so the item can be
        // clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 4000);
        // FPS items are clicked on fpsBackgroundImage, every other item on imageView.
        list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(row == 58 ? R.id.fpsBackgroundImage : R.id.imageView).performClick();
    }

    /** The columns the grid offers in a row (for FPS items: their rates). */
    static List<Integer> offered(RecyclerView list, int row) {
        // In adapter order, so the FPS row reads [30, 15] in the frame-rate test.
        List<Integer> found = new ArrayList<>();
        for (GridItem item : ReflectionHelpers.<List<GridItem>>getField(list.getAdapter(), "items"))
            if (item.getViewType() != 0 && item.getRow() == row)
                found.add(row == 58 ? item.getFps() : item.getColumn());
        return found;
    }

    /** Waits until the stand-in camera streams the given mode, as the SDK configured it. */
    private void awaitStream(String format, int width, int height, int fps) throws Exception {
        // All five conditions must hold in the same check, so a stale format or size keeps it
        // waiting.
        CameraSession.waitUntil(() -> format.equals(ReflectionHelpers.getField(session.controller, "configuredFormat"))
                && ReflectionHelpers.<Integer>getField(session.controller, "configuredWidth") == width
                && ReflectionHelpers.<Integer>getField(session.controller, "configuredHeight") == height
                && session.wcs.isPreviewing(CameraSession.DEVICE_ID)
                && ReflectionHelpers.<Integer>callStaticMethod(WCS.class, "nativeGetFPS") == fps);
    }

    /** Whether Google Analytics (in dry run) has logged a hit with all the given parameters. */
    private static boolean hitLogged(String... parameters) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            // A line counts only if it contains "Would have sent hit" and then every given
            // parameter.
            boolean all = item.msg.contains("Would have sent hit");
            for (String parameter : parameters)
                all &= item.msg.contains(parameter);
            if (all)
                return true;
        }
        return false;
    }

    @Before
    public void connect() throws Exception {
        // Network permissions are granted and dry run is set so analytics hits are logged but not
        // sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setDryRun(true);
        session = new CameraSession(ModeSelectionActivity.ModeType.ADVANCED_MODE).connect();
        activity = session.activity.get();
        menu = activity.findViewById(R.id.recyclerViewList);
    }

    @After
    public void close() throws Exception {
        // Closes the menu first if a test left it open.
        if (activity.resolutionSettingMenu.getVisibility() == View.VISIBLE)
            activity.onBackPressed();
        session.close();
    }

    @Test
    public void menuSetsPreviewResolutionFrameRateStillResolutionAndFormat() throws Exception {
        activity.findViewById(R.id.resolutionListBtn).performClick();
        assertEquals(View.VISIBLE, activity.resolutionSettingMenu.getVisibility());

        // Column 21 of row 55 gives a 1280 by 720 stream at 15 fps.
        tap(menu, 21, 55, 0);
        awaitStream("MJPG", 1280, 720, 15);
        assertEquals("Preview Resolution Set to 1280X720", ShadowToast.getTextOfLatestToast());

        // 30 fps keeps format and size.
        tap(menu, 0, 58, 30);
        awaitStream("MJPG", 1280, 720, 30);

        // Still resolution changes only the capture size, so there is no stream to wait for.
        tap(menu, 35, 56, 0);
        assertEquals(1920, activity.captureWidth);
        assertEquals(1080, activity.captureHeight);

        // Switching to YUYV restreams at 1280 by 720 and 10 fps, and the still row now offers 31,
        // 32 and 34.
        tap(menu, 51, 57, 0);
        awaitStream("YUYV", 1280, 720, 10);
        assertEquals("Preview Format Set to YUYV - 1280X720", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(31, 32, 34), offered(menu, 56));

        // The second press hides the menu again.
        activity.findViewById(R.id.resolutionListBtn).performClick();
        assertEquals(View.INVISIBLE, activity.resolutionSettingMenu.getVisibility());
    }

    @Test
    public void usbSpeedMasksPreviewResolutionsAndChoosesTheDefault() throws Exception {
        // USB 2.0 (the stand-in's link): no FHD preview, VGA by default
        assertEquals(List.of(20, 21), offered(menu, 55));
        // The default at this speed is 640 by 480 at 15 fps.
        awaitStream("MJPG", 640, 480, 15);

        // the camera comes back on a USB 3.0 link: no VGA preview, HD by default
        CameraClientListener listener = ReflectionHelpers.getField(activity, "cameraListener");
        listener.onDisconnected();
        listener.onCameraOpened(0x046d, 0x0825, new ArrayList<>(WebeecamActivity.resolutionList),
                WCS.DeviceSpeed.SUPPER_SPEED_DEVICE, "1.2.1");
        assertEquals(List.of(21, 22), offered(menu, 55));
        awaitStream("MJPG", 1280, 720, 15);
        // Event category and action parameters of the connection-type hit.
        CameraSession.waitUntil(() -> hitLogged("ec=USB Connection type", "ea=USB 3.0"));

        activity.findViewById(R.id.resolutionListBtn).performClick();
        tap(menu, 22, 55, 0);
        awaitStream("MJPG", 1920, 1080, 30);
        // a format without the current size falls back to that format's default
        tap(menu, 51, 57, 0);
        awaitStream("YUYV", 1280, 720, 10);

        // on a USB 1.1 link nothing is masked: VGA, HD and FHD preview
        listener.onDisconnected();
        listener.onCameraOpened(0x046d, 0x0825, new ArrayList<>(WebeecamActivity.resolutionList),
                WCS.DeviceSpeed.FULL_SPEED_DEVICE, "1.2.1");
        // Only the offered columns are checked at this speed, not the stream.
        assertEquals(List.of(20, 21, 22), offered(menu, 55));
    }

    @Test
    public void cameraWithoutVgaHdOrFhdStartsAtItsSmallestMode() throws Exception {
        CameraClientListener listener = ReflectionHelpers.getField(activity, "cameraListener");
        listener.onDisconnected();
        // Neither mode is 640 by 480, 1280 by 720 or 1920 by 1080, so row 55 offers nothing and
        // the stream starts at 320 by 240, the smaller one.
        ArrayList<CameraInfo> modes = new ArrayList<>();
        modes.add(new CameraInfo("MJPG", 1280, 960, 30));
        modes.add(new CameraInfo("MJPG", 320, 240, 30));
        listener.onCameraOpened(0x046d, 0x0825, modes, WCS.DeviceSpeed.HIGH_SPEED_DEVICE, "1.2.1");
        assertEquals(List.of(), offered(menu, 55));
        awaitStream("MJPG", 320, 240, 30);
    }

    @Test
    public void frameRatesFollowTheModeAndStartAtItsLowest() throws Exception {
        activity.findViewById(R.id.resolutionListBtn).performClick();
        // Rates are offered highest first, but the selected one starts at the lowest, 15.
        assertEquals(List.of(30, 15), offered(menu, 58));
        assertEquals(15, (int) ReflectionHelpers.getField(menu.getAdapter(), "selectedFps"));

        tap(menu, 0, 58, 30);
        awaitStream("MJPG", 640, 480, 30);

        tap(menu, 21, 55, 0);
        awaitStream("MJPG", 1280, 720, 15);
        // Changing resolution resets the rate to the lowest, 15.
        assertEquals(List.of(30, 15), offered(menu, 58));
        assertEquals(15, (int) ReflectionHelpers.getField(menu.getAdapter(), "selectedFps"));

        tap(menu, 51, 57, 0);
        awaitStream("YUYV", 1280, 720, 10);
        // YUYV at 1280 by 720 offers only 10 fps.
        assertEquals(List.of(10), offered(menu, 58));
    }
}
