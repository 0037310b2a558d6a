package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

/**
 * The user's new coin balance, as the server sends it (encoded).
 */
public class CoinResponse implements Account {

    private long coins;

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }
}
