/*
 * Builds the getSelectedCartoons body from setters and can describe itself through toString;
 * getLimit returns the limit the caller set.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of getSelectedCartoons: {"category": CategoryType name, "selectionId", "offset", "limit"};
 * category and selectionId are left out when not set.
 */
public class SelectedCartoonsRequest implements JsonRequest {
    private static final String TAG = SelectedCartoonsRequest.class.getName();

    private CategoryType category;
    private Long selectionId;
    /**
     * Boxed, so offset and limit, like category and selectionId, are dropped from the body while
     * null instead of being sent as 0.
     */
    private Long offset;
    private Long limit;

    public void setCategory(CategoryType category) {
        this.category = category;
    }

    public void setSelectionId(Long selectionId) {
        this.selectionId = selectionId;
    }

    public void setOffset(Long offset) {
        this.offset = offset;
    }

    public void setLimit(Long limit) {
        this.limit = limit;
    }

    public Long getLimit() {
        return limit;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // The category goes out by enum name, so POPULAR_WEEK is sent as "POPULAR_WEEK".
            result.put("category", category == null ? null : category.name());
            result.put("selectionId", selectionId);
            result.put("offset", offset);
            result.put("limit", limit);
        } catch (JSONException e) {
            Log.e(TAG, "Could not generate json from selected cartoons request", e);
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, nulls included, unlike toJson, which leaves null ones out.
        return "SelectedCartoonsRequest{category=" + category + ", selectionId=" + selectionId
                + ", offset=" + offset + ", limit=" + limit + "}";
    }
}
