package ir.bratevan.android.wonderfulkafshdoozak.util.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The products the user owns (purchases not consumed yet) and the store details of the products
 * that were asked for.
 */
public class Inventory {
    Map<String, SkuDetails> skuDetails = new HashMap<>();
    Map<String, Purchase> purchases = new HashMap<>();

    /**
     * SKUs of the owned products.
     */
    public List<String> getSkus() {
        return new ArrayList<>(purchases.keySet());
    }

    /**
     * null when the details of this SKU were not asked for or the store does not sell it.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * Keeps only the purchases made with this developer payload.
     */
    public void applyPayload(String payload) {
        Iterator<Purchase> iterator = purchases.values().iterator();
        while (iterator.hasNext()) {
            if (!Objects.equals(iterator.next().developerPayload, payload)) {
                iterator.remove();
            }
        }
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getProductId(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
