/*
 * Snapshots a User's email, name, birthday and gender in the constructor, takes optional passwords
 * through setters, and writes all of them in toJson.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of premiumEdit (profile edit):
 * {"email", "name", "birthday", "gender": MALE|FEMALE, "oldPassword", "newPassword"};
 * the passwords are left out when not set.
 */
public class SignupRequest implements JsonRequest {
    private static final String TAG = SignupRequest.class.getName();

    private final String email;
    private final String name;
    private final String birthday;
    private final boolean male;
    private String oldPassword;
    private String newPassword;

    /**
     * user must not be null. Its values are read once here, so later changes to the User do not
     * reach the request.
     */
    public SignupRequest(User user) {
        this.email = user.getEmail();
        this.name = user.getName();
        this.birthday = user.getBirthday();
        this.male = user.isMale();
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("email", email);
            result.put("name", name);
            // birthday is sent as the string the User returns, without reformatting. A null email,
            // name or birthday drops that key.
            result.put("birthday", birthday);
            // The boolean maps to a fixed string: isMale() true sends "MALE" and false sends
            // "FEMALE".
            result.put("gender", male ? "MALE" : "FEMALE");
            result.put("oldPassword", oldPassword);
            result.put("newPassword", newPassword);
        } catch (JSONException e) {
            Log.e(TAG, "Could not generate json from user", e);
        }
        return result;
    }
}
