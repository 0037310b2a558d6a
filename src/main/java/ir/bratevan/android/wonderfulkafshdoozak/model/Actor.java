/*
 * Adds an image path, an image URL and a locked flag to the shared pack-item fields. It carries
 * them through three routes: readJson from the server, readCursor from an actor row, and toValues
 * for EntitySaver. Each override calls super first, so the base fields are handled before these
 * three.
 */
package ir.bratevan.android.wonderfulkafshdoozak.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * A character of a pack. Its name is also the token the .kaf animation files store for it.
 */
public class Actor extends Accessory {

    private String imagePath;
    private String imageUrl;
    private boolean locked;

    public Actor(Pack pack) {
        super(pack);
    }

    @Override
    public void readJson(JSONObject json) {
        super.readJson(json);
        // optString falls back to the current value, so keys missing from the JSON keep what the
        // object already held.
        imagePath = json.optString("imagePath", imagePath);
        imageUrl = json.optString("imageUrl", imageUrl);
        locked = json.optBoolean("locked", locked);
    }

    @Override
    public void readCursor(Cursor c) {
        super.readCursor(c);
        imagePath = c.getString(c.getColumnIndexOrThrow("image_path"));
        imageUrl = c.getString(c.getColumnIndexOrThrow("image_url"));
        // locked is stored as 0 or 1, and any non-zero value reads as true.
        locked = c.getInt(c.getColumnIndexOrThrow("locked")) != 0;
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = super.toValues();
        values.put("image_path", imagePath);
        values.put("image_url", imageUrl);
        values.put("locked", locked ? 1 : 0);
        return values;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isLocked() {
        return locked;
    }

}
