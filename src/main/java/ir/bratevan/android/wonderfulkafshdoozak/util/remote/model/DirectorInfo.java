package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import org.json.JSONObject;

/**
 * Part of an event: an external link and/or the id of a pack to open, from
 * {"link", "packId"}.
 */
public class DirectorInfo {

    private String link;
    private String packId;

    public void fromJson(JSONObject json) {
        link = json.isNull("link") ? null : json.optString("link");
        packId = json.isNull("packId") ? null : json.optString("packId");
    }

    public String getLink() {
        return link;
    }

    public String getPackId() {
        return packId;
    }
}
