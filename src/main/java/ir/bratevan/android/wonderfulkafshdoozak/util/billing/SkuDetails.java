/*
 * Parses one product's details from a JSON string. It keeps the raw text along with the productId,
 * type, price, title and description fields. optString turns a missing field into an empty string,
 * while malformed JSON makes the constructor throw JSONException.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String prefix, json, productId, skuType, price, title, description;

    public SkuDetails(String prefix, String jsonSkuDetails) throws JSONException {
        this.prefix = prefix;
        json = jsonSkuDetails;
        JSONObject json = new JSONObject(this.json);
        productId = json.optString("productId");
        skuType = json.optString("type");
        price = json.optString("price");
        title = json.optString("title");
        description = json.optString("description");

    }

    public String getProductId() {
        return productId;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
