/*
 * Holds one player account, converts it to and from JSON, and keeps some of its state in the
 * session settings instead of in fields. The registered and basic-registered flags are written to
 * settings by their setters and read back from settings by their getters. The coin count lives
 * only in settings, stored as a multiple of a fixed factor. Because of this, creating or parsing a
 * User with coins overwrites the shared stored coin value, and every User instance reads the same
 * coins and registration flags.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.account;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.frameroid.util.coin.CoinConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Account {

    private static final String TAG = User.class.getName();
    private String serverKey = "";
    private String birthday = "";
    private boolean male = true;
    private String email = "";
    private String name = "";
    private String password = "";
    private int level = 0;
    private boolean verified = false;
    private boolean active;
    private boolean registered;
    private boolean basicRegistered;
    private int rank;

    /**
     * Fields are set in order, and a missing key stops parsing at that key; fields set before the
     * failure keep their parsed values and later ones keep their defaults, and the partly filled
     * user is still returned. Parsing a user also writes its coins into shared settings, and
     * "coinCount" falls back to 0 through optLong when absent.
     */
    public static User fromJson(JSONObject json) {
        User user = new User();
        try {
            user.setServerKey(json.getString("serverKey"));
            user.setBirthday(json.getString("birthday"));
            // Case is ignored here, so the "MALE" written by toJson reads back as male, and any
            // other value, such as "FEMALE", gives female.
            user.setMale(json.getString("gender").equalsIgnoreCase("male"));
            user.setName(json.getString("name"));
            user.setEmail(json.getString("email"));
            user.setVerified(Boolean.valueOf(json.getString("verified")));
            user.setCoins(CoinConverter.decode(json.optLong("coinCount")));
        } catch (JSONException e) {
            Log.e(TAG, "Could not initialize user from json", e);
        }

        return user;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    // coins are stored as a multiple of a fixed factor so that tampered values can be detected
    public void setCoins(long coins) {
        // Example: 3 coins are saved as 3 times the factor, and getCoins divides that back to 3.
        AppSession.getInstance().getSettings().putLong(PrefKey.COIN, (600851475149L * coins));
    }

    public void setServerKey(String serverKey) {
        this.serverKey = serverKey;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public String getServerKey() {

        return serverKey;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
        AppSession.getInstance().getSettings().putBoolean(PrefKey.IS_REGISTERED, this.registered);
    }

    public String getBirthday() {

        return birthday;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMale() {
        return male;
    }

    public void setBasicRegistered(boolean basicRegistered) {
        this.basicRegistered = basicRegistered;
        AppSession.getInstance().getSettings().putBoolean(PrefKey.IS_BASIC_REGISTERED, this.basicRegistered);
    }

    public String getEmail() {

        return email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRegistered() {
        // The stored setting wins over the field, and the field is used only when nothing has been
        // saved yet.
        return AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_REGISTERED, registered);
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getLevel() {
        return level;
    }

    public boolean isVerified() {
        return verified;
    }

    /**
     * The account's active (premium) state, as the server's profile reports it.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isBasicRegistered() {
        // When nothing has been stored, a user counts as basic-registered if its name is 1 to 39
        // characters long, so an empty name gives false.
        return AppSession.getInstance().getSettings().getBoolean(PrefKey.IS_BASIC_REGISTERED, (getName().length() < 40 && getName().length() > 0));
    }

    public long getCoins() {
        // The default of 1 is not a multiple of the factor, so a device with no stored value reads
        // 0 coins.
        long coin = AppSession.getInstance().getSettings().getLong(PrefKey.COIN, 1L);
        // Any stored value that is not an exact multiple of the factor reads as 0 coins rather
        // than as a partial amount.
        return coin % 600851475149L == 0L ? coin / 600851475149L : 0L;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("serverKey", serverKey);
            json.put("birthday", birthday);
            json.put("gender", isMale() ? "MALE" : "FEMALE");
            json.put("name", name);
            json.put("email", email);
            json.put("password", password);
            // Coins come from settings through getCoins and not from this object, so the output
            // reflects whatever was stored last by any User.
            json.put("coinCount", CoinConverter.encode(getCoins()));
        } catch (Exception e) {
            Log.e(TAG, "Could not generate json from user", e);
        }
        return json;
    }
}
