package ir.bratevan.frameroid.core.asset;

import ir.bratevan.frameroid.core.file.FileIO.StorageType;

/**
 * Where a file lives: a path, and whether it is an APK asset or a file on external storage.
 */
public interface AssetPath {

    String getPath();

    StorageType getStorageType();

    /**
     * True if the path is relative to the game's base directory on external storage, false if it
     * is relative to the storage root.
     */
    boolean isLocal();

    /**
     * The file name: the last segment of the path.
     */
    default String getName() {
        String path = getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
