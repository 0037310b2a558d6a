/*
 * Immutable pair of a cartoon id and a target event id, fixed in the constructor and written as
 * the changeCartoonEvent body.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of changeCartoonEvent: {"cartoonId": long, "eventId": long}.
 */
public class ChangeEventRequest implements JsonRequest {
    private static final String TAG = ChangeEventRequest.class.getName();

    private final long cartoonId;
    private final long eventId;

    public ChangeEventRequest(long cartoonId, long eventId) {
        this.cartoonId = cartoonId;
        this.eventId = eventId;
    }

    @Override
    public JSONObject toJson() {
        // Both values are primitives, so both keys are always present: ChangeEventRequest(7, 3)
        // yields {"cartoonId":7,"eventId":3}.
        JSONObject result = new JSONObject();
        try {
            result.put("cartoonId", cartoonId);
            result.put("eventId", eventId);
        } catch (JSONException e) {
            // Logged; the object is returned anyway.
            Log.e(TAG, "Could not generate json from event change", e);
        }
        return result;
    }
}
