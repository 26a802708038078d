package com.fenrenix.webeecamtrial.googleanalytics;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {

    @Test
    public void trackerIsBuiltFromTheAppTrackerSettingsOncePerId() {
        AnalyticsApplication application = (AnalyticsApplication) RuntimeEnvironment.getApplication();
        Tracker tracker = application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER);
        assertNotNull(tracker);
        assertSame(tracker, application.getTracker(AnalyticsApplication.TrackerId.APP_TRACKER));
    }
}
