/*
 * Recursively copies an asset folder from the Android AssetManager to a path on the file system.
 * copyAssets lists a folder and creates the target folder. It sends each entry either to
 * copyAsset, for a file, or back into itself, for a subfolder. copyAsset streams one asset through
 * copyStream. Errors are logged and returned as false rather than thrown. The per-entry results
 * are ANDed, so one failure makes the whole call false while the other entries are still copied.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.assets;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetCopier {

	private static final String tag = AssetCopier.class.getName();

	private static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		// Copies in 1 KB chunks until read returns -1. The streams are closed by the caller, not
		// here.
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
	}

	// Entries containing a dot are treated as files, the rest as folders
	public static boolean copyAssets(AssetManager assetManager,
			String fromAssetPath, String toPath) {
		try {
			// Trailing slashes are dropped so that joining with "/" below gives a single slash.
			// For example, "sounds/" becomes "sounds", and the entry path is "sounds/a.mp3".
			if (fromAssetPath.endsWith("/"))
				fromAssetPath = fromAssetPath.substring(0,
						fromAssetPath.length() - 1);
			if (toPath.endsWith("/"))
				toPath = toPath.substring(0, toPath.length() - 1);
			String[] files = assetManager.list(fromAssetPath);
			boolean res = true;
			File file = new File(toPath);

			// The mkdirs result is ignored, so an existing folder is fine.
			file.mkdirs();
			Log.i(tag, "Creating path : " + toPath);

			for (String file_name : files) {
				if (file_name.contains(".")) {
					// &= does not short-circuit, so later entries are still copied after an
					// earlier one fails.
					res &= copyAsset(assetManager, fromAssetPath + "/"
							+ file_name,
							toPath + "/"
									+ file_name);
				} else {
					res &= copyAssets(assetManager, fromAssetPath + "/"
							+ file_name, toPath + "/" + file_name);
				}
			}
			return res;
		} catch (Exception e) {
			Log.e(tag,
					"Could not copy from " + fromAssetPath + " to " + toPath, e);
			return false;
		}
	}

	private static boolean copyAsset(AssetManager assetManager,
			String fromAssetPath, String toPath) {
		try {
			boolean res = true;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				in = assetManager.open(fromAssetPath);
				File toFile = new File(toPath);
				toFile.createNewFile();
				out = new FileOutputStream(toPath);
				copyStream(in, out);
				out.flush();
			} finally {
				// The nested finally closes out even if closing in throws.
				try {
					if (in != null)
						in.close();
				} finally {
					if (out != null)
						out.close();
				}
			}
			return res;
		} catch (Exception e) {
			Log.e(tag,
					"Could not copy asset : " + fromAssetPath + " -> " + toPath,
					e);
			return false;
		}
	}

}
