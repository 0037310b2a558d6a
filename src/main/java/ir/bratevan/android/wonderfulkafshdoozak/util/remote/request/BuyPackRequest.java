/*
 * Gathers a pack purchase through setters and builds the packs?action=buy body in toJson; the
 * getters return the pack, user and transaction ids the caller set. Each toJson call makes a fresh
 * object from the current fields, so later setter calls affect only the next call.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

import android.util.Log;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of packs?action=buy:
 * {"packName", "packId", "userId", "ownerId", "transactionId", "token", "requestId", "nonce",
 * "date": epoch ms, "paid"}; unset text fields are left out.
 */
public class BuyPackRequest implements JsonRequest {
    private static final String TAG = BuyPackRequest.class.getName();

    private String packName;
    private String packId;
    private String userId;
    private String ownerId;
    private String transactionId;
    private String token;
    private String requestId;
    private String nonce;
    private Date date;
    private boolean paid;

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getPackId() {
        return packId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("packName", packName);
            result.put("packId", packId);
            result.put("userId", userId);
            result.put("ownerId", ownerId);
            result.put("transactionId", transactionId);
            result.put("token", token);
            result.put("requestId", requestId);
            result.put("nonce", nonce);
            // A null date removes the key, as with the text fields; otherwise the time goes out as
            // epoch milliseconds, so a Date of 5000 ms becomes 5000.
            result.put("date", date == null ? null : date.getTime());
            // paid is a primitive, so it is always sent, as false unless setPaid(true) was called.
            result.put("paid", paid);
        } catch (JSONException e) {
            // The object is returned even after a failure, holding only the keys put before it.
            Log.e(TAG, "Could not generate json from pack purchase", e);
        }
        return result;
    }
}
