/*
 * A purchase reply that fromJson fills in place; the getters return its values as read.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONObject;

/**
 * Result of buyConsumableItem, from {"coin": encoded new balance, "alreadyRegistered": bool}.
 */
public class ConsumableResponse implements Account {

    private long coin;
    private boolean alreadyRegistered;

    /**
     * Overwrites both fields; a missing key yields coin 0 and alreadyRegistered false.
     */
    public void fromJson(JSONObject json) {
        coin = json.optLong("coin");
        alreadyRegistered = json.optBoolean("alreadyRegistered");
    }

    public long getCoin() {
        return coin;
    }

    public boolean isAlreadyRegistered() {
        return alreadyRegistered;
    }
}
