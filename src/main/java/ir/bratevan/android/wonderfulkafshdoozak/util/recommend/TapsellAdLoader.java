package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestOptions;
import ir.tapsell.sdk.a_2;
import ir.tapsell.sdk.b_2;
import ir.tapsell.sdk.e_2;
import ir.tapsell.sdk.f_2;

/**
 * setListener must be called before loadAd, because every outcome is reported through the
 * listener.
 */
public class TapsellAdLoader implements e_2 {

    private static final String tag = TapsellAdLoader.class.getName();

    private AdListener listener;

    public void loadAd() {
        try {
            TapsellAdRequestOptions options = new TapsellAdRequestOptions();
            options.setCacheType(2);
            // Only a(TapsellAd) reports an available ad. Every other result, and any thrown error,
            // reports false.
            a_2.a(AppSession.getInstance().game, null, options, new b_2() {

                @Override
                public void b() {
                    listener.onAdLoaded(false);
                }

                @Override
                public void b(TapsellAd arg0) {
                    listener.onAdLoaded(false);
                }

                @Override
                public void a() {
                    listener.onAdLoaded(false);
                }

                @Override
                public void a(TapsellAd arg0) {
                    listener.onAdLoaded(true);
                }

                @Override
                public void a(String message) {
                    listener.onAdLoaded(false);
                }
            });
        } catch (Throwable e) {
            listener.onAdLoaded(false);
            Log.e(tag, "Exception in Connecting to TapSell " + e.getMessage(), e);
        }
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
        // Also registers this loader, so a(TapsellAd, boolean) can forward the finish result to
        // the listener.
        a_2.a(this);
    }

    @Override
    public void a(TapsellAd arg0, boolean arg1) {
        listener.onAdFinished(arg1);
    }

    public void showAd() {
        f_2 showOption = new f_2();
        showOption.a(true);
        TapsellAd tapsellAd = new TapsellAd();
        tapsellAd.show(AppSession.getInstance().game, showOption);
    }
}
