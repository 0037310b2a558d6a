/*
 * Every method first splits on the storage type: ASSET paths go to the APK's AssetManager, all
 * others to a File that file() builds under external storage. copy streams between any two paths,
 * and put moves an external file by rename, falling back to copy then delete.
 */
package ir.bratevan.frameroid.basic;

import android.content.res.AssetManager;
import android.os.Environment;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.file.FileIO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the game: assets from the APK, other files on external storage. A local path is
 * relative to the game's base directory there, any other path to the storage root.
 */
class GameFileIO implements FileIO {
    private final AssetManager assets;
    private final String basePath;

    GameFileIO(AssetManager assets, String basePath) {
        this.assets = assets;
        this.basePath = basePath;
    }

    private File file(AssetPath path) {
        // Plain string concatenation: basePath and the path form separate segments only if one of
        // them supplies the separator.
        return new File(Environment.getExternalStorageDirectory(),
                (path.isLocal() ? basePath : "") + path.getPath());
    }

    private static String assetPath(AssetPath path) {
        String name = path.getPath();
        // Asset names are relative, so a single leading slash is dropped: /img/a.png becomes
        // img/a.png.
        return name.startsWith("/") ? name.substring(1) : name;
    }

    @Override
    public String getPath(AssetPath path) {
        if (path.getStorageType() == StorageType.ASSET)
            return assetPath(path);
        return file(path).getAbsolutePath();
    }

    @Override
    public InputStream openInput(AssetPath path) throws IOException {
        if (path.getStorageType() == StorageType.ASSET)
            return assets.open(assetPath(path));
        return new FileInputStream(file(path));
    }

    @Override
    public OutputStream openOutput(AssetPath path) throws IOException {
        if (path.getStorageType() == StorageType.ASSET)
            throw new IOException("Assets are read only: " + path.getPath());
        File target = file(path);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Cannot create " + parent);
        return new FileOutputStream(target);
    }

    @Override
    public boolean delete(AssetPath path) {
        // Short-circuits to false for assets without touching any file.
        return path.getStorageType() == StorageType.EXT_FILE && file(path).delete();
    }

    @Override
    public boolean copy(AssetPath from, AssetPath to) {
        try {
            InputStream in = openInput(from);
            try {
                OutputStream out = openOutput(to);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Loops until read returns -1. The finally blocks close both streams even when
                    // a write fails, and any IOException becomes false.
                    while ((n = in.read(buffer)) != -1)
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean put(AssetPath from, AssetPath to) {
        if (from.getStorageType() == StorageType.ASSET)
            return copy(from, to);
        File source = file(from);
        if (!source.isFile())
            return false;
        File target = file(to);
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs())
            return false;
        // An existing target is removed first; if that removal fails, put returns false with the
        // source untouched.
        if (target.exists() && !target.delete())
            return false;
        // Rename is tried first; otherwise the data is copied, and true comes only when the source
        // is also deleted, so a false here can leave both files.
        return source.renameTo(target) || (copy(from, to) && source.delete());
    }
}
