package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONObject;

/**
 * Result of consuming a redeem code, from {"coins": encoded new balance}.
 */
public class ConsumeResult implements Account {

    private long coins;

    public void fromJson(JSONObject json) {
        coins = json.optLong("coins");
    }

    public long getCoins() {
        return coins;
    }
}
