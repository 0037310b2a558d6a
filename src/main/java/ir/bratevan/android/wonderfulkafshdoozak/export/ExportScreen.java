/*
 * Drives the cartoon export screen: it packs the animation file and its numbered sound files into
 * a zip, uploads it, polls the server until conversion ends, downloads the resulting mp4 and
 * offers it for sharing. Five overlay controllers held in a ControllerStack switch the UI between
 * ticket choice, ticket purchase, conversion progress, cancel confirmation and share, and each
 * overlay is handed the shared elementMap to find its sprites. Taps arrive through
 * ExportTouchListener, which calls tryStartExport, buySilverTicket, cancelExport or onBackPressed.
 * An export starts only while ticketTimer reports not expired, and the ticket time is persisted
 * under LAST_FREE_SILVER_TICKET_TIME so it carries across screens.
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextPaint;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.gallery.GalleryScreen;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.MoveMode;
import ir.bratevan.android.wonderfulkafshdoozak.stage.TimeoutListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.ConvertServers;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.DurationFormatter;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.CheckBox;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.conversion.ConvertStatusChecker;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.download.DownloadListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.download.DownloadResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.download.DownloadState;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.download.DownloadTask;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.upload.CartoonInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.upload.CartoonUploader;
import ir.bratevan.android.wonderfulkafshdoozak.util.network.upload.Quality;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdAvailabilityChecker;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerStack;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.RecommendationCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.TapsellAdLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CoinManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.CoinResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ConvertResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.android.wonderfulkafshdoozak.util.zip.ZipUtil;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.util.CacheFile;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.util.coin.CoinConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ExportScreen extends AbstractScreen implements AdListener {
    private static final String TAG = ExportScreen.class.getName();
    /**
     * Maps each ExportElement key to its sprite; the overlay controllers receive this same map, so
     * adding or removing a key (as setFreeTicketVisible does) changes what they can see.
     */
    private Map<ExportElement, UiElement> elementMap;

    /**
     * Ad loader behind the free-ticket button; onEnter registers this screen as its listener, so
     * results come back through onAdFinished.
     */
    private TapsellAdLoader controller;
    /**
     * Holds the current overlay; onBackPressed compares its current entry by identity against the
     * five state fields below.
     */
    private ControllerStack stateMachine;
    private Paint titlePaint;
    private Paint smallPaint;
    private Paint valuePaint;

    private ImageSprite backgroundElement;
    private ImageSprite backElement;
    private ImageSprite ticketElement;
    private ImageSprite highQualityElement;
    private ImageSprite ticketWindowElement;
    private ImageSprite cancelElement;
    private ImageSprite shareElement;
    private ImageSprite yesElement;
    private ImageSprite noElement;
    private ImageSprite freeTicketElement;
    private ImageSprite purchaseTicketElement;
    /**
     * Whether the caller reported a free ticket on offer; the free-ticket button is shown only
     * when this is true and ticketTimer is expired.
     */
    private boolean freeTicketGranted;
    /**
     * Stored ticket time read from settings in the constructor and cleared to 0 after a coin
     * purchase.
     */
    private long lastFreeTicketTime;

    private CheckBox uploadCheckbox;
    private CheckBox convertCheckbox;
    private CheckBox downloadCheckbox;

    /**
     * Upload request metadata; passed in by the second constructor, otherwise built lazily by
     * getExportRequest.
     */
    private CartoonInfo exportRequest;
    private ProgressIndicator progressIndicator;
    private CountdownTicket ticketTimer;

    /**
     * Local path of the downloaded mp4, set only on a successful download and used by the share
     * button.
     */
    private String videoPath;
    /**
     * The three network steps of one export; each is null until its stage begins, which is why
     * cancelExport checks each before cancelling.
     */
    private CartoonUploader uploadTask;
    private DownloadTask downloadTask;
    private ConvertStatusChecker convertTask;
    /**
     * Set by cancelExport so that error callbacks arriving afterwards skip reportError; reset to
     * false when a new export starts.
     */
    private boolean cancelled;
    /**
     * Quality of the pending or running export; null after the ticket button is tapped, which
     * makes a purchase return to the idle overlay instead of exporting.
     */
    private Quality exportQuality;

    /**
     * Invisible touch target registered with the touch container; tapping it behaves like the back
     * button.
     */
    private DashedBox dummyCanceler;
    /**
     * Set when the share chooser is opened; suspend reports a share event only when it is true.
     */
    private boolean shared;

    private ViewController idleState;
    private ViewController waitState;
    private ViewController convertState;
    private ViewController shareState;
    private ViewController cancelState;

    /**
     * Source cartoon being exported: supplies duration, name, metadata and the storage paths of
     * the animation and sound files.
     */
    private Account exportInfo;
    private String waitingText;

    /**
     * Marks the start of the current export and is used for the total duration in analytics.
     */
    private long startTime;
    /**
     * Time offset handed in by the caller and added to this screen's own running time in
     * pauseAndSaveTime.
     */
    private long elapsedMillis;
    /**
     * Marks when this screen was created; unlike startTime it is not reset per export.
     */
    private long startTimeMillis;

    /**
     * Builds every sprite, checkbox and overlay, registers the touchable ones with a single
     * TouchOffsetContainer and starts in the idle overlay.
     */
    public ExportScreen(AppSession session, Account info, long elapsedMillis, boolean freeTicketGranted) {
        super(session);
        this.freeTicketGranted = freeTicketGranted;

        this.elapsedMillis = elapsedMillis;
        elementMap = new HashMap<>();
        controller = new TapsellAdLoader();
        initPaints(session);

        String uploadText = session.game.getString(R.string.upload_cartoon);
        String downloadText = session.game.getString(R.string.download_cartoon);
        String convertText = session.game.getString(R.string.convert_cartoon);
        waitingText = session.game.getString(R.string.waiting_ticket);

        exportInfo = info;

        // Sprites are looked up by the asset names held in ExportButton; the two boolean flags are
        // false only for the background and ticket window.
        backgroundElement = ButtonFactory.create(ExportButton.BACKGROUND.getName(), false, false, images, session);
        backElement = ButtonFactory.create(ExportButton.BACK.getName(), true, true, images, session);
        highQualityElement = ButtonFactory.create(ExportButton.HIGH_QUALITY.getName(), true, true, images, session);
        ticketElement = ButtonFactory.create(ExportButton.TICKET.getName(), true, true, images, session);
        ticketWindowElement = ButtonFactory.create(ExportButton.TICKET_WINDOW.getName(), false, false, images, session);
        cancelElement = ButtonFactory.create(ExportButton.CANCEL.getName(), true, true, images, session);
        shareElement = ButtonFactory.create(ExportButton.SHARE.getName(), true, true, images, session);
        yesElement = ButtonFactory.create(ExportButton.YES.getName(), true, true, images, session);
        noElement = ButtonFactory.create(ExportButton.NO.getName(), true, true, images, session);
        freeTicketElement = ButtonFactory.create(ExportButton.FREE_TICKET.getName(), true, true, images, session);
        purchaseTicketElement = ButtonFactory.create(ExportButton.PURCHASE_TICKET.getName(), true, true, images, session);

        // The progress animation length depends on the cartoon duration; exportInfo must already
        // be assigned above because isDurationBetween reads it.
        progressIndicator = new ProgressIndicator(session, 30);
        progressIndicator.hide();
        progressIndicator.setColor(0, 255, 255, 255);
        progressIndicator.setSize(Dimens.scale(228.0F));
        long duration = info.getDuration();
        // Both bounds are exclusive: 20000 ms gives 2000; 45000 ms gives 45000*2/30 = 3000; 90000
        // ms gives 90000*1.7/30 = 5100; exactly 30000 fails both checks and gives 30000*1.7/30 =
        // 1700.
        if (isDurationBetween(0L, 30000L)) {
            progressIndicator.setDuration(2000L);
        } else if (isDurationBetween(30000L, 60000L)) {
            progressIndicator.setDuration(duration * 2L / 30L);
        } else {
            progressIndicator.setDuration((long) (duration * 1.7 / 30));
        }
        // The persisted ticket time and the caller's elapsedMillis seed ticketTimer;
        // pauseAndSaveTime writes the value that the next screen reads here.
        lastFreeTicketTime = session.getSettings().getLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L);
        ticketTimer = new CountdownTicket(session.dbHelper.getAsset(ExportButton.CROSS.getName()), 1, 86400000L, lastFreeTicketTime, titlePaint, smallPaint, elapsedMillis);

        // The three checkboxes stack vertically at one scaled x and are ticked one by one as
        // upload, conversion and download finish.
        uploadCheckbox = new CheckBox(session.dbHelper, uploadText, valuePaint, Dimens.scale(634.0F), Dimens.scale(303.0F));
        convertCheckbox = new CheckBox(session.dbHelper, convertText, valuePaint, Dimens.scale(634.0F), Dimens.scale(345.0F));
        downloadCheckbox = new CheckBox(session.dbHelper, downloadText, valuePaint, Dimens.scale(634.0F), Dimens.scale(385.0F));

        dummyCanceler = new DashedBox.Builder().setVisible(false).setSize(1000.0F, 600.0F).build();

        initCoinContainer();

        // Added to the draw list directly; the remaining sprites are not added here.
        images.add(ticketTimer);
        images.add(uploadCheckbox);
        images.add(convertCheckbox);
        images.add(downloadCheckbox);
        images.add(getCoinContainer());

        // Elements registered with this container receive touches via ExportTouchListener; those
        // registered with a null callback go into the map only and are not touchable here.
        TouchOffsetContainer<UiElement> container = new TouchOffsetContainer();
        registerElement(backgroundElement, ExportElement.BACKGROUND, null);
        registerElement(uploadCheckbox, ExportElement.CHECKBOX_UPLOAD, null);
        registerElement(convertCheckbox, ExportElement.CHECKBOX_CONVERT, null);
        registerElement(downloadCheckbox, ExportElement.CHECKBOX_DOWNLOAD, null);
        registerElement(backElement, ExportElement.BACK, container);
        registerElement(purchaseTicketElement, ExportElement.PURCHASE_TICKET, container);
        registerElement(getCoinContainer(), ExportElement.COIN_CONTAINER, container);
        registerElement(dummyCanceler, ExportElement.DUMMY_CANCELER, container);
        registerElement(highQualityElement, ExportElement.HIGH_QUALITY, container);
        registerElement(ticketElement, ExportElement.TICKET, container);
        registerElement(ticketTimer, ExportElement.CROSS, container);
        registerElement(ticketWindowElement, ExportElement.TICKET_WINDOW, container);
        registerElement(cancelElement, ExportElement.CANCEL, container);
        registerElement(shareElement, ExportElement.SHARE, container);
        registerElement(yesElement, ExportElement.YES, container);
        registerElement(noElement, ExportElement.NO, container);
        registerElement(freeTicketElement, ExportElement.FREE_TICKET, container);
        // Must run after the FREE_TICKET registration above, because a false value removes that
        // key again, and before the overlays below receive the map.
        setFreeTicketVisible(ticketTimer.isExpired() && freeTicketGranted);

        // Each overlay receives elementMap; the wait overlay also gets ticketTimer and the convert
        // overlay the progress indicator.
        idleState = new TicketOverlay(elementMap);
        waitState = new PurchaseOverlay(elementMap, ticketTimer);
        convertState = new ConvertMessageOverlay(elementMap, session, progressIndicator);
        shareState = new ConvertFinishOverlay(elementMap, session);
        cancelState = new CancelConvertOverlay(elementMap);

        stateMachine = new ControllerStack();
        // The screen always opens in the ticket-choice overlay.
        stateMachine.navigateTo(idleState);
        container.setListener(new ExportTouchListener());
        ticketTimer.setListener(new TicketTimerListener());
        listeners.add(container);

        session.trackScreen(AnalyticsLabels.ScreenName.EXPORT);
        // Captured last so pauseAndSaveTime measures from the end of construction.
        startTimeMillis = System.currentTimeMillis();
    }

    /**
     * Same as the main constructor but with prepared upload metadata, which getExportRequest then
     * returns instead of building its own.
     */
    public ExportScreen(AppSession session, Account info, CartoonInfo exportRequest, long elapsedMillis, boolean freeTicketGranted) {
        this(session, info, elapsedMillis, freeTicketGranted);
        this.exportRequest = exportRequest;
    }

    /**
     * Only GALLERY opens a screen; any other id leaves screen null and nothing happens.
     */
    private void openScreen(ScreenId type) {
        AbstractScreen screen = null;
        switch (type) {
            case GALLERY:
                screen = new GalleryScreen(session, MoveMode.NONE);
                break;
        }
        if (screen != null) {
            session.registerScreen(screen);
            session.game.setScreen(screen);
        }
    }

    /**
     * Shared failure path for every export stage; the user-facing message is shown by each caller,
     * so it appears even when cancelled skips this body.
     */
    private void reportError(ExportError errorCode) {
        if (!cancelled) {
            // Clears the stored ticket time and sets the count back to 1, so a failed export does
            // not use up the ticket.
            session.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L);
            ticketTimer.setCount(1);
            openScreen(ScreenId.GALLERY);
            progressIndicator.hide();
            session.game.getDisplayManager().setKeepScreenOn(false);
            // Logs two events: an overall export result tagged "Error" by quality, and an
            // incomplete-export event carrying the stage name from ExportError.
            session.trackEvent(AnalyticsLabels.EventCategory.EXPORT, exportQuality == Quality.HIGH ? AnalyticsLabels.EventAction.HIGH_QUALITY : AnalyticsLabels.EventAction.LOW_QUALITY, "Error", 0L);
            session.trackEvent(AnalyticsLabels.EventCategory.INCOMPLETE_EXPORT, AnalyticsLabels.EventAction.ERROR, errorCode.getText(), 0L);
        }
    }

    /**
     * Title and small paints are left-aligned white at 60 and 30 scaled units; the value paint is
     * right-aligned white at 30 and draws the checkbox labels.
     */
    private void initPaints(AppSession session) {
        titlePaint = session.paints.getPaint();
        // Copies the shared paint so the color, size and alignment set here do not change the
        // shared paint.
        titlePaint = new TextPaint(titlePaint);
        titlePaint.setColor(-1);
        titlePaint.setTextSize(Dimens.scale(60.0F));
        titlePaint.setTextAlign(Paint.Align.LEFT);
        // Copies the already-configured title paint, so only the text size has to change.
        smallPaint = new Paint(titlePaint);
        smallPaint.setTextSize(Dimens.scale(30.0F));
        valuePaint = session.paints.getPaint();
        valuePaint = new TextPaint(valuePaint);
        valuePaint.setColor(-1);
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        valuePaint.setTextSize(Dimens.scale(30.0F));
    }

    /**
     * Runs the full pipeline: zip, upload, poll conversion, download; each step starts from the
     * previous step's success callback, and every failure branch shows a notice and calls
     * reportError.
     */
    private void startExport(Quality quality) {
        exportQuality = quality;
        Log.i(TAG, "Animation Started Convert with length of " + exportInfo.getDuration());
        startTime = System.currentTimeMillis();
        // The same random server key is used for both upload and status polling, so the status
        // query goes to the server that received the file.
        String serverKey = ConvertServers.randomConvertServer();
        // The uuid names the zip and identifies the job to the status checker.
        final String uuid = UUID.randomUUID().toString();
        String filename = uuid + ".zip";
        final CacheFile cacheFile = new CacheFile("cache/cartoonsZip/" + filename, FileIO.StorageType.EXT_FILE, true);
        try {
            int frameNo = 0;
            List<String> listFiles = new ArrayList<String>();
            // The zip lists the animation file first, then sound files 0, 1, 2... for as long as
            // they exist.
            listFiles.add(session.game.getStorage().getPath(exportInfo.getAnimationPath()));
            String frameName;
            // collect frame files until the first missing index
            while (true) {
                frameName = session.game.getStorage().getPath(exportInfo.getSoundPath(frameNo));
                File frameFile = new File(frameName);
                if (frameFile.exists()) {
                    listFiles.add(frameName);
                } else {
                    break;
                }
                ++frameNo;
            }

            // Zipped into external-storage cache; the cache file is deleted on any upload result
            // or on an exception thrown before the upload callback.
            ZipUtil.zip(listFiles, session.game.getStorage().getPath(cacheFile));
            uploadTask = new CartoonUploader();
            uploadTask.upload(false, session.game.getStorage().getPath(cacheFile), serverKey, uuid, exportInfo.getMetadata(), quality, getExportRequest(), new Callback<TaskResult>() {
                @Override
                public void onResult(final TaskResult result) {
                    try {
                        Log.i(TAG, "export service info : " + result.getStatus());
                        // Deleted before the status check, so the zip is gone whatever the
                        // outcome.
                        session.game.getStorage().delete(cacheFile);
                        if (result.getStatus() == ResultStatus.SUCCESS) {
                            uploadCheckbox.setChecked(true);
                            // Upload success is treated as the point where the ticket is used: the
                            // timer restarts and the time is persisted.
                            pauseAndSaveTime();
                            final long duration = System.currentTimeMillis() - startTime;
                            Log.i(TAG, "Upload Completed! the Duration was " + duration / 1000L + " seconds");
                            final long uploadTime = System.currentTimeMillis();
                            // Conversion polling starts only after a successful upload and reuses
                            // its uuid and server key.
                            convertTask = new ConvertStatusChecker();
                            convertTask.checkStatus(uuid, serverKey, new Callback<TaskResult>() {
                                @Override
                                public void onResult(TaskResult ret) {
                                    try {
                                        // Conversion counts as done only when the status is
                                        // SUCCESS and the last poll no longer reported the
                                        // conversion as running (body "true").
                                        if (ret.getStatus() == ResultStatus.SUCCESS && !((ConvertResult) ret.getAccount()).isConverting()) {
                                            convertCheckbox.setChecked(true);
                                            final long duration2 = System.currentTimeMillis() - uploadTime;
                                            Log.i(TAG, "convert in server Completed! the Duration was " + duration2 / 1000L + " seconds");
                                            final long convertTime = System.currentTimeMillis();

                                            // The download source is the string form of the upload
                                            // result's account, and the file is named after the
                                            // cartoon with an .mp4 suffix.
                                            downloadTask = new DownloadTask(result.getAccount().toString(), exportInfo.getName() + ".mp4", session, new DownloadListener() {

                                                @Override
                                                public void onDownloadStatus(DownloadResult downloadResult) {
                                                    try {
                                                        // On success the indicator hides, screen-on is
                                                        // released and the share overlay opens; total
                                                        // seconds run from startTime, e.g. a 95400 ms run
                                                        // logs 95.
                                                        if (downloadResult.getState() == DownloadState.SUCCESS) {
                                                            videoPath = downloadResult.getPath();
                                                            downloadCheckbox.setChecked(true);
                                                            progressIndicator.hide();
                                                            session.game.getDisplayManager().setKeepScreenOn(false);
                                                            // From the share overlay onBackPressed checks ad
                                                            // availability and may reset the screen for another
                                                            // export.
                                                            stateMachine.navigateTo(shareState);
                                                            long totalSeconds = (System.currentTimeMillis() - startTime) / 1000L;
                                                            final long duration2 = System.currentTimeMillis() - convertTime;
                                                            Log.i(TAG, "Download Completed! the Duration was " + duration2 / 1000L + " seconds");
                                                            Log.i(TAG, "Export Finished! the Duration was " + totalSeconds + " seconds");
                                                            session.trackEvent(AnalyticsLabels.EventCategory.EXPORT, quality == Quality.HIGH ? AnalyticsLabels.EventAction.HIGH_QUALITY : AnalyticsLabels.EventAction.LOW_QUALITY, DurationFormatter.formatDuration(exportInfo.getDuration()), totalSeconds);
                                                        } else {
                                                            // A non-success download state shows its own notice
                                                            // before reportError.
                                                            progressIndicator.hide();
                                                            showNotifyError(session.game.getString(R.string.download_fail), 3000L);
                                                            reportError(ExportError.DOWNLOAD);
                                                        }
                                                    } catch (Throwable t) {
                                                        reportError(ExportError.DOWNLOAD);
                                                        showNotifyError(session.game.getString(R.string.convert_error), 3000L);
                                                    }
                                                }
                                            });
                                            downloadTask.start();

                                        } else {
                                            // A non-success status, or a success whose result
                                            // still reports converting, both end as a
                                            // check-cartoon error.
                                            reportError(ExportError.CHECK_CARTOON);
                                            showNotifyError(session.game.getString(R.string.convert_error), 3000L);

                                        }
                                    } catch (Throwable t) {
                                        showNotifyError(session.game.getString(R.string.convert_error), 3000L);
                                        reportError(ExportError.CHECK_CARTOON);
                                    }
                                }
                            });
                        } else if (result.getStatus() == ResultStatus.SERVER_BUSY) {
                            // A busy server gets its own message and error code; any other upload
                            // status is reported as an upload error.
                            showNotifyError(session.game.getString(R.string.server_busy), 3000L);
                            reportError(ExportError.SERVER_BUSY);
                        } else {
                            showNotifyError(session.game.getString(R.string.convert_error), 3000L);
                            reportError(ExportError.UPLOAD);
                        }
                    } catch (Throwable t) {
                        showNotifyError(session.game.getString(R.string.convert_error), 3000L);
                        reportError(ExportError.UPLOAD);
                    }
                }
            });
        } catch (Throwable t) {
            // Catches failures before or during the upload call, including zipping; the cache file
            // is removed here because the upload callback never ran.
            showNotifyError(session.game.getString(R.string.convert_error), 3000L);
            reportError(ExportError.OTHER);
            session.game.getStorage().delete(cacheFile);
        }
    }

    /**
     * Stores the element under its key and, when a callback is given, also adds it to that
     * callback's element list.
     */
    private void registerElement(UiElement element, ExportElement type, ElementCallback<UiElement> callback) {
        elementMap.put(type, element);
        if (callback != null) {
            callback.add(element);
        }
    }

    /**
     * Starts immediately only while ticketTimer is not expired; otherwise shows the waiting notice
     * and moves to the purchase overlay, remembering the quality so a later purchase resumes this
     * export.
     */
    private void tryStartExport(Quality quality) {
        if (!ticketTimer.isExpired()) {
            cancelled = false;
            stateMachine.navigateTo(convertState);
            progressIndicator.show();
            // The screen is kept on for the whole export and released on success, error or cancel.
            session.game.getDisplayManager().setKeepScreenOn(true);
            startExport(quality);
        } else {
            showSecondaryNotifyError(waitingText, 3000l);
            enterWaitState(quality);
        }
    }

    /**
     * Records the quality (possibly null) before switching, since buySilverTicket reads it after
     * the purchase.
     */
    private void enterWaitState(Quality quality) {
        exportQuality = quality;
        stateMachine.navigateTo(waitState);
    }

    /**
     * Hides the button first, then either re-adds the FREE_TICKET key and shows it, or removes the
     * key so the overlays no longer find it.
     */
    private void setFreeTicketVisible(boolean visible) {
        freeTicketElement.setVisible(false);
        if (visible) {
            elementMap.put(ExportElement.FREE_TICKET, freeTicketElement);
            freeTicketElement.setVisible(true);
        } else {
            freeTicketElement.setVisible(false);
            if (elementMap.containsValue(freeTicketElement)) {
                elementMap.remove(ExportElement.FREE_TICKET);
            }
        }
    }

    /**
     * Spends coins for a ticket; the update loop stops during the network call and restarts in
     * every result branch.
     */
    private void buySilverTicket() {
        updateLoop.stop();
        CoinManager manager = new CoinManager();
        // Asks CoinManager to consume an encoded amount of 25; on success the response carries the
        // new encoded balance.
        manager.consumeCoin(CoinConverter.encode(25L), new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        long newBalance = CoinConverter.decode(((CoinResponse) result.getAccount()).getCoins());
                        session.getUser().setCoins(newBalance);
                        // Clearing the stored time and setting the count to 1 gives a fresh
                        // ticket, and both ticket buttons are hidden afterwards.
                        session.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L);
                        lastFreeTicketTime = 0L;
                        ticketTimer.setCount(1);
                        setFreeTicketVisible(false);
                        purchaseTicketElement.setVisible(false);
                        // With no pending quality (ticket button path) the screen returns to idle;
                        // otherwise the pending export is retried, which now passes the ticket
                        // check if the timer reports not expired.
                        if (exportQuality == null) {
                            stateMachine.navigateTo(idleState);
                        } else {
                            tryStartExport(exportQuality);
                        }
                        updateLoop.start();
                        updateCoins(newBalance);
                        session.trackEvent(AnalyticsLabels.EventCategory.COIN_SPENT, AnalyticsLabels.EventAction.EXPORT_TICKET, null, 0L);
                        break;
                    case NOT_ENOUGH:
                        // Not enough coins leaves the ticket state unchanged and only notifies and
                        // logs.
                        updateLoop.start();
                        showNotice(R.string.not_enough_coin);
                        showInternetNotice();
                        session.trackEvent(AnalyticsLabels.EventCategory.ENTER_COIN, AnalyticsLabels.EventAction.NOT_ENOUGH, AnalyticsLabels.ScreenName.EXPORT.getScreenName(), 0L);
                        Log.e(TAG, "not enough coin to buy silver ticket");
                        break;
                    default:
                        updateLoop.start();
                        break;
                }
            }
        });

    }

    /**
     * Restarts the ticket timer and persists the time used by the next screen's timer: with
     * elapsedMillis 5000 and this screen created 20000 ms ago, 25000 is stored.
     */
    private void pauseAndSaveTime() {
        ticketTimer.restart();
        long timeEspan = System.currentTimeMillis() - startTimeMillis + elapsedMillis;
        session.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, timeEspan);
    }

    /**
     * Cancels whichever network stages have started, clears the checkboxes, logs cancel analytics
     * and saves the ticket time as upload success does.
     */
    private void cancelExport() {
        if (uploadTask != null) {
            uploadTask.cancel(true);
        }
        if (convertTask != null) {
            convertTask.cancel(true);
        }
        if (downloadTask != null) {
            downloadTask.cancel();
        }

        uploadCheckbox.setChecked(false);
        downloadCheckbox.setChecked(false);
        convertCheckbox.setChecked(false);
        session.trackEvent(AnalyticsLabels.EventCategory.EXPORT, exportQuality == Quality.HIGH ? AnalyticsLabels.EventAction.HIGH_QUALITY : AnalyticsLabels.EventAction.LOW_QUALITY, "Cancel", 0L);
        // The label is the formatted time spent since startTime, and the value is the cartoon
        // length in whole seconds.
        session.trackEvent(AnalyticsLabels.EventCategory.INCOMPLETE_EXPORT, AnalyticsLabels.EventAction.CANCEL, DurationFormatter.formatDuration(System.currentTimeMillis() - startTime), exportInfo.getDuration() / 1000L);
        progressIndicator.hide();
        session.game.getDisplayManager().setKeepScreenOn(false);
        // Set before pauseAndSaveTime; any failure callback from a stage still in flight now skips
        // reportError.
        cancelled = true;
        pauseAndSaveTime();
    }

    /**
     * Each tick runs the base tick, then calls destroy on the state stack, then updates the update
     * loop.
     */
    @Override
    public void onTick(float deltaTime) {
        super.onTick(deltaTime);
        stateMachine.destroy();
        updateLoop.update();
    }

    /**
     * Attaches the state stack to the canvas before the update loop draws on it.
     */
    @Override
    protected void initialize(Canvas2 canvas) {
        stateMachine.attach(canvas);
        updateLoop.draw(canvas);
    }

    /**
     * A fully watched ad grants a ticket the same way a purchase does, clears the stored time and
     * hides the free-ticket button; an incomplete one only shows a notice.
     */
    @Override
    public void onAdFinished(boolean isSuccess) {
        if (isSuccess) {
            session.getSettings().putLong(PrefKey.LAST_FREE_SILVER_TICKET_TIME, 0L);
            ticketTimer.setCount(1);
            showNotifyError(session.game.getString(R.string.tapsell_ticket_successful), 3000L);
            setFreeTicketVisible(false);
        } else {
            showSecondaryNotifyError(session.game.getString(R.string.tapsell_watch_incomplete), 3000L);
        }
    }

    @Override
    public void onAdLoaded(boolean isSuccess) {

    }

    /**
     * Strict comparison on both ends, so a duration equal to start or end returns false.
     */
    public boolean isDurationBetween(long start, long end) {
        return exportInfo.getDuration() > start && exportInfo.getDuration() < end;
    }

    /**
     * Stops the progress animation and reports a share only if the share button was used during
     * this visit.
     */
    @Override
    protected void suspend() {
        progressIndicator.stop();
        if (shared) {
            session.trackEvent(AnalyticsLabels.EventCategory.SHARE, AnalyticsLabels.EventAction.EXPORT_SHARE, null, 0L);
        }
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.EXPORT;
    }

    /**
     * Back behaviour depends on the current overlay: idle leaves the screen, converting asks for
     * cancel confirmation, share may reset for another export, and any other overlay steps back to
     * the previous one.
     */
    @Override
    public void onBackPressed() {
        ViewController currentState = stateMachine.getCurrent();
        if (currentState == idleState) {
            // Returns to the parent screen if one was set and clears the link; otherwise falls
            // back to the gallery.
            if (getParentScreen() != null) {
                session.game.setScreen(getParentScreen());
                setParentScreen(null);
            } else {
                openScreen(ScreenId.GALLERY);
            }
        } else if (currentState == convertState) {
            stateMachine.navigateTo(cancelState);
        } else if (currentState == shareState) {
            // Leaving the share overlay counts as declining to share; the update loop pauses while
            // ad availability is checked.
            session.trackEvent(AnalyticsLabels.EventCategory.SHARE, AnalyticsLabels.EventAction.NO, AnalyticsLabels.ScreenName.EXPORT.getScreenName(), 0L);
            updateLoop.stop();
            AdAvailabilityChecker controller = new AdAvailabilityChecker();
            controller.checkAd(new RecommendationCallback() {
                @Override
                public void onRecommendationResult(boolean result, boolean hasFreeTicket, long elapsedMillis) {
                    updateLoop.start();
                    if (result) {
                        // On success the offer, elapsed time and checkboxes are refreshed, and the
                        // screen returns to idle for a new export; on failure it shows a
                        // connection error and goes to the gallery.
                        freeTicketGranted = result && hasFreeTicket;
                        setFreeTicketVisible(freeTicketGranted);
                        ExportScreen.this.elapsedMillis = elapsedMillis;
                        stateMachine.navigateTo(idleState);
                        uploadCheckbox.setChecked(false);
                        convertCheckbox.setChecked(false);
                        downloadCheckbox.setChecked(false);
                        shared = false;
                    } else {
                        showNotifyError(session.game.getString(R.string.error_connection_server), 4000L);
                        openScreen(ScreenId.GALLERY);
                    }
                }
            });

        } else {
            // Covers the wait and cancel overlays.
            stateMachine.navigateTo(stateMachine.getPrevious());
        }
    }

    /**
     * Built once on first use and then reused; the user name falls back to a default string when
     * null, empty or 40 or more characters long, e.g. a 45-character name is replaced.
     */
    public CartoonInfo getExportRequest() {
        if (exportRequest == null) {
            String userName = AppSession.getInstance().getUser().getName();
            if (userName == null || userName.length() >= 40 || userName.length() <= 0)
                userName = AppSession.getInstance().game.getString(R.string.user_export_empty_name);
            exportRequest = new CartoonInfo();
            exportRequest.setUserName(userName);
            exportRequest.setName(exportInfo.getName());
            exportRequest.setVerified(false);
        }
        return exportRequest;
    }

    /**
     * Runs on each entry: restarts the progress animation, routes ad results to this screen and
     * rebuilds the coin container.
     */
    @Override
    protected void onEnter() {
        progressIndicator.start();
        controller.setListener(this);
        initCoinContainer();
    }

    /**
     * When the timer fires, the count returns to 1, and in the purchase overlay the purchase
     * button is hidden.
     */
    private class TicketTimerListener implements TimeoutListener {
        @Override
        public void onTimeout() {
            ticketTimer.setCount(1);
            if (stateMachine.getCurrent() == waitState) {
                purchaseTicketElement.setVisible(false);
            }
        }
    }

    /**
     * Export stage that failed; its text becomes the label of the incomplete-export analytics
     * event.
     */
    enum ExportError {
        DOWNLOAD("Download"),
        SERVER_BUSY("Server Busy"),
        UPLOAD("Upload"),
        CHECK_CARTOON("Check Cartoon"),
        OTHER("Other");

        private String text;

        ExportError(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Dispatches taps by element identity; only touch-ups whose touch began on the element act.
     */
    private class ExportTouchListener implements TouchListener<UiElement> {
        @Override
        public void onTouchUp(final UiElement element, boolean touchedDown, float value, float value1) {
            if (touchedDown) {
                if (element == ticketElement) {
                    // Ticket tap opens the purchase overlay with no pending quality, so buying
                    // returns to idle rather than exporting.
                    enterWaitState(null);
                } else if (element == highQualityElement) {
                    tryStartExport(Quality.HIGH);
                } else if (element == backElement) {
                    onBackPressed();
                } else if (element == cancelElement) {
                    stateMachine.navigateTo(cancelState);
                } else if (element == shareElement) {
                    shared = true;
                    // Shares the downloaded file through the system chooser as an mp4 stream with
                    // a message text.
                    Uri uri = Uri.parse("file://" + videoPath);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/mp4");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.putExtra(Intent.EXTRA_TEXT, session.game.getString(R.string.export_share_video_message));
                    session.game.startActivity(Intent.createChooser(share, session.game.getString(R.string.export_share_video)));
                } else if (element == dummyCanceler) {
                    onBackPressed();
                } else if (element == yesElement) {
                    cancelExport();
                    setFreeTicketVisible(freeTicketGranted);
                    stateMachine.navigateTo(idleState);
                } else if (element == noElement) {
                    stateMachine.navigateTo(convertState);
                } else if (element == freeTicketElement) {
                    controller.showAd();
                } else if (element == purchaseTicketElement) {
                    buySilverTicket();
                } else if (element == getCoinContainer()) {
                    showInternetNotice();
                    session.trackEvent(AnalyticsLabels.EventCategory.ENTER_COIN, AnalyticsLabels.EventAction.CLICK, AnalyticsLabels.ScreenName.EXPORT.getScreenName(), 0L);
                }
            }
        }

        @Override
        public void onTouchDown(UiElement element, float value, float value1, int value2) {
        }
    }

    /**
     * Keys into elementMap, shared with the overlay controllers.
     */
    enum ExportElement {
        BACKGROUND,
        HIGH_QUALITY,
        TICKET,
        BACK,
        CROSS,
        TICKET_WINDOW,
        CHECKBOX_UPLOAD,
        CHECKBOX_CONVERT,
        CHECKBOX_DOWNLOAD,
        CANCEL,
        SHARE,
        DUMMY_CANCELER,
        YES,
        NO,
        FREE_TICKET,
        PURCHASE_TICKET, COIN_CONTAINER
    }

    /**
     * Asset names used to load each sprite through ButtonFactory or the asset lookup.
     */
    enum ExportButton {
        BACKGROUND("background"),
        BACK("btn_back"),
        TICKET("silver_ticket"),
        HIGH_QUALITY("export_high_quality"),
        TICKET_WINDOW("export_ticket_window"),
        CANCEL("btn_cancel"),
        SHARE("export_share"),
        YES("savewin_btn_yes"),
        NO("savewin_btn_no"),
        CROSS("cross_counter"),
        PURCHASE_TICKET("export_btn_purchase_ticket"),
        FREE_TICKET("silver_ticket_free");

        private String name;

        ExportButton(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
