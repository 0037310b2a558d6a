/*
 * Application subclass that hands out Google Analytics trackers, building each TrackerType's
 * tracker on first request and caching it in a map so later calls for that type return the same
 * instance.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.analytic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ir.bratevan.android.wonderfulkafshdoozak.R;

import java.util.HashMap;

public class AnalyticHelper extends Application {
    HashMap<TrackerType, Tracker> trackers;

    public AnalyticHelper() {
        trackers = new HashMap<>();
    }

    public enum TrackerType {APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}

    /**
     * Synchronized so two threads asking for the same type at once cannot both build a tracker or
     * write to the HashMap concurrently.
     */
    public synchronized Tracker getTracker(TrackerType trackerType) {
        if (!this.trackers.containsKey(trackerType)) {
            Tracker t;
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Dry run is off, so hits from these trackers are sent rather than discarded.
            analytics.setDryRun(false);
            analytics.newTracker("UA-00000000-1");
            if (trackerType == TrackerType.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerType == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker("UA-00000000-1");
            } else {
                // Any type other than APP_TRACKER and GLOBAL_TRACKER, which here is
                // ECOMMERCE_TRACKER, gets a tracker built from the global_tracker XML resource.
                t = analytics.newTracker(R.xml.global_tracker);
            }
            // Every newly built tracker reports uncaught exceptions and tracks activities
            // automatically, whatever its type.
            t.enableExceptionReporting(true);
            t.enableAutoActivityTracking(true);
            this.trackers.put(trackerType, t);
        }
        return this.trackers.get(trackerType);
    }
}
