/*
 * Background task that renames the .amr sound files in one fixed folder on external storage to the
 * .amrr extension, then records the outcome in the app settings under SOUND_FILE_CONVERT.
 * doInBackground hands its arguments to convertSoundFiles, which does all the work and returns
 * null.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;

import java.io.File;

public class SoundFileConverter extends AsyncTask<Void, Void, Void> {

	private final static String tag = SoundFileConverter.class.getName();

	@Override
	protected Void doInBackground(Void... voids) {
		return convertSoundFiles(voids);
	}

	// Renames every .amr file in the animations folder to .amrr
	protected Void convertSoundFiles(Void voids[]) {
		try {
			String path = Environment.getExternalStorageDirectory().toString()
					+ "/examplestudio/kafshdoozak2/"
					+ "/animations/";

			File file_list = new File(path);
			// listFiles returns null when the folder is missing or can't be read. That case counts
			// as nothing to convert and still marks the conversion done.
			File[] list = file_list.listFiles();
			// renameAll stays true only if every rename succeeds. A single failed rename means the
			// setting is not written at all.
			boolean renameAll = true;
			int cntr = 0;
			if (list != null) {
				Log.i(tag, "Starting to Convert .amr files");

				for (File file : list) {
					if (file.getName().endsWith(".amr")) {

						String name = file.getName();
						// The name is cut at the last ".amr", so "clip.amr" becomes "clip" and
						// then "clip.amrr".
						name = (name.substring(0, name.lastIndexOf(".amr")));
						name += ".amrr";
						File newFile = new File(file_list, name);
						File oldFile = new File(file_list, file.getName());
						if (oldFile.renameTo(newFile))
							cntr++;
						else
							renameAll = false;
					}
				}
				if (renameAll) {
					Log.i(tag, "Successful rename. " + cntr
							+ " files converted");
					AppSession.getInstance().getSettings()
							.putBoolean(PrefKey.SOUND_FILE_CONVERT, true);
				}
			} else {
				Log.i(tag, "no File to convert");
				AppSession.getInstance().getSettings()
						.putBoolean(PrefKey.SOUND_FILE_CONVERT, true);
			}
		} catch (Throwable e) {
			// Any throwable from the scan or the renames stores false, so the conversion is not
			// marked done.
			Log.i(tag, e.getMessage() + "error in converting sound files");
			AppSession.getInstance().getSettings()
					.putBoolean(PrefKey.SOUND_FILE_CONVERT, false);
		}
		return null;
	}

}
