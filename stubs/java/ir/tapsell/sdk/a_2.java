package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Tapsell ads SDK entry point (obfuscated name a_2: initialize, requestAd and
 * setRewardListener). It reaches no ad server: every request has an ad ready, reported on the
 * main thread, and the one reward listener set last gets the show results.
 */
public class a_2 {
    private static final String TAG = "Tapsell";
    static e_2 rewardListener;

    public static void a(Context context, String appKey) {
        Log.i(TAG, "initialized with app key " + appKey);
    }

    public static void a(Context context, String zoneId, TapsellAdRequestOptions options, final b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(new TapsellAd());
            }
        });
    }

    public static void a(e_2 listener) {
        rewardListener = listener;
    }
}
