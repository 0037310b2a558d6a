package ir.tapsell.sdk;

/**
 * Stand-in for Tapsell's ad request options; the stand-in caches nothing, so the cache type
 * changes nothing.
 */
public class TapsellAdRequestOptions {
    private int cacheType;

    public void setCacheType(int cacheType) {
        this.cacheType = cacheType;
    }
}
