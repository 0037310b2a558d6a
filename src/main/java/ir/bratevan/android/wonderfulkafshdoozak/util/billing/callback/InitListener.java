/*
 * Callback that gets the ErrorInfo result when billing setup finishes.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.ErrorInfo;

public interface InitListener {
    void onSetupFinished(ErrorInfo result);
}
