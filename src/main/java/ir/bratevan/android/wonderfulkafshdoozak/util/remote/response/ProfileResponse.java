/*
 * The static fromJson builds a fresh profile from one JSON object. Fields the server may leave
 * empty come back from their getters as null, which is why gender and coins use boxed types.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import java.util.Date;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile from getUserInfo:
 * {"email", "name", "birthday", "gender": MALE|FEMALE, "verified", "active",
 * "coinCount": encoded coins, "lastDailyReward": epoch ms or null when never claimed}.
 */
public class ProfileResponse implements Account {

    private String email;
    private String name;
    private String birthday;
    private Boolean male;
    private boolean verified;
    private boolean active;
    private Long coins;
    private Date lastDailyReward;

    public static ProfileResponse fromJson(JSONObject json) throws JSONException {
        ProfileResponse profile = new ProfileResponse();
        // email is required: getString throws JSONException when it is absent, so no profile is
        // returned.
        profile.email = json.getString("email");
        profile.name = json.isNull("name") ? null : json.optString("name");
        profile.birthday = json.isNull("birthday") ? null : json.optString("birthday");
        // Three states: null when gender is null or absent, true for MALE in any letter case,
        // false for every other string.
        profile.male = json.isNull("gender") ? null : "MALE".equalsIgnoreCase(json.optString("gender"));
        profile.verified = json.optBoolean("verified");
        profile.active = json.optBoolean("active");
        // isNull also holds for a missing key, so a null coins means no value at all, as distinct
        // from a balance of 0.
        profile.coins = json.isNull("coinCount") ? null : json.optLong("coinCount");
        profile.lastDailyReward = json.isNull("lastDailyReward") ? null : new Date(json.optLong("lastDailyReward"));
        return profile;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public Boolean isMale() {
        return male;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isActive() {
        return active;
    }

    public Long getCoins() {
        return coins;
    }

    public Date getLastDailyReward() {
        return lastDailyReward;
    }
}
