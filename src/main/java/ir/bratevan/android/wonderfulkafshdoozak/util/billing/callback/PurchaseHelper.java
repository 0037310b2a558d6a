/*
 * Wraps a BillingHelper for one Activity: setup, inventory queries, purchases and consumes are
 * sent to it, and results are passed back to the caller's callbacks. setup must run first because
 * it creates the BillingHelper; until then each guarded method only logs and returns, and
 * launchPurchase needs it to exist. Purchase and consume callbacks are held in single fields that
 * the fixed inner listeners forward to, so each new request replaces the previous caller's
 * callback. dispose releases the helper and clears the setup flag, and onActivityResult2 must be
 * given the activity's results so BillingHelper can handle them.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.BillingHelper;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.ErrorInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Inventory;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Purchase;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHelper {
    // Debug tag, for logging
    private static final String TAG = PurchaseHelper.class.getName();
    /**
     * Set by setup and cleared by dispose. While it is null, every method that checks it logs and
     * returns without doing anything.
     */
    private BillingHelper iabHelper;
    private Activity activity;
    private PurchaseCallback purchaseListener;
    private InventoryListener inventoryListener;
    /**
     * Callback for the consume in progress. consume overwrites it on every call, and
     * consumeListener throws if it is null when a result arrives.
     */
    private ConsumeCallback pendingSkuDetails;
    /**
     * Becomes true only when the setup result is not a failure, and dispose resets it to false.
     */
    private boolean setupDone = false;
    private InitListener initListener;
    /**
     * Passes an inventory result to inventoryListener, then applies the payload string to the
     * inventory. It returns silently once the helper is gone and throws if no inventoryListener is
     * set.
     */
    BillingHelper.QueryInventoryFinishedListener queryInventoryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(ErrorInfo result, Inventory inventory, String prefix) {
            Log.d(TAG, "Query inventory finished.");
            if (iabHelper == null) {
                Log.i(TAG, "IabHelper is null");
                return;
            }
            if (inventoryListener == null) {
                Log.e(TAG, "queryInventoryFinishedListener is null");
                throw new RuntimeException("queryInventoryFinishedListener is null");
            }
            inventoryListener.onInventoryLoaded(result, inventory, prefix);
            inventory.applyPayload(prefix);
        }
    };
    /**
     * One listener is passed to every consumeAsync call, and it hands each result to whichever
     * callback consume stored last.
     */
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, ErrorInfo result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (pendingSkuDetails == null) {
                Log.e(TAG, "singleConsumeFinishedListener is null");
                throw new RuntimeException("singleConsumeFinishedListener is null");
            }
            pendingSkuDetails.onConsumeFinished(purchase, result);
        }
    };
    /**
     * Hands each purchase result to the callback stored by launchPurchase and throws if none is
     * stored. The later iabHelper check only logs.
     */
    BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(ErrorInfo result, Purchase info) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + info);
            if (purchaseListener == null) {
                Log.e(TAG, "purchaseFinishedListener is null");
                throw new RuntimeException("purchaseFinishedListener is null");
            }
            purchaseListener.onPurchaseFinished(result, info);
            if (iabHelper == null) {
                Log.i(TAG, "IabHelper is null");
            }

        }
    };

    public PurchaseHelper(Activity activity) {

        this.activity = activity;
    }

    /**
     * Integer division that truncates toward zero, so 125 gives 12 and -125 gives -12.
     */
    public static int divideByTen(int value) {
        return (value / 10);
    }

    /**
     * Turns a number written with the digits U+06F0 to U+06F9 into an int. It keeps only the text
     * before the first occurrence of a fixed word, removes one separator character and all spaces,
     * and then requires every remaining character to be one of those digits. Any other character
     * gives 0, and so does text containing a second fixed word; for example U+06F1 U+06F2 U+06F5
     * gives 125.
     */
    public static int parsePersianNumber(String text) {
        // Drop the currency word and the thousands separators
        String temp = text.split("\u0631\u06cc\u0627\u0644")[0];
        String result = temp.replaceAll("\u066c", "");

        String validValues = "";
        if (result.contains("\u0635\u0641\u0631")) {
            return 0;
        } else {
            int num;
            result = result.replaceAll(" ", "");

            if (!result.isEmpty()) {
                for (char ch : result.toCharArray()) {
                    // A non-digit stops the parse and returns 0; it is not simply skipped.
                    if (persianDigitValue(ch) != -1) {
                        validValues += persianDigitValue(ch);
                    } else {
                        Log.e(TAG, "the given string is invalid");
                        return 0;
                    }
                }

            }
            // A leading zero is rejected, so U+06F0 U+06F5 gives 0, not 5.
            if (validValues.startsWith("0")) {
                Log.e(TAG, "the calculated number from string is invalid");
                return 0;
            }
            // Integer.valueOf throws NumberFormatException when no digits were collected or when
            // the value is larger than Integer.MAX_VALUE, for example ten digits starting with 3.
            num = Integer.valueOf(validValues);
            return num;
        }
    }

    /**
     * Code points 1776 to 1785 are U+06F0 to U+06F9 and map to 0 through 9 by subtracting U+06F0,
     * so 1781 gives 5. Any other value gives -1.
     */
    private static int persianDigitValue(int c) {
        if (c < 1776 || c >= 1786)
            return -1;
        else
            return c - ((int) '\u06f0');
    }

    /**
     * Passes an activity result to BillingHelper.handleActivityResult and only logs whether it was
     * handled. Before setup or after dispose it does nothing.
     */
    public void onActivityResult2(int requestCode, int resultCode, Intent result) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + result);
        if (iabHelper == null) {
            Log.i(TAG, "IabHelper is null");
            return;
        }
        if (iabHelper.handleActivityResult(requestCode, resultCode, result)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        } else
            Log.i(TAG, "activity result with request code " + requestCode + " and result code " + resultCode + " is not handled");

    }

    /**
     * Stores the callback and then starts an asynchronous consume. If there is no helper, the
     * callback is never called.
     */
    public void consume(Purchase info, ConsumeCallback sid) {
        if (iabHelper == null) {
            Log.i(TAG, "IabHelper is null");
            return;
        }
        pendingSkuDetails = sid;
        iabHelper.consumeAsync(info, consumeListener);
    }

    /**
     * Unlike the other requests, this creates a new listener for each call, so calls do not share
     * a callback field. The caller gets the SKU list only when the result exists, succeeded and
     * came with an inventory; otherwise it gets false and an empty list. With no helper the
     * callback is never called.
     */
    public void queryPurchases(String prefix, final ListCallback callback) {
        if (iabHelper == null) {
            Log.i(TAG, "IabHelper is null");
            return;
        }

        iabHelper.queryInventoryAsync(new BillingHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(ErrorInfo result, Inventory inv, String prefix) {
                if (result != null && result.isSuccess() && inv != null) {
                    callback.onResult(result.isSuccess(), inv.getSkus());
                } else {
                    callback.onResult(false, new ArrayList<String>());
                }
            }
        }, prefix);
    }

    /**
     * The callback is stored before the flow starts so purchaseFinishedListener can find it when
     * the result comes back. This needs setup to have created the helper.
     */
    public void launchPurchase(String skuId, String prefix, PurchaseCallback purchaseFinishedListener) {
        Log.d(TAG, "Launching purchase flow for consumable item");
        purchaseListener = purchaseFinishedListener;
        iabHelper.launchPurchaseFlow(activity, skuId, 3, this.purchaseFinishedListener, prefix);
    }

    /**
     * Passes true as the first argument, together with the SKU list, the listener and the prefix.
     * Before setup it does nothing.
     */
    public void queryInventoryAsync(List<String> SKU_LIST, BillingHelper.QueryInventoryFinishedListener queryInventoryFinishedListener, String prefix) {
        if (iabHelper == null) {
            Log.i(TAG, "IabHelper is null");
            return;
        }
        iabHelper.queryInventoryAsync(true, SKU_LIST, queryInventoryFinishedListener, prefix);
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    /**
     * Creates the BillingHelper with the key string returned by KafshCrypto.decryptSecret and
     * starts asynchronous setup. Any Throwable, including one thrown while getting the key, is
     * logged and swallowed. If it happens before the constructor, iabHelper stays null.
     */
    public void setup() {
        try {
            String base64EncodedPublicKey = KafshCrypto.decryptSecret();
            Log.i(TAG, "Create in app purchase helper...");
            // Create the helper, passing it our context and the public key
            iabHelper = new BillingHelper(activity, base64EncodedPublicKey);

            // enable debug logging (for a production application, you should set this to false).
            iabHelper.enableDebugLogging(true);

            // Start setup; the listener receives the setup result.
            Log.d(TAG, "Starting setup.");
            iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                // Callback for when setup process is complete.
                @Override
                public void onSetupFinished(ErrorInfo result) {
                    // initListener runs before setupDone is updated, so isSetupDone() called
                    // inside it still returns the old value.
                    if (initListener != null) {
                        initListener.onSetupFinished(result);
                    }
                    setupDone = !result.isFailure();
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "Error in app purchase onCreate method", t);
        }

    }

    /**
     * Can be called more than once, because the null check skips the second dispose; the setup
     * flag is cleared either way.
     */
    public void dispose() {
        Log.d(TAG, "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
        setupDone = false;
    }
}
