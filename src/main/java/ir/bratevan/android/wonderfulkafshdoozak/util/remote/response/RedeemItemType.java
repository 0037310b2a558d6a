package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

/**
 * Kind of a redeem-code reward.
 */
public enum RedeemItemType {

    PACK,

    COIN,

    EVENT
}
