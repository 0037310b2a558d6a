package ir.bratevan.android.wonderfulkafshdoozak.util.account;

import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.util.CacheFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The files of one saved cartoon in a directory under the app's base directory:
 * "name.kaf" (the animation), "name.jpgg" (its snapshot) and "name__i.amrr" (the i-th sound part).
 */
public class Account {

    private static final String TAG = Account.class.getName();
    private static final String END_HEADERS = "--END-HEADERS--";

    private final String name;
    private final String dir;

    /**
     * A cartoon of the gallery ("/animations/").
     */
    public Account(String name) {
        this(name, "/animations/");
    }

    public Account(String name, String dir) {
        this.name = name;
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public CacheFile getAnimationPath() {
        return new CacheFile(dir + name + ".kaf", StorageType.EXT_FILE, true);
    }

    public CacheFile getImagePath() {
        return new CacheFile(dir + name + ".jpgg", StorageType.EXT_FILE, true);
    }

    public CacheFile getSoundPath(int index) {
        return new CacheFile(dir + name + "__" + index + ".amrr", StorageType.EXT_FILE, true);
    }

    /**
     * The value of a header line ("key:value") of the .kaf file, or null when the file has no
     * such line or cannot be read.
     */
    private String readHeader(String key) {
        try {
            InputStream is = AppSession.getInstance().game.getStorage().openInput(getAnimationPath());
            Scanner scanner = new Scanner(is, "UTF-8");
            try {
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    if (line.equals(END_HEADERS)) {
                        break;
                    }
                    if (line.startsWith(key + ":")) {
                        return line.substring(key.length() + 1).trim();
                    }
                }
            } finally {
                scanner.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "cannot read the header of " + name, e);
        }
        return null;
    }

    /**
     * The codec version the cartoon was recorded with (the header's "version:", e.g. "2.1.0"),
     * as the conversion server takes it.
     */
    public String getMetadata() {
        return readHeader("version");
    }

    /**
     * The length of the cartoon in milliseconds (the header's "total:"), 0 when unknown.
     */
    public long getDuration() {
        String total = readHeader("total");
        try {
            return total == null ? 0L : Long.parseLong(total);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
