/*
 * Immutable cartoon id and moderation state, given to the constructor and written as the
 * changeCartoonState body.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of changeCartoonState: {"cartoonId": long, "state": VerificationAction name}.
 */
public class ChangeStateRequest implements JsonRequest {
    private static final String TAG = ChangeStateRequest.class.getName();

    private final long cartoonId;
    private final VerificationAction state;

    public ChangeStateRequest(long cartoonId, VerificationAction state) {
        this.cartoonId = cartoonId;
        this.state = state;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("cartoonId", cartoonId);
            // state must not be null, because name() would throw a NullPointerException that the
            // JSONException catch does not handle. NOT_VIEWED is sent as "NOT_VIEWED".
            result.put("state", state.name());
        } catch (JSONException e) {
            Log.e(TAG, "Could not generate json from state change", e);
        }
        return result;
    }
}
