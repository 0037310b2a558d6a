/*
 * Holds premiumAuth credentials fixed at construction and writes them out in toJson; the
 * two-argument constructor passes a null previousEmail.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of premiumAuth: {"email", "password", "previousEmail"}; previousEmail is left out when null.
 */
public class AuthRequest implements JsonRequest {
    private static final String TAG = AuthRequest.class.getName();

    private final String email;
    private final String password;
    private final String previousEmail;

    public AuthRequest(String email, String password) {
        this(email, password, null);
    }

    public AuthRequest(String email, String password, String previousEmail) {
        this.email = email;
        this.password = password;
        this.previousEmail = previousEmail;
    }

    @Override
    public JSONObject toJson() {
        // A new object is built on each call, so the same request can be sent again. A null email
        // or password is dropped the same way as previousEmail.
        JSONObject result = new JSONObject();
        try {
            result.put("email", email);
            result.put("password", password);
            result.put("previousEmail", previousEmail);
        } catch (JSONException e) {
            // On a JSONException the error is logged and the partly filled object is still
            // returned.
            Log.e(TAG, "Could not generate json from login", e);
        }
        return result;
    }
}
