/*
 * Callback interface that receives the consumed purchase together with the ErrorInfo saying how
 * the consume attempt ended.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.ErrorInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Purchase;

public interface ConsumeCallback {
    void onConsumeFinished(Purchase info, ErrorInfo result);
}
