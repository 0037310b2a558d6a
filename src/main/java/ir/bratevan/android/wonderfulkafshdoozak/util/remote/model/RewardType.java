package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

/**
 * Type of an inbox message content.
 */
public enum RewardType {

    PRIZE
}
