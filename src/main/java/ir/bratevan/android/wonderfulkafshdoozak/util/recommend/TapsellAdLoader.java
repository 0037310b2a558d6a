/*
 * Wraps the Tapsell SDK for rewarded ads. loadAd requests an ad and reports availability to the
 * AdListener, and showAd displays an ad. The SDK's reward callback reports whether the ad
 * finished. setListener must be called before loadAd, because every result path calls the listener
 * without a null check. setListener is also what registers this object for the show-finished
 * callback.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.TapsellShowOptions;

public class TapsellAdLoader implements TapsellRewardListener {

    private static final String tag = TapsellAdLoader.class.getName();

    /**
     * A single listener receives both load and show results, and each setListener call replaces
     * it.
     */
    private AdListener listener;

    public void loadAd() {
        try {
            TapsellAdRequestOptions options = new TapsellAdRequestOptions();
            // Uses the same cache type value that AdAvailabilityChecker passes.
            options.setCacheType(2);
            // Only onAdAvailable(TapsellAd) reports an available ad. Every other result, and any thrown error,
            // reports false.
            Tapsell.requestAd(AppSession.getInstance().game, null, options, new TapsellAdRequestListener() {

                @Override
                public void onNoNetwork() {
                    listener.onAdLoaded(false);
                }

                @Override
                public void onExpiring(TapsellAd arg0) {
                    listener.onAdLoaded(false);
                }

                @Override
                public void onNoAdAvailable() {
                    listener.onAdLoaded(false);
                }

                @Override
                public void onAdAvailable(TapsellAd arg0) {
                    listener.onAdLoaded(true);
                }

                @Override
                public void onError(String message) {
                    listener.onAdLoaded(false);
                }
            });
        } catch (Throwable e) {
            // An error thrown by requestAd itself is reported as unavailable and logged.
            listener.onAdLoaded(false);
            Log.e(tag, "Exception in Connecting to TapSell " + e.getMessage(), e);
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
        // Also registers this loader, so onAdShowFinished(TapsellAd, boolean) can forward the finish result to
        // the listener.
        Tapsell.setRewardListener(this);
    }

    @Override
    public void onAdShowFinished(TapsellAd arg0, boolean arg1) {
        // arg1 is passed straight to onAdFinished as the completed flag, and arg0 is not used.
        listener.onAdFinished(arg1);
    }

    public void showAd() {
        TapsellShowOptions showOption = new TapsellShowOptions();
        showOption.setBackDisabled(true);
        TapsellAd tapsellAd = new TapsellAd();
        tapsellAd.show(AppSession.getInstance().game, showOption);
    }
}
