package ir.tapsell.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Tapsell ad: show() displays nothing and reports the ad as watched to the end to
 * the reward listener, on the main thread.
 */
public class TapsellAd {
    public void show(Context context, TapsellShowOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Tapsell.rewardListener != null) {
                    Tapsell.rewardListener.onAdShowFinished(TapsellAd.this, true);
                }
            }
        });
    }
}
