package ir.bratevan.android.wonderfulkafshdoozak.util.billing.listener;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.BillingHelper;

/**
 * Listener for an inventory query started through PurchaseHelper.queryInventoryAsync.
 */
public interface InventoryQueryListener extends BillingHelper.QueryInventoryFinishedListener {
}
