/*
 * Checks that main screen actions send analytics hits through the application's tracker. Google
 * Analytics runs in dry run, so hits are logged under the GAv4 tag instead of being sent, and the
 * test polls the log for a store event and a mode selection event.
 */
package com.fenrenix.webeecamtrial.googleanalytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.fenrenix.webeecamtrial.ModeSelectionActivity;
import com.fenrenix.webeecamtrial.R;
import com.fenrenix.webeecamtrial.WebeecamActivity;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {

    @Test
    public void mainScreenEventsGoThroughTheAppTracker() throws Exception {
        // the first main screen of a process: no tracker obtained yet
        Field tracker = WebeecamActivity.class.getDeclaredField("analyticsTracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        AnalyticsApplication application = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // dry run: Google Analytics logs each hit instead of sending it
        GoogleAnalytics.getInstance(application).setDryRun(true);
        Intent intent = new Intent(application, WebeecamActivity.class)
                .putExtra("SelectedMode", ModeSelectionActivity.ModeType.NORMAL_MODE);
        WebeecamActivity main = Robolectric.buildActivity(WebeecamActivity.class, intent).setup().get();
        main.findViewById(R.id.cartBtn).performClick();
        boolean sent = false, modeSent = false;
        // Polls up to 100 times, 100 ms apart, for about ten seconds in all, idling the main
        // looper each time, and stops as soon as both hits have been seen.
        for (int i = 0; i < 100 && !(sent && modeSent); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                // A store hit must carry event action Webeecam Store, category Features and a
                // tracking id starting with UA-. The flags are or-ed, so a match found in any pass
                // stays counted.
                sent |= item.msg.contains("Would have sent hit") && item.msg.contains("ea=Webeecam Store")
                        && item.msg.contains("ec=Features") && item.msg.contains("tid=UA-");
                modeSent |= item.msg.contains("Would have sent hit") && item.msg.contains("ec=Mode Selection")
                        && item.msg.contains("ea=Normal mode");
            }
        }
        assertTrue(sent);
        assertTrue(modeSent);
    }
}
