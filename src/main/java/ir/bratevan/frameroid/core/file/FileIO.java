package ir.bratevan.frameroid.core.file;

import ir.bratevan.frameroid.core.asset.AssetPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the game's files: APK assets (read only) and files on external storage.
 */
public interface FileIO {

    enum StorageType {
        /** A file packed in the APK's assets. */
        ASSET,
        /** A file on external storage. */
        EXT_FILE
    }

    /**
     * The full path of the file: the asset path for assets, the absolute file path otherwise.
     */
    String getPath(AssetPath path);

    InputStream openInput(AssetPath path) throws IOException;

    /**
     * Opens the external file for writing, creating its missing parent directories.
     */
    OutputStream openOutput(AssetPath path) throws IOException;

    /**
     * @return true if the file existed and was deleted
     */
    boolean delete(AssetPath path);

    /**
     * Copies {@code from} to the external file {@code to}.
     *
     * @return false if the file could not be read or written
     */
    boolean copy(AssetPath from, AssetPath to);

    /**
     * Moves {@code from} to the external file {@code to}; an asset is copied, as it can't be
     * removed.
     *
     * @return false if {@code from} doesn't exist or could not be moved
     */
    boolean put(AssetPath from, AssetPath to);
}
