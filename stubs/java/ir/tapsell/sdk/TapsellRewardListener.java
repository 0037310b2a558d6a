package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's reward listener: told when an ad show finishes,
 * and whether it was watched to the end.
 */
public interface TapsellRewardListener {
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
