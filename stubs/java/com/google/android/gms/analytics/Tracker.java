package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker: send() writes the hit, with the tracker id and the
 * current screen name, to android.util.Log.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean exceptionReporting) {
        this.exceptionReporting = exceptionReporting;
    }

    public void enableAutoActivityTracking(boolean autoActivityTracking) {
        this.autoActivityTracking = autoActivityTracking;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(GoogleAnalytics.TAG, "hit " + trackingId + " screen=" + screenName + " " + hit);
    }
}
