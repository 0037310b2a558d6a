/*
 * Collects search criteria through setters and writes the find body in toJson. getQuery,
 * getUserName and getLimit return what the caller set.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of find: {"query" (cartoon name), "userName", "userId", "userEmail", "offset", "limit"};
 * unset text fields are left out.
 */
public class CartoonSearch implements JsonRequest {
    private static final String TAG = CartoonSearch.class.getName();

    private String query;
    private String userName;
    private String userId;
    private String userEmail;
    /**
     * Primitives, so offset and limit are always sent, as 0 when never set.
     */
    private int offset;
    private int limit;

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Each null text field is dropped by org.json put, so a search that sets only the
            // query sends just query, offset and limit.
            result.put("query", query);
            result.put("userName", userName);
            result.put("userId", userId);
            result.put("userEmail", userEmail);
            result.put("offset", offset);
            result.put("limit", limit);
        } catch (JSONException e) {
            // Logged only; the object is returned with the keys put before the failure.
            Log.e(TAG, "Could not generate json from search", e);
        }
        return result;
    }
}
