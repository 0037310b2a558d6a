/*
 * Builds a paged cartoon-list body whose filter is either an event id or an email, set through one
 * of two overloads; the last overload called wins.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of getEventCartoons / getUserCartoons: {"filter": eventId or user email, "offset", "limit"}.
 */
public class CartoonListRequest implements JsonRequest {
    private static final String TAG = CartoonListRequest.class.getName();

    /**
     * Holds a boxed Long or a String. It stays null when no setFilter ran, and the "filter" key is
     * then omitted.
     */
    private Object filter;
    private long offset;
    private long limit;

    public void setFilter(long eventId) {
        this.filter = eventId;
    }

    public void setFilter(String email) {
        this.filter = email;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("filter", filter);
            // offset and limit are primitives and always sent, as 0 when never set.
            result.put("offset", offset);
            result.put("limit", limit);
        } catch (JSONException e) {
            Log.e(TAG, "Could not generate json from cartoon list request", e);
        }
        return result;
    }
}
