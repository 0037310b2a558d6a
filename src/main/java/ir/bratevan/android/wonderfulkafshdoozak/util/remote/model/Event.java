/*
 * Turns one event JSON object into an Event in a single fromJson call, after which the getters
 * only read the stored fields. Absent text fields come back as null, flags default to false, and
 * only the id is required.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.model;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event (contest or category), read from
 * {"id", "name", "title", "image", "imageUrl", "directorImage", "directorInfo": {...}, "free",
 * "new", "admin", "adminView", "active", "hasStatistics", "maxDuration" (s), "syncable"}.
 */
public class Event implements Account {

    private Long id;
    private String name;
    private String title;
    private String image;
    private String imageUrl;
    private String directorImage;
    private DirectorInfo directorInfo;
    private boolean free;
    private boolean isNew;
    private boolean admin;
    private boolean adminView;
    private boolean active;
    private boolean statistics;
    private Long maxDuration;
    private boolean syncable;
    private boolean synced;

    public void fromJson(JSONObject json) throws JSONException {
        // getLong throws JSONException when "id" is missing or cannot be read as a number, so an
        // event without an id fails the whole parse.
        id = json.getLong("id");
        name = optString(json, "name");
        title = optString(json, "title");
        image = optString(json, "image");
        imageUrl = optString(json, "imageUrl");
        directorImage = optString(json, "directorImage");
        // The nested object is parsed only when present, so on a new Event getDirectorInfo returns
        // null for events without one.
        JSONObject director = json.optJSONObject("directorInfo");
        if (director != null) {
            directorInfo = new DirectorInfo();
            directorInfo.fromJson(director);
        }
        // optBoolean yields false for a missing key, so every flag reads as false unless the
        // server sends true.
        free = json.optBoolean("free");
        isNew = json.optBoolean("new");
        admin = json.optBoolean("admin");
        adminView = json.optBoolean("adminView");
        active = json.optBoolean("active");
        statistics = json.optBoolean("hasStatistics");
        // isNull covers both a missing key and JSON null and keeps maxDuration null there; a
        // present but non-numeric value reads as 0 through optLong.
        maxDuration = json.isNull("maxDuration") ? null : json.optLong("maxDuration");
        syncable = json.optBoolean("syncable");
    }

    /**
     * Returns null for a missing key or JSON null, where optString alone would give an empty
     * string.
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDirectorImage() {
        return directorImage;
    }

    public DirectorInfo getDirectorInfo() {
        return directorInfo;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isAdmin() {
        return admin;
    }

    public boolean isAdminView() {
        return adminView;
    }

    public boolean isActive() {
        return active;
    }

    public boolean hasStatistics() {
        return statistics;
    }

    public Long getMaxDuration() {
        return maxDuration;
    }

    public boolean isSyncable() {
        return syncable;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
