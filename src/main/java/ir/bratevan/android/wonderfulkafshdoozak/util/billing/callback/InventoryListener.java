/*
 * Callback that receives the inventory query's ErrorInfo, the loaded Inventory, and the payload
 * string that travelled with the query.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.ErrorInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Inventory;

public interface InventoryListener {
    void onInventoryLoaded(ErrorInfo result, Inventory inventory, String payload);
}
