/*
 * Carries one email, set through setEmail, and writes it as the resetPassword body.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of resetPassword: {"email": ...}.
 */
public class PasswordResetRequest implements JsonRequest {
    private static final String TAG = PasswordResetRequest.class.getName();

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Without setEmail the email stays null and put removes the key, so the body is the
            // empty object {}.
            result.put("email", email);
        } catch (JSONException e) {
            Log.e(TAG, "Could not generate json from password reset", e);
        }
        return result;
    }
}
