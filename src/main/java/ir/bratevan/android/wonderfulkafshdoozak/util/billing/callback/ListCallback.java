/*
 * Callback that gives a success flag and a list of SKU strings.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

import java.util.List;

public interface ListCallback {
    void onResult(boolean success, List<String> skuList);


}
