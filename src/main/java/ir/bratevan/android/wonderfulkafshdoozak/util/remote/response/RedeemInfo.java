/*
 * readJson refills one instance from a redeem-code object, turning each element of its items array
 * into a RedeemItem.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contents of a redeem code, from {"consumed": bool, "nextStep": bool, "items": [item...]}.
 */
public class RedeemInfo implements Account {

    private boolean consumed;
    private Boolean nextStep;
    private final List<RedeemItem> items = new ArrayList<RedeemItem>();

    public void readJson(JSONObject json) throws JSONException {
        consumed = json.optBoolean("consumed");
        // optBoolean never yields null, so nextStep is false, not null, when the key is missing.
        nextStep = json.optBoolean("nextStep");
        // Cleared first so that rereading replaces the items; a missing array leaves the list
        // empty.
        items.clear();
        JSONArray list = json.optJSONArray("items");
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            RedeemItem item = new RedeemItem();
            // getJSONObject throws if an element is not an object, leaving items with only the
            // elements before it.
            item.readJson(list.getJSONObject(i));
            items.add(item);
        }
    }

    public List<RedeemItem> getItems() {
        return items;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public Boolean getNextStep() {
        return nextStep;
    }
}
