/*
 * Adds an image path and URL to the shared pack-item fields and carries them through the same
 * three routes as the base class: readJson, readCursor on a background row, and toValues for
 * SceneImageSaver. Unlike Actor, it has no locked flag, which matches the background table.
 */
package ir.bratevan.android.wonderfulkafshdoozak.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * A scene of a pack (the server calls backgrounds "scenes").
 */
public class Background extends Accessory {

    private String imagePath;
    private String imageUrl;

    public Background(Pack pack) {
        super(pack);
    }

    @Override
    public void readJson(JSONObject json) {
        super.readJson(json);
        // A key missing from the JSON leaves the field unchanged, so a partial server entry
        // overwrites only the values it sends.
        imagePath = json.optString("imagePath", imagePath);
        imageUrl = json.optString("imageUrl", imageUrl);
    }

    @Override
    public void readCursor(Cursor c) {
        super.readCursor(c);
        imagePath = c.getString(c.getColumnIndexOrThrow("image_path"));
        imageUrl = c.getString(c.getColumnIndexOrThrow("image_url"));
    }

    @Override
    public ContentValues toValues() {
        ContentValues values = super.toValues();
        values.put("image_path", imagePath);
        values.put("image_url", imageUrl);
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
}
