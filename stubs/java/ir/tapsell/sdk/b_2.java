package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's ad request listener (obfuscated name b_2): a(TapsellAd) reports an
 * available ad; a() and b() no ad or no network, b(TapsellAd) an expiring ad, a(String) an error.
 */
public interface b_2 {
    void a();

    void b();

    void a(TapsellAd ad);

    void b(TapsellAd ad);

    void a(String message);
}
