package ir.bratevan.android.wonderfulkafshdoozak.util.cartoon;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.util.CacheFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The cartoons saved in the gallery directory: one per .kaf file.
 */
public class AnimationStore {

    private static final String DIR = "/animations/";
    private static final String EXTENSION = ".kaf";
    private static final int MAX_NAME_LENGTH = 30;
    private static final String FORBIDDEN = "/\\:*?\"<>|";

    private final FileIO storage;

    public AnimationStore(FileIO storage) {
        this.storage = storage;
    }

    /**
     * The saved cartoons, newest first.
     */
    public List<Account> getAll() {
        List<Account> accounts = new ArrayList<Account>();
        File dir = new File(storage.getPath(new CacheFile(DIR, StorageType.EXT_FILE, true)));
        File[] files = dir.listFiles();
        if (files == null) {
            return accounts;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String fileName = file.getName();
            if (file.isFile() && fileName.endsWith(EXTENSION)) {
                accounts.add(new Account(fileName.substring(0, fileName.length() - EXTENSION.length())));
            }
        }
        return accounts;
    }

    public boolean isNameTaken(String name) {
        return new File(storage.getPath(new Account(name).getAnimationPath())).exists();
    }

    /**
     * A name is valid when it is not blank, has at most 30 characters, none of them one a file
     * name cannot hold, and no "__" (which separates the name from a sound part's number).
     */
    public static boolean isValidName(String name) {
        if (name == null || name.trim().isEmpty() || name.length() > MAX_NAME_LENGTH || name.contains("__")) {
            return false;
        }
        for (char c : name.toCharArray()) {
            if (FORBIDDEN.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
