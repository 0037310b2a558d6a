/*
 * Wraps a list of event ids into the getEventsInfo body. The list is held as set, not copied, and
 * is read only when toJson runs.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of getEventsInfo: {"eventIds": [long]}.
 */
public class EventsRequest implements JsonRequest {
    private static final String TAG = EventsRequest.class.getName();

    private List<Long> eventIds;

    public void setEventIds(List<Long> eventIds) {
        this.eventIds = eventIds;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            // A null list still yields "eventIds": [], so the key is always present; ids 4 and 9
            // give [4,9] in list order.
            if (eventIds != null) {
                for (Long id : eventIds) {
                    ids.put(id);
                }
            }
            result.put("eventIds", ids);
        } catch (JSONException e) {
            Log.e(TAG, "Could not generate json from event ids", e);
        }
        return result;
    }
}
