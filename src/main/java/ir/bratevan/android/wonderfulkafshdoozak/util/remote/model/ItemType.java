package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

/**
 * Type of a consumable bought in the market.
 */
public enum ItemType {

    COIN
}
