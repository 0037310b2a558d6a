/*
 * Fills one reusable list of Cartoon objects from JSON. parse replaces the contents and
 * getCartoons hands out that same list, so a later parse changes what earlier callers hold.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import java.util.ArrayList;
import java.util.List;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list of cartoons read from {"cartoonInfoList": [cartoon...]}; a missing list reads as empty.
 */
public class CartoonList implements Account {

    private final List<Cartoon> cartoons = new ArrayList<Cartoon>();

    public void parse(JSONObject json) throws JSONException {
        // Cleared first so that a second parse, or one that finds no array, keeps none of the old
        // entries.
        cartoons.clear();
        JSONArray items = json.optJSONArray("cartoonInfoList");
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            Cartoon cartoon = new Cartoon();
            cartoon.fromJson(items.getJSONObject(i));
            cartoons.add(cartoon);
        }
    }

    public List<Cartoon> getCartoons() {
        return cartoons;
    }
}
