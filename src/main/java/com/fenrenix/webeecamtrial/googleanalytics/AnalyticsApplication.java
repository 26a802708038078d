/*
 * Obtains the GoogleAnalytics singleton when the process starts, then builds Tracker objects
 * lazily and caches one per TrackerId. getTracker is synchronized so concurrent callers share each
 * cached tracker, and it relies on onCreate having run, because analytics is null before then.
 */
package com.fenrenix.webeecamtrial.googleanalytics;

import android.app.Application;
import android.util.Log;

import com.fenrenix.webeecamtrial.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsApplication extends Application {;

    private GoogleAnalytics analytics;
    private final Map<TrackerId, Tracker> trackers = new HashMap<>();

    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    synchronized public Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            Tracker tracker;
            // Every id gets a tracker built from the same XML tracker configuration resource.
            tracker = analytics.newTracker(R.xml.app_tracker_free);
            trackers.put(trackerId, tracker);
        }
        return trackers.get(trackerId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("AnalyticsApplication",";;OnCreate ");
        analytics = GoogleAnalytics.getInstance(this);
    }
}
