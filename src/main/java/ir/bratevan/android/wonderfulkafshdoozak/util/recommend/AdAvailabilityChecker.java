/*
 * Decides whether a recommendation can be offered by chaining two asynchronous checks. First a
 * server ping runs through PremiumPinger, then an ad request goes to the Tapsell SDK. connect is
 * true only when the ping returned SUCCESS, and recommend is true only when onAdAvailable fires.
 * serverTime is the server time in milliseconds from the ping, or 0 when the ping failed.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PremiumPinger;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.AppVersion;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.tapsell.sdk.Tapsell;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdRequestOptions;

public class AdAvailabilityChecker {

    private static final String tag = AdAvailabilityChecker.class.getName();

    public void checkAd(final RecommendationCallback callback) {
        PremiumPinger pinger = new PremiumPinger();
        pinger.checkPremium(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        // The ping result's account is cast to AppVersion. Its time is read once,
                        // before the ad request, so every listener branch passes the same value.
                        final long serverTime = ((AppVersion) result.getAccount()).getServerTime().getTime();
                        try {
                            TapsellAdRequestOptions options = new TapsellAdRequestOptions();
                            options.setCacheType(2);
                            // Same request options as TapsellAdLoader.loadAd. Only onAdAvailable(TapsellAd)
                            // yields recommend true.
                            Tapsell.requestAd(AppSession.getInstance().game, null, options, new TapsellAdRequestListener() {


                                @Override
                                public void onNoNetwork() {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }

                                @Override
                                public void onExpiring(TapsellAd arg0) {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }

                                @Override
                                public void onNoAdAvailable() {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }

                                @Override
                                public void onAdAvailable(TapsellAd arg0) {
                                    callback.onRecommendationResult(true, true, serverTime);
                                }

                                @Override
                                public void onError(String message) {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }
                            });
                        } catch (Throwable e) {
                            // An error thrown while requesting is treated like any other no-ad
                            // outcome: connected, no recommendation. It is also logged.
                            callback.onRecommendationResult(true, false, serverTime);
                            Log.e(tag, "Exception in Connecting to TapSell " + e.getMessage(), e);
                        }

                        break;
                    // Any status other than SUCCESS reports no connection, no recommendation and
                    // time 0, and no ad is requested.
                    default:
                        callback.onRecommendationResult(false, false, 0);
                }
            }
        });
    }
}
