/*
 * Manages files cached in cache/ subdirectories of external app storage, which it gets from
 * AppSession's game storage. fetchCachedFile maps a URL to a local file: it reuses the file if it
 * exists, otherwise downloads it with one retry, and reports a CachedFile through a TaskResult.
 * downloadMissing downloads, in one batch, the sprites, backgrounds and frames whose files are
 * absent. createCacheDirectories makes the subdirectories used here. clearExpiredCaches reads two
 * timestamps from settings to empty the cartoon caches once per calendar day, and the event,
 * actor, scene and pack caches after 15 days.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.cache;

import ir.bratevan.android.wonderfulkafshdoozak.model.CardFrame;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalBackground;
import ir.bratevan.android.wonderfulkafshdoozak.model.ExternalSprite;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ImageDownloader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ImageLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ImageRequest;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class CacheManager {
    /**
     * The listener is called inside this method when the file is already cached. Otherwise it is
     * called from ImageLoader's callback after at most two download attempts.
     */
    public static void fetchCachedFile(CacheFileType tp, final String url, final Callback<TaskResult> onFinishListener) {
        // The file name is the text after the last slash; for example a/b/c.png gives c.png.
        // String.split drops trailing empty strings, so a/b/ gives b.
        String temp[] = url.split("/");
        final String fileName = temp[temp.length - 1];
        String localPath;
        String cacheFilePath;


        String tmpName;
        if (fileName.toLowerCase().endsWith(".jpg") ||
                fileName.toLowerCase().endsWith(".png") || fileName.toLowerCase().endsWith(".gif") ||
                fileName.toLowerCase().endsWith(".amr")) {
            // Names ending in .jpg, .png, .gif or .amr (checked in lowercase) get their last
            // character doubled, so c.png is stored as c.pngg and C.PNG as C.PNGG. Other names are
            // kept as they are.
            tmpName = fileName + fileName.charAt(fileName.length() - 1);
        } else {
            tmpName = fileName;
        }

        // The switch picks the subdirectory by type. localPath is the storage path used for the
        // existence check and as the download target, while cacheFilePath stays relative and goes
        // into the CachedFile that is handed back.
        FileIO s = AppSession.getInstance().game.getStorage();
        switch (tp) {
            case EVENT_IMAGE:
                localPath = s.getPath(new CacheFile("cache/events/" + tmpName, FileIO.StorageType.EXT_FILE, true));
                cacheFilePath = "cache/events/" + tmpName;
                break;
            case CARTOON_IMAGE:
                localPath = s.getPath(new CacheFile("cache/cartoonsImg/" + tmpName, FileIO.StorageType.EXT_FILE, true));
                cacheFilePath = "cache/cartoonsImg/" + tmpName;
                break;
            case CARTOON_ZIP:
                localPath = s.getPath(new CacheFile("cache/cartoonsZip/" + tmpName, FileIO.StorageType.EXT_FILE, true));
                cacheFilePath = "cache/cartoonsZip/" + tmpName;
                break;
            // Reached only by a constant added to CacheFileType that has no case here.
            default:
                throw new RuntimeException("cannot handle file type with value " + tp);
        }

        final File localFile = new File(localPath);
        final String localFileString = localPath;
        final String cacheFileString = cacheFilePath;
        // Any existing file counts as a cache hit, with no size or age check; only the clear
        // methods remove it.
        if (localFile.exists()) {
            TaskResult result = new TaskResult();
            result.setStatus(ResultStatus.SUCCESS);
            result.setAccount(new CachedFile(new CacheFile(cacheFilePath, FileIO.StorageType.EXT_FILE, true)));
            onFinishListener.onResult(result);
        } else {
            new ImageLoader().downloadFile(url, localFileString, new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult result) {
                    TaskResult cTaskResult = new TaskResult();
                    // On success, the downloader's own result object is passed on, with its
                    // account set to the CachedFile.
                    if (result.getStatus() == ResultStatus.SUCCESS) {
                        cTaskResult.setStatus(ResultStatus.SUCCESS);
                        result.setAccount(new CachedFile(new CacheFile(cacheFileString, FileIO.StorageType.EXT_FILE, true)));
                        onFinishListener.onResult(result);
                    } else { // Try once more!
                        // A failed first download leads to exactly one retry to the same path.
                        // That result goes to the listener whether or not it succeeded, with an
                        // account attached only on success.
                        new ImageLoader().downloadFile(url, localFileString, new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult result) {
                                TaskResult cTaskResult = new TaskResult();
                                if (result.getStatus() == ResultStatus.SUCCESS) {
                                    cTaskResult.setStatus(ResultStatus.SUCCESS);
                                    result.setAccount(new CachedFile(new CacheFile(cacheFileString, FileIO.StorageType.EXT_FILE, true)));
                                } else {
                                    cTaskResult.setStatus(ResultStatus.ERROR);
                                }
                                onFinishListener.onResult(result);

                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Builds an ImageRequest for each sprite, background and frame whose storage path has no file,
     * skipping null sets. If no requests are needed, it reports SUCCESS at once without
     * downloading. Any exception while building or starting the downloads reports ERROR.
     */
    public static void downloadMissing(Set<ExternalSprite> sprites, Set<ExternalBackground> backgrounds, Set<CardFrame> frames, final Callback<TaskResult> listener) {
        try {
            List<ImageRequest> requests = new ArrayList<ImageRequest>();
            if (sprites != null) {
                for (ExternalSprite sprite : sprites) {

                    if (!new File(AppSession.getInstance().game.getStorage().getPath(sprite)).exists()) {
                        requests.add(new ImageRequest(sprite.getUrl(), sprite));
                    }
                }
            }
            if (backgrounds != null) {
                for (ExternalBackground background : backgrounds) {

                    if (!new File(AppSession.getInstance().game.getStorage().getPath(background)).exists()) {
                        requests.add(new ImageRequest(background.getUrl(), background));
                    }
                }
            }

            if (frames != null) {
                for (CardFrame tempFrame : frames) {
                    if (!new File(AppSession.getInstance().game.getStorage().getPath(tempFrame)).exists()) {
                        requests.add(new ImageRequest(tempFrame.getUrl(), tempFrame));
                    }
                }
            }
            if (requests.size() > 0) {
                // The downloader's result is passed on unchanged.
                new ImageDownloader().download(requests, new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult result) {
                        listener.onResult(result);
                    }
                });
            } else {
                TaskResult result = new TaskResult();
                result.setStatus(ResultStatus.SUCCESS);
                listener.onResult(result);
            }

        } catch (Exception ex) {
            TaskResult result = new TaskResult();
            result.setStatus(ResultStatus.ERROR);
            listener.onResult(result);
        }
    }

    /**
     * Creates any of the seven cache subdirectories that are missing and returns whether all of
     * them exist or were made. success is checked before mkdirs, so once one mkdirs fails, success
     * stays false and later missing directories are not created. Directories that already exist do
     * not change the flag.
     */
    public static boolean createCacheDirectories() {
        boolean success = true;
        FileIO s = AppSession.getInstance().game.getStorage();

        File copyDirectory = new File(s.getPath(new CacheFile("cache/events/", FileIO.StorageType.EXT_FILE, true)));
        if (!copyDirectory.exists()) {
            success = true;
            if (success && copyDirectory.mkdirs())
                success = true;
            else
                success = false;
        } else {
            success = true;
        }

        File copyDirectory2 = new File(s.getPath(new CacheFile("cache/cartoonsImg/", FileIO.StorageType.EXT_FILE, true)));
        if (!copyDirectory2.exists()) {
            if (success && copyDirectory2.mkdirs())
                success = true;
            else
                success = false;
        }


        File copyDirectory4 = new File(s.getPath(new CacheFile("cache/cartoonsZip/", FileIO.StorageType.EXT_FILE, true)));
        if (!copyDirectory4.exists()) {
            if (success && copyDirectory4.mkdirs())
                success = true;
            else
                success = false;
        }
        // cartoonsUnZip has no CacheFileType, but clearCartoonCache empties it.
        File copyDirectory5 = new File(s.getPath(new CacheFile("cache/cartoonsUnZip/", FileIO.StorageType.EXT_FILE, true)));
        if (!copyDirectory5.exists()) {
            if (success && copyDirectory5.mkdirs())
                success = true;
            else
                success = false;
        }

        File actorsDir = new File(s.getPath(new CacheFile("cache/actors/", FileIO.StorageType.EXT_FILE, true)));
        if (!actorsDir.exists()) {
            if (success && actorsDir.mkdirs())
                success = true;
            else
                success = false;
        }

        File scenesDir = new File(s.getPath(new CacheFile("cache/scenes/", FileIO.StorageType.EXT_FILE, true)));
        if (!scenesDir.exists()) {
            if (success && scenesDir.mkdirs())
                success = true;
            else
                success = false;
        }

        File copyDirectory3 = new File(s.getPath(new CacheFile("cache/packUtils/", FileIO.StorageType.EXT_FILE, true)));
        if (!copyDirectory3.exists()) {
            if (success && copyDirectory3.mkdirs())
                success = true;
            else
                success = false;
        }


        return success;
    }

    /**
     * Clears the cartoon caches when the year, month or day of SHORT_CACHE_TIME differs from
     * today. For example, a time stored at 23:59 and checked at 00:01 clears after two minutes.
     */
    public static void clearExpiredCaches() {
        AppSession session = AppSession.getInstance();
        long lastShortCacheTime = session.getSettings().getLong(PrefKey.SHORT_CACHE_TIME, 0);
        if (lastShortCacheTime > 0) {
            Calendar lCalendar = Calendar.getInstance();
            lCalendar.setTimeInMillis(lastShortCacheTime);
            Calendar curCalendar = Calendar.getInstance();
            Date curDate = new Date();
            curCalendar.setTime(curDate);
            if (lCalendar.get(Calendar.YEAR) != curCalendar.get(Calendar.YEAR) || lCalendar.get(Calendar.MONTH) != curCalendar.get(Calendar.MONTH) || lCalendar.get(Calendar.DAY_OF_MONTH) != curCalendar.get(Calendar.DAY_OF_MONTH)) {
                clearCartoonCache();
                // The return value of clearCartoonCache is ignored, so the timestamp moves forward
                // even when some deletes failed.
                AppSession.getInstance().getSettings().putLong(PrefKey.SHORT_CACHE_TIME, new Date().getTime());
            }
        } else {
            // A zero or missing timestamp only records the current time, so the first run never
            // clears anything.
            AppSession.getInstance().getSettings().putLong(PrefKey.SHORT_CACHE_TIME, new Date().getTime());
        }

        long lastLongCacheTime = session.getSettings().getLong(PrefKey.LONG_CACHE_TIME, 0);
        if (lastLongCacheTime > 0) {
            Calendar lCalendar = Calendar.getInstance();
            lCalendar.setTimeInMillis(lastLongCacheTime);
            Calendar curCalendar = Calendar.getInstance();
            Date curDate = new Date();
            curCalendar.setTime(curDate);
            // The stored time plus 15 days must be strictly before now. A value stored on day 1 at
            // 10:00 therefore clears only after 10:00 on day 16.
            lCalendar.add(Calendar.DAY_OF_MONTH, 15);

            if (lCalendar.getTime().compareTo(curCalendar.getTime()) < 0) {
                clearEventCache();
                AppSession.getInstance().getSettings().putLong(PrefKey.LONG_CACHE_TIME, new Date().getTime());
            }
        } else {
            // As with the short cache, the first run only records the time.
            AppSession.getInstance().getSettings().putLong(PrefKey.LONG_CACHE_TIME, new Date().getTime());
        }


    }

    /**
     * Deletes the direct children of cartoonsZip, cartoonsUnZip and cartoonsImg, and returns false
     * if any delete failed or an exception was thrown. success is checked before each delete, so
     * after one failure the remaining files are left in place. File.delete does not remove a
     * non-empty directory, so such a child counts as a failure.
     */
    public static boolean clearCartoonCache() {
        boolean success = true;
        try {
            FileIO s = AppSession.getInstance().game.getStorage();
            File copyDirectory3 = new File(s.getPath(new CacheFile("cache/cartoonsZip/", FileIO.StorageType.EXT_FILE, true)));
            if (copyDirectory3.isDirectory()) {
                // listFiles returns null on an I/O error. The exception that follows is caught
                // below and turned into a false result.
                for (File children : copyDirectory3.listFiles()) {
                    if (success && children.delete())
                        success = true;
                    else
                        success = false;
                }
            }
            File copyDirectory4 = new File(s.getPath(new CacheFile("cache/cartoonsUnZip/", FileIO.StorageType.EXT_FILE, true)));
            if (copyDirectory4.isDirectory()) {
                for (File children : copyDirectory4.listFiles()) {
                    if (success && children.delete())
                        success = true;
                    else
                        success = false;
                }
            }
            File copyDirectory2 = new File(s.getPath(new CacheFile("cache/cartoonsImg/", FileIO.StorageType.EXT_FILE, true)));
            if (copyDirectory2.isDirectory()) {
                for (File children : copyDirectory2.listFiles()) {
                    if (success && children.delete())
                        success = true;
                    else
                        success = false;
                }
            }

        } catch (Exception ex) {
            success = false;
        }
        return success;
    }

    /**
     * Works the same way as clearCartoonCache for the events, actors, scenes and packUtils
     * directories. A failure in events leaves all later directories untouched, because each delete
     * checks success first.
     */
    public static boolean clearEventCache() {
        boolean success = true;
        try {
            FileIO s = AppSession.getInstance().game.getStorage();
            File copyDirectory = new File(s.getPath(new CacheFile("cache/events/", FileIO.StorageType.EXT_FILE, true)));
            if (copyDirectory.isDirectory()) {
                for (File children : copyDirectory.listFiles()) {
                    if (success && children.delete())
                        success = true;
                    else
                        success = false;
                }
            }

            File actorsDir = new File(s.getPath(new CacheFile("cache/actors/", FileIO.StorageType.EXT_FILE, true)));
            if (actorsDir.isDirectory()) {
                for (File children : actorsDir.listFiles()) {
                    if (success && children.delete())
                        success = true;
                    else
                        success = false;
                }
            }

            File scenesDir = new File(s.getPath(new CacheFile("cache/scenes/", FileIO.StorageType.EXT_FILE, true)));
            if (scenesDir.isDirectory()) {
                for (File children : scenesDir.listFiles()) {
                    if (success && children.delete())
                        success = true;
                    else
                        success = false;
                }
            }

            File copyDirectory3 = new File(s.getPath(new CacheFile("cache/packUtils/", FileIO.StorageType.EXT_FILE, true)));
            if (copyDirectory3.isDirectory()) {
                for (File children : copyDirectory3.listFiles()) {
                    if (success && children.delete())
                        success = true;
                    else
                        success = false;
                }
            }

        } catch (Exception ex) {
            success = false;
        }
        return success;
    }

}
