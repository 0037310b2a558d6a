package ir.bratevan.android.wonderfulkafshdoozak.model;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import org.json.JSONObject;

/**
 * One named UI image of the catalog. It ships as an APK asset; when the server has a newer
 * version the same path is written under the app's base directory and the artwork becomes an
 * external file.
 */
public class Artwork implements AssetPath, Account {

    private String id;
    private String name;
    private String path;
    private int version;
    private boolean updatePending;
    private StorageType storageType = StorageType.ASSET;

    public Artwork() {
    }

    public Artwork(String id, String name, String path, int version, StorageType storageType, boolean updatePending) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.version = version;
        this.storageType = storageType;
        this.updatePending = updatePending;
    }

    /**
     * Reads an artwork entry of the server list: its id, name and current version.
     */
    public void readJson(JSONObject json) {
        id = json.optString("id", id);
        name = json.optString("name", name);
        version = json.optInt("version", version);
    }

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public StorageType getStorageType() {
        return storageType;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    public void setStorageType(StorageType storageType) {
        this.storageType = storageType;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isUpdatePending() {
        return updatePending;
    }

    public void setUpdatePending(boolean updatePending) {
        this.updatePending = updatePending;
    }

    /**
     * True once the shipped image has been replaced by a downloaded one.
     */
    public boolean isDirty() {
        return storageType == StorageType.EXT_FILE;
    }
}
