/*
 * A pack-purchase reply: fromJson fills all three fields from one JSON object, and the getters
 * return them as read.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONObject;

/**
 * Result of a pack purchase, from
 * {"balance": encoded coin balance, "notEnoughCoin": bool, "owned": bool}.
 */
public class PackResponse implements Account {

    private long balance;
    private boolean notEnoughCoin;
    private boolean owned;

    /**
     * Absent keys leave balance 0 and both flags false, the same as an explicit zero or false from
     * the server.
     */
    public void fromJson(JSONObject json) {
        balance = json.optLong("balance");
        notEnoughCoin = json.optBoolean("notEnoughCoin");
        owned = json.optBoolean("owned");
    }

    public long getBalance() {
        return balance;
    }

    public boolean isNotEnoughCoin() {
        return notEnoughCoin;
    }

    public boolean isOwned() {
        return owned;
    }
}
