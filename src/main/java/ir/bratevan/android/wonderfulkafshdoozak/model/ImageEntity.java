package ir.bratevan.android.wonderfulkafshdoozak.model;

import android.content.ContentValues;
import android.database.Cursor;

import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import org.json.JSONObject;

/**
 * A named image with a version. Downloaded images are external files under the app's base
 * directory; bundled ones are APK assets.
 */
public abstract class ImageEntity extends EntityFactory {

    private String id;
    private String name;
    private int version;
    private boolean active = true;
    private boolean updatePending;
    private boolean needsDownload;
    private boolean cached;
    private StorageType storageType = StorageType.EXT_FILE;

    /**
     * The file of the image, relative to the assets (ASSET) or to the app's base directory
     * (EXT_FILE).
     */
    protected abstract String getFileName();

    /**
     * Reads the fields every server entity shares; absent fields keep their values.
     */
    public void readJson(JSONObject json) {
        id = json.has("id") ? json.optString("id") : id;
        name = json.optString("name", name);
        version = json.optInt("version", version);
        active = json.optBoolean("active", active);
    }

    /**
     * Reads the shared columns of an actor, background or card_item row.
     */
    public void readCursor(Cursor c) {
        id = c.getString(c.getColumnIndexOrThrow("id"));
        name = c.getString(c.getColumnIndexOrThrow("name"));
        version = c.getInt(c.getColumnIndexOrThrow("version"));
        storageType = StorageType.valueOf(c.getString(c.getColumnIndexOrThrow("storage_type")));
        active = c.getInt(c.getColumnIndexOrThrow("active")) != 0;
        needsDownload = c.getInt(c.getColumnIndexOrThrow("needs_download")) != 0;
        updatePending = c.getInt(c.getColumnIndexOrThrow("update_pending")) != 0;
        cached = c.getInt(c.getColumnIndexOrThrow("cached")) != 0;
    }

    /**
     * The shared columns of this entity's row; the owning pack's id is added by the saver.
     */
    public ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("version", version);
        values.put("storage_type", storageType.name());
        values.put("active", active ? 1 : 0);
        values.put("needs_download", needsDownload ? 1 : 0);
        values.put("update_pending", updatePending ? 1 : 0);
        values.put("cached", cached ? 1 : 0);
        return values;
    }

    @Override
    public String getPath() {
        return getFileName();
    }

    @Override
    public StorageType getStorageType() {
        return storageType;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isUpdatePending() {
        return updatePending || needsDownload;
    }

    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
        needsDownload = needsDownload && updatePending;
    }

    public boolean needsDownload() {
        return needsDownload;
    }

    public void setNeedsDownload(boolean needsDownload) {
        this.needsDownload = needsDownload;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }
}
