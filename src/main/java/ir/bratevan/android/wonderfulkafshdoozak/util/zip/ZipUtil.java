/*
 * zip streams each listed file into one archive under its bare name. unzip walks the entries of an
 * archive in turn and writes each to a file under destDir, refusing names that resolve outside it.
 * Both share the buffered copy loop.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a cartoon's files (its .kaf and sound parts) for upload, and unpacks a downloaded one.
 */
public class ZipUtil {

    /**
     * Writes the files, each under its own file name, into a new zip at zipPath.
     */
    public static void zip(List<String> files, String zipPath) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            for (String path : files) {
                File file = new File(path);
                // Only the file name is kept, so two paths ending in the same name give a
                // duplicate entry, which ZipOutputStream rejects with an exception.
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    /**
     * Extracts every file of the zip into destDir, replacing files of the same name.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dir = new File(destDir);
        dir.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(dir, entry.getName());
                // The trailing separator makes the prefix test whole-segment: with destDir /d/out,
                // an entry resolving to /d/outer/f fails, as does ../f. Entries written before the
                // failing one stay on disk.
                if (!(file.getCanonicalPath() + File.separator)
                        .startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Zip entry outside destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Entries can arrive without entries for their folders, so the parents are created
                // here.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // Reads only the current entry, because the zip stream reports end of data at
                    // the entry's boundary.
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
