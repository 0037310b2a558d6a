package ir.bratevan.frameroid.util;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;

/**
 * A file named by the game itself, e.g. a cached download or a saved animation.
 */
public class CacheFile implements AssetPath {
    private final String path;
    private final StorageType storageType;
    private final boolean local;

    /**
     * @param local true if {@code path} is relative to the game's base directory, false if it is
     *              relative to the storage root
     */
    public CacheFile(String path, StorageType storageType, boolean local) {
        this.path = path;
        this.storageType = storageType;
        this.local = local;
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
        return local;
    }
}
