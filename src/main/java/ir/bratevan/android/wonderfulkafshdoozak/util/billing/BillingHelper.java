/*
 * Wraps a bound store service so that one activity can check billing support, buy, consume and
 * list owned products, turning each store answer into an ErrorInfo. startSetup binds the service
 * and has to run first, because the purchase, consume and query calls all go through the service
 * it sets, and dispose clears it again. A purchase goes through launchPurchaseFlow, which stores
 * the request code and listener and then posts the store's returned intent into
 * handleActivityResult, the same method an activity can feed its own results to. Inventory queries
 * fill a fresh Inventory from owned purchases and, if asked, SKU details, all on the calling
 * thread, and only the listener call is posted.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback.PurchaseException;
import ir.cafebazaar.pardakht.InAppBillingService;

import org.json.JSONException;

import java.util.List;

/**
 * In-app billing through the Bazaar store for one activity. Every listener is called on the main
 * thread and always gets an ErrorInfo, never null. Purchases whose store signature does not match
 * the app's public key are refused.
 */
public class BillingHelper {
    private static final String TAG = BillingHelper.class.getName();

    // BillingHelper's own response codes; the store's codes are 0 and above.
    private static final int RESPONSE_BAD_RESPONSE = -1002;
    private static final int RESPONSE_VERIFICATION_FAILED = -1003;
    private static final int RESPONSE_USER_CANCELLED = -1005;
    private static final int RESPONSE_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int RESPONSE_MISSING_DETAILS = -1007;

    private final Activity activity;
    private final String signatureBase64;
    /**
     * Bound to the main looper at construction, so listeners run there even when a call comes from
     * another thread, and they always run after the calling method has returned.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLog = false;
    /**
     * null before startSetup and after dispose, which is when launchPurchaseFlow throws.
     */
    private InAppBillingService service;
    /**
     * The request code and listener of the single purchase waiting for its result; a new
     * successful launch replaces both.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Activity activity, String base64PublicKey) {
        this.activity = activity;
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the service and asks at once whether billing is supported; a nonzero store code
     * becomes the result's code.
     */
    public void startSetup(final SetupFinishedListener listener) {
        service = InAppBillingService.bind(activity);
        int response = service.isBillingSupported(activity.getPackageName());
        logDebug("Billing support response: " + response);
        final ErrorInfo result = response == 0
                ? new ErrorInfo(0, "Setup successful.")
                : new ErrorInfo(response, "Error checking for billing support.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Throws PurchaseException before setup or after dispose(). A purchase the store refuses is
     * reported to the listener with the store's code and a null Purchase.
     */
    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   final PurchaseFinishedListener listener, String payload) {
        if (service == null) {
            throw new PurchaseException("Billing is not set up");
        }
        // The payload goes with the buy request; Inventory.applyPayload later filters owned
        // purchases by the developerPayload field of their JSON.
        Bundle answer = service.getBuyIntent(act.getPackageName(), sku, payload);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != 0) {
            Log.e(TAG, "Unable to buy item " + sku + ", response " + response);
            final ErrorInfo result = new ErrorInfo(response, "Unable to buy item " + sku);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseFinished(result, null);
                }
            });
            // Returns before the request code and listener are stored, so a flow still pending
            // from an earlier launch keeps waiting.
            return;
        }
        // Stored before the post so that handleActivityResult, run later on the main thread,
        // recognises this request code.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The store answers at once with the result its purchase screen returns, which arrives
        // like an activity result for this request code.
        final Intent storeResult = answer.getParcelable(InAppBillingService.BUY_INTENT);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Always passes RESULT_OK, so the outcome rests on the intent's own response code;
                // a null intent is reported as a bad response.
                handleActivityResult(requestCode, Activity.RESULT_OK, storeResult);
            }
        });
    }

    /**
     * Returns false when no purchase flow with this request code is waiting for its result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: with a flow pending for code 10, a result for code 11 returns false and leaves
        // the flow waiting; a second result for code 10 also returns false, because the first
        // cleared the listener.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each pending purchase is reported once, even if the
        // listener starts a new purchase.
        purchaseListener = null;
        if (data == null) {
            listener.onPurchaseFinished(new ErrorInfo(RESPONSE_BAD_RESPONSE, "Null data in purchase result"), null);
            return true;
        }
        // A missing response code counts as 0, so a RESULT_OK intent without one goes on to the
        // signature check.
        int response = data.getIntExtra(InAppBillingService.RESPONSE_CODE, 0);
        if (resultCode == Activity.RESULT_OK && response == 0) {
            String purchaseData = data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(InAppBillingService.INAPP_DATA_SIGNATURE);
            // Verification comes before parsing, so a badly signed purchase is refused even when
            // its JSON is valid; an empty data or signature string also fails here.
            if (!SignatureVerifier.verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
                listener.onPurchaseFinished(new ErrorInfo(RESPONSE_VERIFICATION_FAILED, "Signature verification failed"), null);
                return true;
            }
            try {
                listener.onPurchaseFinished(new ErrorInfo(0, "Success"), new Purchase(purchaseData, dataSignature));
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data", e);
                listener.onPurchaseFinished(new ErrorInfo(RESPONSE_BAD_RESPONSE, "Failed to parse purchase data"), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // RESULT_OK with a nonzero store code passes that code on unchanged.
            listener.onPurchaseFinished(new ErrorInfo(response, "Problem purchasing item"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new ErrorInfo(RESPONSE_USER_CANCELLED, "User canceled"), null);
        } else {
            listener.onPurchaseFinished(new ErrorInfo(RESPONSE_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
        }
        return true;
    }

    /**
     * Consumes by the purchase's token on the calling thread, and the listener gets the same
     * Purchase back; purchase JSON without a purchaseToken sends an empty token.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        int response = service.consumePurchase(activity.getPackageName(), purchase.getToken());
        final ErrorInfo result = response == 0
                ? new ErrorInfo(0, "Successful consume of sku " + purchase.getSku())
                : new ErrorInfo(response, "Error consuming sku " + purchase.getSku());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener, String payload) {
        // Asks for owned purchases only, so the null SKU list is never read.
        queryInventoryAsync(false, null, listener, payload);
    }

    /**
     * With querySkuDetails, fails unless the store has details for every SKU in skus.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus,
                                    final QueryInventoryFinishedListener listener, final String payload) {
        // A new Inventory per query, posted to the listener even on failure, so after an error it
        // may hold only the purchases added before it.
        final Inventory inventory = new Inventory();
        ErrorInfo result = queryPurchases(inventory);
        // Details are asked for only once the owned purchases were read without error.
        if (result.isSuccess() && querySkuDetails) {
            result = querySkuDetails(inventory, skus);
        }
        final ErrorInfo finalResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, inventory, payload);
            }
        });
    }

    /**
     * Adds the owned purchases whose signature matches the app's key.
     */
    private ErrorInfo queryPurchases(Inventory inventory) {
        Bundle owned = service.getPurchases(activity.getPackageName());
        int response = owned.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != 0) {
            return new ErrorInfo(response, "Error refreshing inventory (querying owned items)");
        }
        // The two lists are paired by index: data entry k is checked against signature k.
        List<String> purchaseData = owned.getStringArrayList(InAppBillingService.INAPP_PURCHASE_DATA_LIST);
        List<String> signatures = owned.getStringArrayList(InAppBillingService.INAPP_DATA_SIGNATURE_LIST);
        for (int k = 0; k < purchaseData.size(); k++) {
            if (!SignatureVerifier.verifyPurchase(signatureBase64, purchaseData.get(k), signatures.get(k))) {
                Log.w(TAG, "Purchase signature verification failed, not adding item: " + purchaseData.get(k));
                // A purchase that fails verification is skipped and the query still succeeds,
                // whereas JSON that fails to parse ends the whole query with -1002.
                continue;
            }
            try {
                // Keyed by SKU, so a later purchase of the same SKU replaces an earlier one.
                inventory.addPurchase(new Purchase(purchaseData.get(k), signatures.get(k)));
            } catch (JSONException e) {
                return new ErrorInfo(RESPONSE_BAD_RESPONSE, "Error parsing purchase data");
            }
        }
        return new ErrorInfo(0, "Inventory refresh successful.");
    }

    private ErrorInfo querySkuDetails(Inventory inventory, List<String> skus) {
        Bundle answer = service.getSkuDetails(activity.getPackageName(), skus);
        int response = answer.getInt(InAppBillingService.RESPONSE_CODE);
        if (response != 0) {
            return new ErrorInfo(response, "Error refreshing inventory (querying prices of items)");
        }
        try {
            for (String json : answer.getStringArrayList(InAppBillingService.DETAILS_LIST)) {
                inventory.addSkuDetails(new SkuDetails("inapp", json));
            }
        } catch (JSONException e) {
            return new ErrorInfo(RESPONSE_BAD_RESPONSE, "Error parsing sku details");
        }
        // Example: asking for A and B when the store returns details only for A gives -1007 naming
        // B, though A's details are already in the inventory.
        for (String sku : skus) {
            if (inventory.getSkuDetails(sku) == null) {
                return new ErrorInfo(RESPONSE_MISSING_DETAILS, "No details for sku " + sku);
            }
        }
        return new ErrorInfo(0, "Inventory refresh successful.");
    }

    /**
     * Afterwards launchPurchaseFlow throws, and a purchase result still pending, including one
     * already posted, makes handleActivityResult return false.
     */
    public void dispose() {
        logDebug("Disposing.");
        service = null;
        purchaseListener = null;
    }

    /**
     * Only startSetup's support response and dispose are logged through this.
     */
    private void logDebug(String message) {
        if (debugLog) {
            Log.d(TAG, message);
        }
    }

    public interface SetupFinishedListener {
        void onSetupFinished(ErrorInfo result);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, Purchase info);
    }

    /**
     * Argument order differs from the other listeners: the purchase comes first.
     */
    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, ErrorInfo result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(ErrorInfo result, Inventory inventory, String payload);
    }
}
