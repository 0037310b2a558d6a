/*
 * Reads two admin counters from JSON. optLong makes a missing or non-numeric count read as 0, so
 * fromJson never fails, and the getters return 0 before it runs.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONObject;

/**
 * Admin counters of an event, from {"totalCount", "unvisitedCount"}.
 */
public class EventStatistics implements Account {

    private long totalCount;
    private long unvisitedCount;

    public void fromJson(JSONObject json) {
        totalCount = json.optLong("totalCount");
        unvisitedCount = json.optLong("unvisitedCount");
    }

    public long getTotalCount() {
        return totalCount;
    }

    public long getUnvisitedCount() {
        return unvisitedCount;
    }
}
