/*
 * Collects one market coin purchase through setters and turns it into the buyConsumableItem body
 * in toJson. Nothing is checked, and any field left unset is dropped from the JSON, because
 * org.json put removes a key given null.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import java.util.Date;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ItemData;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ItemType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of buyConsumableItem, a market coin purchase:
 * {"type": ItemType name, "item": ItemData name, "transactionId", "token", "sku",
 * "purchaseDate": epoch ms, "originalJson", "signature"}.
 */
public class BuyConsumableRequest implements JsonRequest {
    private static final String TAG = BuyConsumableRequest.class.getName();

    private ItemType type;
    private ItemData item;
    private String transactionId;
    private String token;
    private String sku;
    private Date purchaseDate;
    private String originalJson;
    private String signature;

    public void setType(ItemType type) {
        this.type = type;
    }

    public void setItem(ItemData item) {
        this.item = item;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // Enums go out by constant name, so ItemData.CONSUMABLE_PLAN_2 is sent as
            // "CONSUMABLE_PLAN_2", not as its item code "consumable_plan_2".
            result.put("type", type == null ? null : type.name());
            result.put("item", item == null ? null : item.name());
            result.put("transactionId", transactionId);
            result.put("token", token);
            result.put("sku", sku);
            // The null branch makes the expression a boxed Long, so a missing date removes the key
            // instead of unboxing null. A date 1000 ms past the epoch is sent as 1000.
            result.put("purchaseDate", purchaseDate == null ? null : purchaseDate.getTime());
            result.put("originalJson", originalJson);
            result.put("signature", signature);
        } catch (JSONException e) {
            // Only logged; the caller still gets the object with the keys put before the failure.
            Log.e(TAG, "Could not generate json from purchase", e);
        }
        return result;
    }
}
