package ir.cafebazaar.pardakht;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Cafe Bazaar's in-app billing service (v3, which the real store serves through
 * bindService). It binds nothing, shows no store screen and takes no payment: by default it sells
 * no product, so every purchase is refused with RESULT_ITEM_UNAVAILABLE and no product is owned.
 * Only a test's own call to sellForTest makes it sell one product, signing each purchase with the
 * test's private key.
 */
public class InAppBillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String DETAILS_LIST = "DETAILS_LIST";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

    /** sku to price text, of the products on sale */
    private static final Map<String, String> catalog = new HashMap<>();
    /** purchase token to {purchase data, signature}, of the products bought and not consumed */
    private static final Map<String, String[]> owned = new HashMap<>();
    private static PrivateKey signingKey;
    private static int orderCount;

    private InAppBillingService() {
    }

    public static InAppBillingService bind(Context context) {
        return new InAppBillingService();
    }

    /**
     * For tests only: puts the product on sale at this price and signs its purchases with the key.
     */
    public static synchronized void sellForTest(String sku, String price, PrivateKey key) {
        catalog.put(sku, price);
        signingKey = key;
    }

    public int isBillingSupported(String packageName) {
        return RESULT_OK;
    }

    /**
     * The details of the requested products that are on sale.
     */
    public Bundle getSkuDetails(String packageName, List<String> skus) {
        ArrayList<String> details = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String sku : skus) {
                if (catalog.containsKey(sku)) {
                    details.add(json("productId", sku, "type", "inapp", "price", catalog.get(sku)));
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(DETAILS_LIST, details);
        return answer;
    }

    /**
     * With no store screen to show, the answer holds at BUY_INTENT the result the store screen
     * would return to the activity: the signed purchase data.
     */
    public Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (InAppBillingService.class) {
            if (!catalog.containsKey(sku)) {
                answer.putInt(RESPONSE_CODE, RESULT_ITEM_UNAVAILABLE);
                return answer;
            }
            orderCount++;
            String token = "token." + orderCount;
            String data = json("orderId", "order." + orderCount, "packageName", packageName, "productId", sku,
                    "purchaseTime", System.currentTimeMillis(), "purchaseToken", token,
                    "developerPayload", developerPayload);
            String signature = sign(data);
            owned.put(token, new String[]{data, signature});
            Intent result = new Intent();
            result.putExtra(RESPONSE_CODE, RESULT_OK);
            result.putExtra(INAPP_PURCHASE_DATA, data);
            result.putExtra(INAPP_DATA_SIGNATURE, signature);
            answer.putInt(RESPONSE_CODE, RESULT_OK);
            answer.putParcelable(BUY_INTENT, result);
        }
        return answer;
    }

    /**
     * The purchases owned and not consumed yet.
     */
    public Bundle getPurchases(String packageName) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (InAppBillingService.class) {
            for (String[] purchase : owned.values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        Bundle answer = new Bundle();
        answer.putInt(RESPONSE_CODE, RESULT_OK);
        answer.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        answer.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return answer;
    }

    public int consumePurchase(String packageName, String purchaseToken) {
        synchronized (InAppBillingService.class) {
            return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
        }
    }

    private static String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot sign the purchase", e);
        }
    }

    private static String json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int k = 0; k < keysAndValues.length; k += 2) {
                object.put((String) keysAndValues[k], keysAndValues[k + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }
}
