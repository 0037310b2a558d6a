package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's reward listener (obfuscated name e_2): told when an ad show finishes,
 * and whether it was watched to the end.
 */
public interface e_2 {
    void a(TapsellAd ad, boolean completed);
}
