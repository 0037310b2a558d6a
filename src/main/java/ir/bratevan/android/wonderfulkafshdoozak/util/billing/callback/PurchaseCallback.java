/*
 * Callback that receives the outcome of a purchase flow as an ErrorInfo and the resulting
 * Purchase.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.ErrorInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Purchase;

public interface PurchaseCallback {
    void onPurchaseFinished(ErrorInfo result, Purchase info);
}
