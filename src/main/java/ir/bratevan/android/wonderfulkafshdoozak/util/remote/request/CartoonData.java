/*
 * Holds the cartoon details for addCartoon, filled through setters and written out in toJson.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "cartoonInfo" part of addCartoon:
 * {"eventId": long, "name", "description", "tag", "duration": seconds}.
 */
public class CartoonData implements JsonRequest {
    private static final String TAG = CartoonData.class.getName();

    /**
     * A primitive long, so an event id that was never set is sent as 0 rather than left out.
     */
    private long eventId;
    private String name;
    private String description;
    private String tag;
    /**
     * Also always sent, as 0 if setDuration was not called.
     */
    private long duration;

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("eventId", eventId);
            // A null name, description or tag removes its key, since org.json put drops a key
            // given null.
            result.put("name", name);
            result.put("description", description);
            result.put("tag", tag);
            result.put("duration", duration);
        } catch (JSONException e) {
            // Logged only; the partly filled object is returned.
            Log.e(TAG, "Could not generate json from cartoon", e);
        }
        return result;
    }
}
