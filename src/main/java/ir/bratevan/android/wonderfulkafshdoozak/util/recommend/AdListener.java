/*
 * Callbacks for the result of an ad load and for whether a shown ad was completed.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

public interface AdListener {

    void onAdLoaded(boolean available);

    void onAdFinished(boolean completed);
}
