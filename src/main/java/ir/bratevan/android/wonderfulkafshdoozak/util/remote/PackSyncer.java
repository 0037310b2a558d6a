/*
 * Brings locally stored packs and artworks up to date with the server in a background task.
 * syncPacks records the AppSession and starts a SyncTask. The task reloads session data, walks
 * every pack flagged as update-pending, and either starts an image download for active packs or
 * clears the flag and saves inactive ones through PackInstaller. It then requests each pending
 * artwork from ImageLoader and, on success, writes the bytes to game storage and saves the artwork
 * record. The TaskResult starts as SUCCESS and is passed to the callback on the main thread.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.dao.ArtworkRepository;
import ir.bratevan.android.wonderfulkafshdoozak.dao.PackInstaller;
import ir.bratevan.android.wonderfulkafshdoozak.model.Artwork;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ArtworkType;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ArtworkData;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.common.callback.Callback;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class PackSyncer {
    private static final String TAG = PackSyncer.class.getName();
    /**
     * Shared with the inner task, which reads it when it runs rather than when it is created, so a
     * later syncPacks call on the same instance changes the session a still-queued task uses.
     */
    private AppSession appSession;

    public PackSyncer() {
    }

    public void syncPacks(AppSession appSession, Callback<TaskResult> onComplete) {
        this.appSession = appSession;
        try {
            // If scheduling on the serial executor throws an Exception, it is logged and a new
            // task is started with execute().
            new SyncTask(onComplete).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        } catch (Exception e) {
            Log.e(TAG, "error occurred in executing async task", e);
            new SyncTask(onComplete).execute();
        }
    }

    private class SyncTask extends AsyncTask<Void, Void, TaskResult> {

        private Callback<TaskResult> callback;

        public SyncTask(Callback<TaskResult> onComplete) {
            this.callback = onComplete;
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            return sync(params);
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            deliver(result);
        }

        protected TaskResult sync(Void...params) {
            TaskResult result = new TaskResult();
            // Starts as SUCCESS and is set to ERROR only inside the artwork callbacks; pack
            // downloads and pack updates never change it.
            result.setStatus(ResultStatus.SUCCESS);

            // loadData runs before getProducts so the loop works on the session's freshly loaded
            // pack list.
            appSession.loadData();
            List<Pack> products = appSession.getProducts();
            ArtworkRepository artworkRepository = new ArtworkRepository();
            List<Artwork> artworks = artworkRepository.getAll(appSession.database);
            ImageLoader imageLoader = new ImageLoader();

            for (Pack pack : products) {
                // Packs without a pending update are skipped entirely.
                if (pack.isUpdatePending()) {
                    if (pack.isActive()) {
                        // The download runs on its own and its callback only logs the outcome, so
                        // this loop does not wait for it and the pack's pending flag is not
                        // touched here.
                        PackImageDownloader downloader = new PackImageDownloader();
                        downloader.downloadPacks(pack, appSession, new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult result) {
                                Log.i(TAG, "download pack with name " + pack.getName() + " with result : " + result.getStatus());
                            }
                        });
                    } else {
                        // The pending flag is cleared on the object before update is called, so
                        // the value handed to PackInstaller already has it off.
                        CacheManager.clearEventCache();
                        pack.setUpdatePending(false);
                        // retry the update once when it fails
                        if (new PackInstaller(appSession.database).update(pack, appSession.database) != 0) {
                            // The return value of this second call is not checked.
                            new PackInstaller(appSession.database).update(pack, appSession.database);
                        }
                    }
                }
            }
            for (Artwork artwork : artworks) {
                if (artwork.isUpdatePending()) {
                    // Each pending artwork is requested by name and version for the session user.
                    // The loop only starts the requests; each reply is handled in its own
                    // callback.
                    imageLoader.downloadImage(
                        ArtworkType.ARTWORK,
                        artwork.getName(),
                        artwork.getVersion(),
                        appSession.getUser(),
                        new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult result1) {
                                switch (result1.getStatus()) {
                                    case SUCCESS: {
                                        // The flag and storage type are set before the record is
                                        // saved, so the repository update stores the new values.
                                        artwork.setUpdatePending(false);
                                        artwork.setStorageType(StorageType.EXT_FILE);

                                        try {
                                            // The image bytes from the ArtworkData payload go to
                                            // the artwork's storage location, and the stream is
                                            // closed in finally even when write throws.
                                            OutputStream local = appSession.game.getStorage().openOutput(artwork);
                                            try {
                                                local.write(((ArtworkData)result1.getAccount()).getData());
                                            } finally {
                                                local.close();
                                            }

                                            // A nonzero return from the repository update marks
                                            // the result as ERROR; this is the same TaskResult
                                            // object that sync returns.
                                            if (artworkRepository.update(artwork, appSession.database) != 0) {
                                                result.setStatus(ResultStatus.ERROR);
                                            }

                                        } catch (IOException e) {
                                            result.setStatus(ResultStatus.ERROR);
                                            Log.e(TAG, "error in writing image data on disk");
                                        }

                                        break;
                                    }
                                    case UNAUTHORIZED:
                                    case NOT_FOUND:
                                    case DUPLICATED_ENTITY:
                                    case NETWORK_ERROR:
                                    // Each failure status only logs the artwork name and then
                                    // falls through to the default break, so the artwork stays
                                    // pending for a later sync.
                                    case ERROR: {
                                        Log.e(TAG, "error in getting artwork image with name: " + artwork.getName());
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                        }
                    );
                }
            }

            return result;
        }

        protected void deliver(TaskResult result) {
            callback.onResult(result);
        }
    }
}
