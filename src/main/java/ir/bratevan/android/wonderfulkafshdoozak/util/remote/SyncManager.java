/*
 * Synchronizes the stored packs and artworks with the server in two halves that run side by side,
 * and reports progress through callbacks supplied by the caller. startSync loads the pack list and
 * the artwork list from the server. Each list goes to a background task that compares server
 * entries with stored ones and marks changed items as pending. When both halves have succeeded and
 * items are still pending, PackSyncer handles them. finishSync closes the run once, then polls
 * until no pack or artwork is pending. Two static flags, shared by all instances, stop a half from
 * being launched again while it is still running.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote;

import android.os.AsyncTask;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.dao.ActorImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.dao.ActorRemover;
import ir.bratevan.android.wonderfulkafshdoozak.dao.ArtworkRepository;
import ir.bratevan.android.wonderfulkafshdoozak.dao.PackInstaller;
import ir.bratevan.android.wonderfulkafshdoozak.dao.SceneImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.model.Account;
import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.model.Artwork;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.common.callback.Callback;

import java.util.ArrayList;
import java.util.List;

public class SyncManager {
    private static final String LOG_TAG = SyncManager.class.getName();
    /**
     * Set when startSync launches the pack half and cleared when that half reports or finishSync
     * runs. It is static, so every SyncManager instance shares it, and any startSync skips the
     * pack half while it is set.
     */
    private static volatile boolean isPackSyncing = false;
    /**
     * Same role as isPackSyncing, for the artwork half.
     */
    private static volatile boolean isArtworkSyncing = false;
    /**
     * Session of the current run, set by startSync. The background tasks read its database, and
     * the pending checks read its packs.
     */
    private AppSession library;
    private Callback<TaskResult> packCallback;
    private Callback<TaskResult> artworkCallback;
    private Callback<TaskResult> startCallback;
    private Callback<TaskResult> finishCallback;
    /**
     * Run-wide result whose status starts as ERROR each run. finishSync copies the final status
     * into it, and the loader failure paths set its status before passing it to finishSync.
     */
    private TaskResult result;
    /**
     * Set by finishSync so that only the first finishing path of a run reaches finishCallback.
     * Later results, such as the other half completing after a failure, are dropped.
     */
    private boolean syncFinished;

    /**
     * Called after the pack task reports. A failure ends the run at once. On success the pack flag
     * is cleared first, so the follow-up step runs only when the artwork half has also cleared its
     * flag and the run is still open; the half that finishes last starts it. If items are still
     * pending, startCallback gets the shared result object and PackSyncer handles the rest, with
     * its result going to finishSync. Otherwise the run finishes with the pack result.
     */
    private void handlePackResult(TaskResult packResult) {
        isPackSyncing = false;
        if (packResult.getStatus() != ResultStatus.SUCCESS) {
            finishSync(packResult);
        } else if (!syncFinished && !isPackSyncing && !isArtworkSyncing) {
            if (hasPendingUpdates()) {
                Log.i(LOG_TAG, "image sync is start");
                startCallback.onResult(result);
                new PackSyncer().syncPacks(library,
                        new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult syncResult) {
                                finishSync(syncResult);
                            }
                        });
            } else {
                finishSync(packResult);
            }
        }
    }

    /**
     * Returns true only when no pack was pending at the moment of the call and no stored artwork
     * is pending. Along the way it clears and saves the pending flag of a pending pack whose
     * backgrounds, actors and card items are all done. Example: pack A is pending and all its
     * children are done. The first call clears A but returns false, because A was pending on
     * entry. The next call finds no pending pack and returns true if the artworks are done.
     */
    public static boolean isFullySynced(AppSession appSession) {
        boolean fullySynced = false;
        PackInstaller packInstaller =
                new PackInstaller(appSession.database);
        boolean noPackPending = true;
        // Once a pending item has been found, the following packs are not checked again.
        boolean status = false;
        for (Pack pack : appSession.getProducts()) {
            if (pack.isUpdatePending()) {
                if (!status) {
                    for (Background background : pack.getBackgrounds()) {
                        if (background.isUpdatePending()) {
                            status = true;
                            break;
                        }
                    }
                }
                if (!status) {
                    for (Actor actor : pack.getActors()) {
                        if (actor.isUpdatePending()) {
                            status = true;
                            break;
                        }
                    }
                }
                if (!status) {
                    for (CardItem cardItem : pack.getCardItems()) {
                        if (cardItem.isUpdatePending()) {
                            status = true;
                            break;
                        }
                    }
                }
                if (!status) {
                    pack.setUpdatePending(false);
                    packInstaller.update(pack, appSession.database);
                }
                // Set for every pack that was pending on entry, including one cleared just above,
                // so such a call cannot return true.
                noPackPending = false;
            }
        }
        // Checked even after a pending pack was found. A pending artwork returns fullySynced while
        // it still holds its initial false.
        for (Artwork artwork : new ArtworkRepository().getAll(appSession.database)) {
            if (artwork.isUpdatePending()) {
                return fullySynced;
            }
        }
        fullySynced = noPackPending;
        return fullySynced;
    }

    /**
     * Same flow as handlePackResult, for the artwork half. A failure ends the run, and success
     * continues only once the pack half has also cleared its flag and the run is not yet finished.
     * Here startCallback receives the artwork result itself rather than the shared result object.
     */
    private void handleArtworkResult(TaskResult artworkResult) {
        isArtworkSyncing = false;
        if (artworkResult.getStatus() != ResultStatus.SUCCESS) {
            finishSync(artworkResult);
        } else if (!syncFinished && !isPackSyncing && !isArtworkSyncing) {
            if (hasPendingUpdates()) {
                startCallback.onResult(artworkResult);
                new PackSyncer().syncPacks(library,
                        new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult syncResult) {
                                finishSync(syncResult);
                            }
                        });

            } else {
                finishSync(artworkResult);
            }
        }
    }

    /**
     * Calls library.loadData before reading the packs, so the check reads the session's reloaded
     * data. Returns true on the first pending pack, or else on the first pending artwork read from
     * the database.
     */
    private boolean hasPendingUpdates() {
        library.loadData();
        for (Pack pack : library.getProducts()) {
            if (pack.isUpdatePending()) {
                return true;
            }
        }
        for (Artwork artwork : new ArtworkRepository().getAll(library.database)) {
            if (artwork.isUpdatePending()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the run at most once, guarded by syncFinished. Both flags are cleared even if the other
     * half has not reported yet; that half's later result then stops at the syncFinished check. On
     * failure, finishCallback gets the failing result at once. On success it is not called
     * directly: UpdateWaitTask polls, and finishCallback receives its result, which is SUCCESS
     * when everything settles or ERROR after about five minutes.
     */
    private void finishSync(TaskResult syncResult) {
        if (syncFinished) {
            return;
        }
        syncFinished = true;
        Log.i(LOG_TAG, "image sync finished with result : " + syncResult.getStatus());
        isPackSyncing = false;
        isArtworkSyncing = false;
        result.setStatus(syncResult.getStatus());
        if (syncResult.getStatus() == ResultStatus.SUCCESS) {
            // Runs on THREAD_POOL_EXECUTOR rather than plain execute(), which uses the shared
            // serial executor on current Android versions. The long poll therefore does not queue
            // behind, or hold back, other AsyncTasks of the app.
            new UpdateWaitTask(
                    new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult syncResult) {
                            finishCallback.onResult(syncResult);
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new TaskResult[]{syncResult});
        } else {
            finishCallback.onResult(syncResult);
        }
    }

    /**
     * Starts a run: resets the run state, stores the callbacks, then launches each half unless its
     * static flag shows it is still running. Each half first loads data from the server and runs
     * its background merge task only if that succeeds. The anonymous callbacks read the callback
     * fields when they fire, so a later startSync on the same instance sends results still in
     * flight to the new callbacks. The lock covers only the launching; results arrive later,
     * outside it.
     */
    public synchronized void startSync(final AppSession appSession,
                                       final Callback<TaskResult> packCallback,
                                       final Callback<TaskResult> artworkCallback,
                                       final Callback<TaskResult> startCallback,
                                       final Callback<TaskResult> finishCallback) {
        // A new result object per run, with status ERROR until finishSync copies a final status
        // into it.
        result = new TaskResult();
        result.setStatus(ResultStatus.ERROR);
        syncFinished = false;
        this.packCallback = packCallback;
        this.artworkCallback = artworkCallback;
        this.startCallback = startCallback;
        this.finishCallback = finishCallback;
        library = appSession;
        // The synced pack ids are cleared here because linkNewItems and applyItemUpdates add the id
        // of each pack they touch. By the end it holds only the ids from this run.
        appSession.getSyncedPackIds().clear();
        Log.i(LOG_TAG, "sync pack with server starts");
        if (!isPackSyncing) {
            isPackSyncing = true;
            final PackSyncTask packSyncTask =
                    new PackSyncTask(new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult syncResult) {
                            Log.i(LOG_TAG, "packSynchronizer is done, result is: " + syncResult.getStatus());
                            // Reloads the session after the task has written to the database,
                            // before packCallback and the pending check run.
                            appSession.loadData();
                            SyncManager.this.packCallback.onResult(syncResult);
                            handlePackResult(syncResult);
                        }
                    });
            Log.i(LOG_TAG, "get pack...");
            // On success the loader's TaskResult is handed unchanged to PackSyncTask, which reads
            // the pack list from its account field.
            new PackListLoader().loadPacks(appSession.getUser(), true, null, true,
                    new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult syncResult) {
                            if (syncResult.getStatus() == ResultStatus.SUCCESS) {
                                Log.i(LOG_TAG, "get pack is done successfully, packSynchronizer starts");
                                // Passing a TaskResult[] to the raw execute(Object...) hands over
                                // the array itself, so doInBackground can cast its Object[] back
                                // to TaskResult[].
                                packSyncTask.execute(new TaskResult[]{syncResult});
                            } else {
                                Log.i(LOG_TAG, "error in get pack");
                                // A loader failure skips handlePackResult and ends the run
                                // directly. The flag is cleared so a later startSync can launch
                                // the pack half again.
                                isPackSyncing = false;
                                SyncManager.this.packCallback.onResult(syncResult);
                                result.setStatus(syncResult.getStatus());
                                finishSync(result);
                            }
                        }
                    });
        }
        if (!isArtworkSyncing) {
            isArtworkSyncing = true;
            final ArtworkSyncTask artworkSyncTask =
                    new ArtworkSyncTask(new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult syncResult) {
                            Log.i(LOG_TAG, "artworkSynchronizer is done, result is: " + syncResult.getStatus());
                            SyncManager.this.artworkCallback.onResult(syncResult);
                            handleArtworkResult(syncResult);
                        }
                    });
            Log.i(LOG_TAG, "get artworks...");
            new ArtworkFetcher().fetch(appSession.getUser(), null,
                    new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult syncResult) {
                            if (syncResult.getStatus() == ResultStatus.SUCCESS) {
                                Log.i(LOG_TAG, "artworks info get successfully, artworkSynchronizer starts");
                                // On success, artworkCallback is called twice in a run: once here
                                // with the fetch result, and again when ArtworkSyncTask reports.
                                SyncManager.this.artworkCallback.onResult(syncResult);
                                artworkSyncTask.execute(new TaskResult[]{syncResult});
                            } else {
                                Log.i(LOG_TAG, "erro in getting artworks info ");
                                // Same failure path as the pack loader: clear the flag, report,
                                // and end the run without handleArtworkResult.
                                SyncManager.isArtworkSyncing = false;
                                SyncManager.this.artworkCallback.onResult(syncResult);
                                result.setStatus(syncResult.getStatus());
                                finishSync(result);
                            }
                        }
                    });
        }
    }

    /**
     * Background merge for the artwork half. doInBackground compares server artworks with stored
     * ones, and onPostExecute passes the result to the callback on the main thread.
     */
    private class ArtworkSyncTask
            extends AsyncTask {
        private final Callback<TaskResult> callback;
        private final String LOG_TAG = ArtworkSyncTask.class.getName();

        ArtworkSyncTask(final Callback<TaskResult> callback) {
            this.callback = callback;
        }

        /**
         * Updates only stored artworks. For each stored artwork whose id appears in the server
         * list with a different version, the new version is copied, the artwork is marked pending
         * and it is written back. Server artworks with no stored match are ignored, and stored
         * artworks missing from the server stay as they are. Example: stored id 5 has version 1
         * and server id 5 has version 2, so the version becomes 2 and the artwork turns pending.
         * An ERROR request returns ERROR without touching the database.
         */
        protected TaskResult mergeArtworkInfo(final TaskResult... request) {
            final TaskResult task = request[0];
            final TaskResult result = new TaskResult();
            result.setStatus(ResultStatus.ERROR);
            switch (task.getStatus()) {
                case SUCCESS:
                    // Every item is cast to Artwork, so an item of any other type ends the task
                    // with a ClassCastException.
                    final PackList<Account> packList = (PackList<Account>) task.getAccount();
                    final List<Artwork> fetchedArtworks = new ArrayList<Artwork>();
                    if (packList.getItems() != null &&
                            packList.getItems().size() > 0) {
                        for (Account account : packList.getItems()) {
                            final Artwork artwork = (Artwork) account;
                            fetchedArtworks.add(artwork);
                        }
                    }
                    final List<Artwork> artworks =
                            new ArtworkRepository().getAll(library.database);
                    final ArtworkRepository artworkRepository = new ArtworkRepository();
                    for (Artwork localArtwork : artworks) {
                        for (Artwork fetchedArtwork : fetchedArtworks) {
                            // A nested scan, so the work grows with stored times fetched artworks.
                            // A server id listed twice is compared once per occurrence.
                            if (localArtwork.getId().equals(fetchedArtwork.getId())) {
                                if (localArtwork.getVersion() != fetchedArtwork.getVersion()) {
                                    localArtwork.setVersion(fetchedArtwork.getVersion());
                                    localArtwork.setUpdatePending(true);
                                    artworkRepository.update(localArtwork, library.database);
                                }
                            }
                        }
                    }
                    result.setStatus(ResultStatus.SUCCESS);
                    break;
                case ERROR:
                    break;
            }
            return result;
        }

        protected void deliverResult(final TaskResult result) {
            this.callback.onResult(result);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return mergeArtworkInfo((TaskResult[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            deliverResult((TaskResult) result);
        }
    }

    /**
     * Background poll started by finishSync after a successful run. Its result, not the sync
     * result, goes to finishCallback.
     */
    private class UpdateWaitTask
            extends AsyncTask {
        private final String LOG_TAG = UpdateWaitTask.class.getName();
        private final Callback<TaskResult> callback;

        UpdateWaitTask(final Callback<TaskResult> callback) {
            this.callback = callback;
        }

        // Polls every five seconds, for up to five minutes, until everything is synced.
        protected TaskResult waitForUpdates(TaskResult... params) {
            // The parameters are not read. The status starts as ERROR and becomes SUCCESS only
            // when isFullySynced returns true.
            TaskResult taskResult = new TaskResult();
            taskResult.setStatus(ResultStatus.ERROR);
            final long startTime = System.currentTimeMillis();
            while (true) {
                Log.i(LOG_TAG, "check if all updates are done");
                // The timeout is checked before each poll, so the last check happens a little
                // after 300000 ms, about five minutes, from the start. A run that settles later is
                // reported as ERROR.
                if ((System.currentTimeMillis() - startTime) > 5 * 60 * 1000) {
                    break;
                }
                // isFullySynced also saves cleared pack flags, so each round does database writes
                // on this background thread. It reports true only on a call that finds no pack
                // pending, so a pack cleared in one round is confirmed five seconds later.
                if (isFullySynced(library)) {
                    taskResult.setStatus(ResultStatus.SUCCESS);
                    break;
                }
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and polling continues until success or timeout.
                    Log.e(LOG_TAG, "error occurred in sleeping Async thread");
                }
            }
            return taskResult;
        }

        protected void deliverResult(TaskResult result) {
            this.callback.onResult(result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return waitForUpdates((TaskResult[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            deliverResult((TaskResult) result);
        }
    }

    /**
     * Background merge for the pack half. runPackSync sorts the server packs into groups, and the
     * helper methods write each group to the database, marking entries that need files as pending.
     */
    private class PackSyncTask
            extends AsyncTask {
        private final Callback<TaskResult> callback;
        private final String LOG_TAG = PackSyncTask.class.getName();

        PackSyncTask(final Callback<TaskResult> callback) {
            this.callback = callback;
        }

        /**
         * For packs the server no longer reports as purchased, or unpurchased packs it marks
         * deleted. A pack whose deleted flag is now set is removed; any other pack is saved as not
         * purchased.
         */
        private void updateItemFiles(List<Pack> packs) {
            for (Pack pack : packs) {
                if (pack.isDeleted()) {
                    new PackInstaller(library.database).delete(pack, library.database);
                } else {
                    pack.setPurchased(false);
                    new PackInstaller(library.database).update(pack, library.database);
                }
            }
        }

        /**
         * For packs the server now reports as purchased while the stored copy is not. The lists
         * are index-aligned pairs built by runPackSync, so localPacks.get(i) is the stored copy of
         * the i-th remote pack, and a shorter localPacks would throw. Remote actors and
         * backgrounds are saved on external storage, marked pending and pointed at the stored
         * pack. The stored pack is marked purchased and pending, and its id is recorded. Card
         * items are not handled here.
         */
        private void linkNewItems(List<Pack> localPacks, List<Pack> remotePacks) {
            int i = 0;
            PackInstaller packInstaller = new PackInstaller(library.database);
            for (Pack pack : remotePacks) {
                // Actors.
                ActorImageSaver actorImageSaver = new ActorImageSaver(pack);
                for (Actor actor : pack.getActors()) {
                    actor.setActive(true);
                    actor.setPack(localPacks.get(i));
                    actor.setStorageType(StorageType.EXT_FILE);
                    actor.setUpdatePending(true);
                    actorImageSaver.save(actor, library.database);
                }
                // Backgrounds.
                SceneImageSaver sceneImageSaver = new SceneImageSaver(pack);
                for (Background background : pack.getBackgrounds()) {
                    background.setActive(true);
                    background.setPack(localPacks.get(i));
                    background.setStorageType(StorageType.EXT_FILE);
                    background.setUpdatePending(true);
                    sceneImageSaver.save(background, library.database);
                }
                // Pack sync status.
                localPacks.get(i).setUpdatePending(true);
                localPacks.get(i).setPurchased(true);
                library.getSyncedPackIds().add(localPacks.get(i).getId());
                packInstaller.update(localPacks.get(i), library.database);
                i++;
            }
        }

        /**
         * Merges server actors into a stored pack by id and returns whether anything was new or
         * changed. Example: stored ids 1 (v1) and 2 (v1), server ids 1 (v2) and 3 (v1). Actor 1
         * takes the new version, image path, name and url; actor 3 is attached to the pack as new;
         * both are saved pending; actor 2 stays, since nothing is removed. The method returns
         * true. Equal versions leave an actor unchanged.
         */
        private boolean mergeFileEntries(List<Actor> localActors,
                                        List<Actor> remoteActors,
                                        Pack pack) {
            boolean changed = false;
            List<Actor> newActors = new ArrayList<Actor>();
            List<Actor> changedActors = new ArrayList<Actor>();
            for (Actor remoteActor : remoteActors) {
                // Stays true only when no stored actor has this id, which puts the remote actor in
                // newActors.
                boolean match = true;
                for (Actor localActor : localActors) {
                    if (localActor.getId().equals(remoteActor.getId())) {
                        match = false;
                        if (localActor.getVersion() !=
                                remoteActor.getVersion()) {
                            localActor.setVersion(remoteActor.getVersion());
                            localActor.setImagePath(remoteActor.getImagePath());
                            localActor.setName(remoteActor.getName());
                            localActor.setImageUrl(remoteActor.getImageUrl());
                            changedActors.add(localActor);
                        }
                    }
                }
                if (match) {
                    newActors.add(remoteActor);
                }
            }
            ActorImageSaver imageSaver = new ActorImageSaver(pack);
            if (changedActors.size() > 0 ||
                    newActors.size() > 0) {
                changed = true;
            }
            for (Actor actor : changedActors) {
                actor.setUpdatePending(true);
                actor.setActive(true);
                imageSaver.save(actor, library.database);
            }
            for (Actor actor : newActors) {
                actor.setPack(pack);
                actor.setStorageType(StorageType.EXT_FILE);
                actor.setActive(true);
                actor.setUpdatePending(true);
                imageSaver.save(actor, library.database);
            }
            return changed;
        }

        /**
         * Stores packs that are not yet in the database. Actors and backgrounds are saved only for
         * purchased packs. A pack the server marks deleted and not purchased is skipped entirely.
         * Every other pack has its card items saved and is set active, external and pending, not
         * bundled. Its id is recorded in the synced ids and it is inserted.
         */
        private void applyItemUpdates(List<Pack> packs) {
            for (Pack pack : packs) {
                if (pack.isPurchased()) {
                    // Actor.
                    ActorImageSaver actorImageSaver = new ActorImageSaver(pack);
                    for (Actor actor : pack.getActors()) {
                        actor.setStorageType(StorageType.EXT_FILE);
                        actor.setUpdatePending(true);
                        actor.setActive(true);
                        actorImageSaver.save(actor, library.database);
                    }
                    // Background.
                    SceneImageSaver sceneImageSaver = new SceneImageSaver(pack);
                    for (Background background : pack.getBackgrounds()) {
                        background.setStorageType(StorageType.EXT_FILE);
                        background.setUpdatePending(true);
                        background.setActive(true);
                        sceneImageSaver.save(background, library.database);
                    }
                }
                if (!pack.isDeleted() || pack.isPurchased()) {
                    ActorRemover actorRemover = new ActorRemover(pack);
                    for (CardItem cardItem : pack.getCardItems()) {
                        cardItem.setStorageType(StorageType.EXT_FILE);
                        cardItem.setUpdatePending(true);
                        cardItem.setActive(true);
                        actorRemover.save(cardItem, library.database);
                    }
                    pack.setActive(true);
                    pack.setStorageType(StorageType.EXT_FILE);
                    pack.setUpdatePending(true);
                    pack.setBundled(false);
                    pack.setActive(true);
                    library.getSyncedPackIds().add(pack.getId());
                    new PackInstaller(library.database).insert(pack, library.database);
                }
            }
        }

        /**
         * Applies server changes to stored packs whose version differs; the lists are
         * index-aligned pairs, as in linkNewItems. Actors and backgrounds are merged only when the
         * server pack is purchased; card items are always merged. The pending flag is overwritten
         * with whether any merge found new or changed entries, so a version change with identical
         * children leaves the pack not pending. Version, title, price, description and order are
         * then copied from the server pack and saved.
         */
        private void copyItemFields(List<Pack> remotePacks, List<Pack> localPacks) {
            int i = 0;
            PackInstaller packInstaller =
                    new PackInstaller(library.database);
            for (Pack pack : localPacks) {
                boolean actorsChanged = false;
                boolean sceneChanged = false;
                if (remotePacks.get(i).isPurchased()) {
                    actorsChanged = mergeFileEntries(pack.getActors(),
                            remotePacks.get(i).getActors(), pack);
                    sceneChanged = mergeArtworkEntries(pack.getBackgrounds(),
                            remotePacks.get(i).getBackgrounds(), pack);
                }
                boolean cardsChanged = mergeLyricEntries(pack.getCardItems(),
                        remotePacks.get(i).getCardItems(), pack);
                pack.setUpdatePending(actorsChanged ||
                        sceneChanged || cardsChanged);
                pack.setVersion(remotePacks.get(i).getVersion());
                pack.setTitle(remotePacks.get(i).getTitle());
                pack.setPrice(remotePacks.get(i).getPrice());
                pack.setDescription(remotePacks.get(i).getDescription());
                pack.setOrder(remotePacks.get(i).getOrder());
                packInstaller.update(pack, library.database);
                i++;
            }
        }

        /**
         * Same id-and-version merge as mergeFileEntries, for backgrounds. A changed background
         * takes the server version, image url and image path, but no name.
         */
        private boolean mergeArtworkEntries(List<Background> localBackgrounds,
                                            List<Background> remoteBackgrounds,
                                            Pack pack) {
            boolean changed = false;
            List<Background> newBackgrounds = new ArrayList<Background>();
            List<Background> changedBackgrounds = new ArrayList<Background>();
            for (Background remoteBackground : remoteBackgrounds) {
                boolean match = true;
                for (Background localBackground : localBackgrounds) {
                    if (localBackground.getId().equals(remoteBackground.getId())) {
                        match = false;
                        if (localBackground.getVersion() !=
                                remoteBackground.getVersion()) {
                            localBackground.setVersion(remoteBackground.getVersion());
                            localBackground.setImageUrl(remoteBackground.getImageUrl());
                            localBackground.setImagePath(remoteBackground.getImagePath());
                            changedBackgrounds.add(localBackground);
                        }
                    }
                }
                if (match) {
                    newBackgrounds.add(remoteBackground);
                }
            }
            SceneImageSaver sceneImageSaver = new SceneImageSaver(pack);
            if (changedBackgrounds.size() > 0 ||
                    newBackgrounds.size() > 0) {
                changed = true;
            }
            for (Background background : changedBackgrounds) {
                background.setUpdatePending(true);
                background.setActive(true);
                sceneImageSaver.save(background, library.database);
            }
            for (Background background : newBackgrounds) {
                background.setPack(pack);
                background.setStorageType(StorageType.EXT_FILE);
                background.setActive(true);
                background.setUpdatePending(true);
                sceneImageSaver.save(background, library.database);
            }
            return changed;
        }

        /**
         * Same merge for card items, except that a changed card item takes only the server
         * version; its other fields stay as stored.
         */
        private boolean mergeLyricEntries(List<CardItem> localCardItems,
                                          List<CardItem> remoteCardItems,
                                          Pack pack) {
            boolean changed = false;
            List<CardItem> newCardItems = new ArrayList<CardItem>();
            List<CardItem> changedCardItems = new ArrayList<CardItem>();
            for (CardItem remoteLyricItem : remoteCardItems) {
                boolean match = true;
                for (CardItem localLyricItem : localCardItems) {
                    if (localLyricItem.getId().equals(remoteLyricItem.getId())) {
                        match = false;
                        if (localLyricItem.getVersion() !=
                                remoteLyricItem.getVersion()) {
                            localLyricItem.setVersion(remoteLyricItem.getVersion());
                            changedCardItems.add(localLyricItem);
                        }
                    }
                }
                if (match) {
                    newCardItems.add(remoteLyricItem);
                }
            }
            ActorRemover actorRemover = new ActorRemover(pack);
            if (changedCardItems.size() > 0 ||
                    newCardItems.size() > 0) {
                changed = true;
            }
            for (CardItem cardItem : changedCardItems) {
                cardItem.setUpdatePending(true);
                cardItem.setActive(true);
                actorRemover.save(cardItem, library.database);
            }
            for (CardItem cardItem : newCardItems) {
                cardItem.setPack(pack);
                cardItem.setStorageType(StorageType.EXT_FILE);
                cardItem.setActive(true);
                cardItem.setUpdatePending(true);
                actorRemover.save(cardItem, library.database);
            }
            return changed;
        }

        /**
         * Compares each server pack with the stored packs by id. A pack absent locally goes to
         * newPacks. A version difference adds a remote/local pair to remotePacks and localPacks. A
         * purchase change to purchased adds a pair to the ForNewFiles lists. A change to not
         * purchased, or a stored unpurchased pack the server marks deleted, copies the server
         * deleted flag and goes to updatedPacks. A pack can land in the version group and in one
         * other group.
         */
        protected TaskResult runPackSync(final TaskResult... request) {
            final TaskResult task = request[0];
            final TaskResult result =
                    new TaskResult();
            result.setStatus(ResultStatus.ERROR);
            switch (task.getStatus()) {
                case SUCCESS:
                    final List<Pack> remotePacks =
                            new ArrayList<Pack>();
                    final List<Pack> localPacks =
                            new ArrayList<Pack>();
                    final List<Pack> newPacks =
                            new ArrayList<Pack>();
                    final List<Pack> localPacksForNewFiles =
                            new ArrayList<Pack>();
                    final List<Pack> remotePacksForNewFiles =
                            new ArrayList<Pack>();
                    final List<Pack> updatedPacks =
                            new ArrayList<Pack>();
                    // The account field of the loader result carries the server pack list, and
                    // each item is cast to Pack.
                    final PackList<Account> packList = (PackList<Account>) task.getAccount();
                    final List<Pack> fetchedPacks =
                            new ArrayList<Pack>();
                    if (packList.getItems() != null &&
                            packList.getItems().size() > 0) {
                        for (Account account : packList.getItems()) {
                            final Pack pack = (Pack) account;
                            fetchedPacks.add(pack);
                        }
                    }
                    final List<Pack> packs =
                            new PackInstaller(library.database).getAll(library.database);
                    for (Pack fetchedPack : fetchedPacks) {
                        boolean newPack = true;
                        for (Pack pack : packs) {
                            if (fetchedPack.getId().equals(pack.getId())) {
                                newPack = false;
                                if (fetchedPack.getVersion() !=
                                        pack.getVersion()) {
                                    remotePacks.add(fetchedPack);
                                    localPacks.add(pack);
                                }
                                if (fetchedPack.isPurchased() != pack.isPurchased()) {
                                    if (fetchedPack.isPurchased()) {
                                        localPacksForNewFiles.add(pack);
                                        remotePacksForNewFiles.add(fetchedPack);
                                        newPack = false;
                                    } else {
                                        pack.setDeleted(fetchedPack.isDeleted());
                                        updatedPacks.add(pack);
                                        newPack = false;
                                    }
                                } else if (!pack.isPurchased() && fetchedPack.isDeleted()) {
                                    pack.setDeleted(fetchedPack.isDeleted());
                                    updatedPacks.add(pack);
                                }
                            }
                        }
                        if (newPack) {
                            newPacks.add(fetchedPack);
                        }
                    }
                    // The same stored Pack object can be in both localPacksForNewFiles and
                    // localPacks. copyItemFields, which runs last, therefore sees what
                    // linkNewItems set, including the pending flag it then overwrites.
                    updateItemFiles(updatedPacks);
                    linkNewItems(localPacksForNewFiles, remotePacksForNewFiles);
                    applyItemUpdates(newPacks);
                    copyItemFields(remotePacks, localPacks);
                    result.setStatus(ResultStatus.SUCCESS);
                    break;
                // An ERROR input returns ERROR with nothing written.
                case ERROR:
                    break;
            }
            return result;
        }

        protected void deliverResult(final TaskResult result) {
            this.callback.onResult(result);
        }

        @Override
        protected Object doInBackground(final Object[] params) {
            return runPackSync((TaskResult[]) params);
        }

        @Override
        protected void onPostExecute(final Object result) {
            deliverResult((TaskResult) result);
        }
    }
}
