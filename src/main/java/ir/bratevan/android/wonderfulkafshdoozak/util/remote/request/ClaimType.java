package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

/**
 * Reason of a coin claim, sent by name as the "reason" of addCoin.
 */
public enum ClaimType {

    DAILY_REWARD
}
