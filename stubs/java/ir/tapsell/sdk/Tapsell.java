package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Tapsell ads SDK entry point (initialize, requestAd and
 * setRewardListener). It reaches no ad server: every request has an ad ready, reported on the
 * main thread, and the one reward listener set last gets the show results.
 */
public class Tapsell {
    private static final String TAG = "Tapsell";
    static TapsellRewardListener rewardListener;

    public static void initialize(Context context, String appKey) {
        Log.i(TAG, "initialized with app key " + appKey);
    }

    public static void requestAd(Context context, String zoneId, TapsellAdRequestOptions options, final TapsellAdRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdAvailable(new TapsellAd());
            }
        });
    }

    public static void setRewardListener(TapsellRewardListener listener) {
        rewardListener = listener;
    }
}
