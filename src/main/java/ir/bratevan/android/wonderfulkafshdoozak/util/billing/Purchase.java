package ir.bratevan.android.wonderfulkafshdoozak.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reported it: its purchase JSON and the store's signature of it.
 */
public class Purchase {
    String orderId, sku, developerPayload, token, originalJson, signature;
    long purchaseTime;

    /**
     * Malformed JSON throws JSONException; missing fields become empty strings, or 0 for the time.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject json = new JSONObject(originalJson);
        orderId = json.optString("orderId");
        sku = json.optString("productId");
        purchaseTime = json.optLong("purchaseTime");
        developerPayload = json.optString("developerPayload");
        token = json.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
