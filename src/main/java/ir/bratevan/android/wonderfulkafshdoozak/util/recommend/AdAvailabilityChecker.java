package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PremiumPinger;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.AppVersion;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.a_2;
import ir.tapsell.sdk.b_2;

/**
 * First checks that the server answers, then asks for an ad. connect reports the first step and
 * recommend the second.
 */
public class AdAvailabilityChecker {

    private static final String tag = AdAvailabilityChecker.class.getName();

    public void checkAd(final RecommendationCallback callback) {
        PremiumPinger pinger = new PremiumPinger();
        pinger.checkPremium(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        // Server time in epoch milliseconds from the AppVersion date. It is passed
                        // along with every outcome after a successful check.
                        final long serverTime = ((AppVersion) result.getAccount()).getServerTime().getTime();
                        try {
                            TapsellAdRequestOptions options = new TapsellAdRequestOptions();
                            options.setCacheType(2);
                            // Same request options as TapsellAdLoader.loadAd. Only a(TapsellAd)
                            // yields recommend true.
                            a_2.a(AppSession.getInstance().game, null, options, new b_2() {


                                @Override
                                public void b() {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }

                                @Override
                                public void b(TapsellAd arg0) {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }

                                @Override
                                public void a() {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }

                                @Override
                                public void a(TapsellAd arg0) {
                                    callback.onRecommendationResult(true, true, serverTime);
                                }

                                @Override
                                public void a(String message) {
                                    callback.onRecommendationResult(true, false, serverTime);
                                }
                            });
                        } catch (Throwable e) {
                            callback.onRecommendationResult(true, false, serverTime);
                            Log.e(tag, "Exception in Connecting to TapSell " + e.getMessage(), e);
                        }

                        break;
                    // Any other status reports no connection, no ad and time 0.
                    default:
                        callback.onRecommendationResult(false, false, 0);
                }
            }
        });
    }
}
