/*
 * Receives whether the server was reachable, whether an ad can be recommended, and the server
 * time.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

public interface RecommendationCallback {
    void onRecommendationResult(boolean connect, boolean recommend, long serverTime);
}
