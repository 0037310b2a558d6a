package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's ad request listener: onAdAvailable(TapsellAd) reports an available ad;
 * onNoAdAvailable() and onNoNetwork() no ad or no network, onExpiring(TapsellAd) an expiring ad,
 * onError(String) an error.
 */
public interface TapsellAdRequestListener {
    void onNoAdAvailable();

    void onNoNetwork();

    void onAdAvailable(TapsellAd ad);

    void onExpiring(TapsellAd ad);

    void onError(String message);
}
