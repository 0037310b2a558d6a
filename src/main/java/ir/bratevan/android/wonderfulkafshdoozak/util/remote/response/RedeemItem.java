package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import org.json.JSONObject;

/**
 * One reward of a redeem code, from {"id": pack or event id, "type": RedeemItemType name,
 * "value": pack name or encoded coin count}.
 */
public class RedeemItem {

    private Long id;
    private RedeemItemType type;
    private String value;

    public void readJson(JSONObject json) {
        id = json.isNull("id") ? null : json.optLong("id");
        type = RedeemItemType.valueOf(json.optString("type"));
        value = json.isNull("value") ? null : json.optString("value");
    }

    public Long getId() {
        return id;
    }

    public RedeemItemType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
