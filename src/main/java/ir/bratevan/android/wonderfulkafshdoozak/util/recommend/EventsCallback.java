/*
 * Receives the outcome of an event sync: whether events loaded, the ad flag, a time value, and the
 * events list, which is null on failure.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;

import java.util.List;

public interface EventsCallback {
    void onEventsLoaded(boolean available, boolean ad, long version, List<Event> events);
}
