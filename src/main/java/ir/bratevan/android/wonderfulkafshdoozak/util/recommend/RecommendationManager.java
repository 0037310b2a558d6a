/*
 * Runs a share-to-earn flow. share opens a text share and notes when it started. A later call to
 * giveRecommendationGift grants a free pack through PackBuyer if enough time has passed. On
 * success the pack is marked purchased in the session cache and the screen runs executeRequest.
 * KAFSHDOOZAK_RECOMMENDATION is then stored as true, and isRecommended reads it back. The shared
 * and shareStartTime fields link the two calls, so both must be made on the same instance.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.BuyPackRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PackBuyer;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.frameroid.common.callback.Callback;

import java.util.Date;
import java.util.UUID;

public class RecommendationManager {

    private static final String tag = RecommendationManager.class.getName();
    /**
     * Set by share and cleared by the first giveRecommendationGift call after it, whatever that
     * call's outcome. Each share therefore allows one gift attempt.
     */
    private boolean shared;
    /**
     * Wall-clock milliseconds of the last share, compared against the current time in
     * giveRecommendationGift.
     */
    private long shareStartTime;


    public void share() {
        shared = true;
        shareStartTime = System.currentTimeMillis();

        // The texts come from the game's string resources, and the share description gets a fixed
        // link appended on a new line.
        String recommendationShareSubject = AppSession.getInstance().game.getString(R.string.recommendation_share_subject);
        String recommendationShareDesc = AppSession.getInstance().game.getString(R.string.recommendation_share_desc);
        String recommendationChooserMessage = AppSession.getInstance().game.getString(R.string.recommendation_chooser_message);
        ShareHelper.shareText(recommendationShareSubject, recommendationShareDesc+"\nhttp://link.example/share", recommendationChooserMessage);
    }

    // The gift is only granted when more than 10 seconds passed since sharing
    public void giveRecommendationGift(final ProgressIndicator progressIndicator, final AbstractScreen screen, final Callback<TaskResult> callback, final Callback<TaskResult> successCallback, final Callback<TaskResult> failureCallback) {
        // Without a preceding share the call does nothing: no error and no callback.
        if (shared) {
            shared = false;
            // For example, a call 12000 ms after share passes. A call at 9000 ms, or at exactly
            // 10000 ms, shows the share-time error, logs it and invokes no callback.
            if ((System.currentTimeMillis() - shareStartTime) > 10000) {
                // Each listed failure status hides the indicator itself. On success it is hidden
                // only in the second callback given to executeRequest.
                progressIndicator.show();
                final BuyPackRequest request = new BuyPackRequest();

                // The gift is a fixed pack id marked as unpaid, and the user id is the account
                // email.
                request.setPackId("special_effects");
                request.setUserId(AppSession.getInstance().getUser().getEmail());
                // requestId and nonce are fresh random UUIDs on each call, and the token is copied
                // from the request's transaction id.
                request.setRequestId(UUID.randomUUID().toString());
                request.setToken(request.getTransactionId());
                request.setDate(new Date());
                request.setPaid(false);
                request.setNonce(UUID.randomUUID().toString());
                PackBuyer buyer = new PackBuyer();
                buyer.buyPack(AppSession.getInstance().getUser(), request,
                        new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult result) {
                                switch (result.getStatus()) {
                                    case SUCCESS:
                                        // The pack is looked up by the same id in the session
                                        // cache, so the local copy records the purchase.
                                        Pack buyedPack = AppSession.getInstance().dataCache.findGroup(request.getPackId());
                                        buyedPack.setPurchased(true);
                                        buyedPack.setPurchased(true);
                                        // callback runs before executeRequest is started and
                                        // before the recommendation flag is stored.
                                        callback.onResult(result);

                                        // executeRequest gets true and two callbacks. The first
                                        // forwards to successCallback. The second forwards to
                                        // failureCallback and hides the indicator. Both callbacks
                                        // skip a null target.
                                        screen.executeRequest(true, new Callback<TaskResult>() {
                                            @Override
                                            public void onResult(TaskResult result) {
                                                if (successCallback != null) {
                                                    successCallback.onResult(result);
                                                }
                                            }
                                        }, new Callback<TaskResult>() {
                                            @Override
                                            public void onResult(TaskResult result) {
                                                if (failureCallback != null) {
                                                    failureCallback.onResult(result);
                                                }
                                                progressIndicator.hide();
                                            }
                                        });
                                        Log.i(tag, "recommendation gift was recorded in user account successfully");
                                        // Written unconditionally in this branch, whichever of
                                        // executeRequest's callbacks later runs.
                                        AppSession.getInstance().getSettings().putBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, true);
                                        break;
                                    // Each failure status hides the indicator, shows an error
                                    // message with a duration value of 1000 and passes the result
                                    // to callback. The recommendation flag is not stored.
                                    case NOT_FOUND:
                                        progressIndicator.hide();
                                        screen.showNotifyError(AppSession.getInstance().game.getApplicationContext().getString(R.string.error_purchase), 1000l);
                                        callback.onResult(result);
                                        break;
                                    case NETWORK_ERROR:
                                        progressIndicator.hide();
                                        screen.showNotifyError(AppSession.getInstance().game.getApplicationContext().getString(R.string.error_server), 1000l);
                                        callback.onResult(result);
                                        break;
                                    case ERROR:
                                        progressIndicator.hide();
                                        screen.showNotifyError(AppSession.getInstance().game.getApplicationContext().getString(R.string.error_server), 1000l);
                                        callback.onResult(result);
                                        break;
                                    // An expired login also resets the session user, after
                                    // callback has run.
                                    case UNAUTHORIZED:
                                        progressIndicator.hide();
                                        screen.showNotifyError(AppSession.getInstance().game.getApplicationContext().getString(R.string.login_expired), 1000l);
                                        callback.onResult(result);
                                        AppSession.getInstance().resetUser();
                                        break;
                                }
                            }
                        });
            } else {
                screen.showNotifyError(AppSession.getInstance().game.getApplicationContext().getString(R.string.recommendation_share_time), 1000l);
                Log.e(tag, "not enough time to share");
            }
        }
    }

    /**
     * Reads the stored flag, which is false if it was never written.
     */
    public boolean isRecommended() {
        return AppSession.getInstance().getSettings().getBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, false);


    }


}
