/*
 * Shows one pack's details: its cover image, a vertical scroll, and buttons to buy, re-download or
 * go back. The constructor builds every sprite through initUi, and onEnter loads the textures. If
 * the cover cannot be laid out, onEnter shows a placeholder and downloads a sticker-page frame in
 * its place. A tap on the download button picks a purchase rule from the pack's properties and
 * name, then sends a BuyPackRequest through PackBuyer. handlePurchase updates the pack, the
 * buttons and the coins, then calls executeRequest with purchaseCallback, which hides the loading
 * loop and refreshes the coin display. The scroll offset lives in progressBar's Y; onTick clamps
 * it and applies it to the cover and packSprite.
 */
package ir.bratevan.android.wonderfulkafshdoozak.packdetail;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.dao.ActorImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.dao.ActorRemover;
import ir.bratevan.android.wonderfulkafshdoozak.dao.PackInstaller;
import ir.bratevan.android.wonderfulkafshdoozak.dao.SceneImageSaver;
import ir.bratevan.android.wonderfulkafshdoozak.model.Actor;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.model.Background;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardFrame;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestBitmaps;
import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestCard;
import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyType;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PackBuyer;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserInfoLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.BuyPackRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.PackResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ProfileResponse;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.ui.ButtonSprite;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PackDetailsScreen extends AbstractScreen {
    private static final String TAG = PackDetailsScreen.class.getName();

    /**
     * Resting position of the cover image; onTick adds the scroll offset to IMAGE_Y every frame.
     */
    private static final float IMAGE_Y = Dimens.scale(250);
    private static final float IMAGE_X = Dimens.scale(50);
    /**
     * Base Y of packSprite; onTick adds the same scroll offset, so the card and the cover move
     * together.
     */
    private static final float SHADOW_Y = Dimens.scale(-110);

    private TouchOffsetContainer<Clickable> buttons;
    private ImageSprite backButton;
    private ImageSprite downloadButton;
    private ImageSprite retrieveButton;

    private final Pack pack;
    private TouchOffsetContainer<DashedBox> overlay;
    /**
     * Its Y is the scroll offset for the page. It sits alone in overlay, onTick pins its X to 0
     * and clamps its Y to between maxScrollY and 0. initialize never draws it.
     */
    private DashedBox progressBar;
    private ChestCard packSprite;
    private ImageSprite packImage;
    private ImageSprite background;
    /**
     * Lowest scroll offset allowed. It stays -1 until onEnter measures the cover, so before that
     * the page can move by at most one unit.
     */
    private float maxScrollY = -1;
    private ChestBitmaps packTexture;
    /**
     * Set only when a pack not owned before is bought during this visit. onBackPressed uses it to choose
     * between the chest and the signup invite, and suspend clears it.
     */
    private boolean purchased;
    /**
     * Change in the user's coins caused by the last purchase: new balance minus old coins, so it
     * is negative when coins were spent. purchaseCallback refreshes the coin display only when it
     * is non-zero, then resets it to 0.
     */
    private long price;
    /**
     * Set only by the fallback path in onEnter, drawn only while loadingFailed is true, and
     * recycled in suspend.
     */
    private Bitmap loadingBitmap = null;
    private boolean loadingFailed = false;

    private AppSession app;
    private AssetManager2 gameView;
    private AssetCatalog actorCache;

    /**
     * Builds every sprite at once; bitmaps are loaded later in onEnter, and suspend releases them.
     */
    public PackDetailsScreen(AppSession app, Pack pack) {
        super(app);
        this.gameView = app.game;
        this.app = app;
        this.actorCache = app.dbHelper;
        this.pack = pack;
        initUi();
    }

    /**
     * Looks up the asset path by the sticker's name. isClickable picks a ButtonSprite over a plain
     * ImageSprite, and isButton sets touchability. Every call adds the sprite to the inherited
     * images list, including the fallback calls in onEnter.
     */
    private ImageSprite createImage(StickerImage stickerImage, boolean isButton, boolean isClickable) {
        AssetPath image = app.dbHelper.getAsset(stickerImage.getName());
        ImageSprite sprite;
        if (!isClickable) {
            sprite = new ImageSprite(image);
        } else {
            sprite = new ButtonSprite(image);
        }
        sprite.setTouchable(isButton);
        images.add(sprite);
        return sprite;
    }

    /**
     * Handles every result from PackBuyer. On success with enough coins it starts the follow-up
     * request, whose purchaseCallback hides the loading loop. Every other outcome hides the loop
     * here, since no further request follows.
     */
    private void handlePurchase(TaskResult taskResult) {
        switch (taskResult.getStatus()) {
            case SUCCESS:
                PackResponse packResponse = (PackResponse) taskResult.getAccount();
                // This local price shadows the field: it holds the decoded coin balance sent back
                // by the server, not the pack's cost.
                long price = CoinConverter.decode(packResponse.getBalance());

                if (!packResponse.isNotEnoughCoin()) {
                    // The pack is flagged as bought and in need of download. The download and
                    // retrieve buttons then swap, so a second tap reaches updatePack instead of
                    // buying again.
                    pack.setNeedsDownload(true);
                    pack.setPurchased(true);

                    downloadButton.setVisible(false);
                    retrieveButton.setVisible(true);
                    // An already owned pack leaves coins, price and purchased untouched, so it
                    // triggers neither the coin display refresh nor the signup invite in onBackPressed.
                    if (!packResponse.isOwned()) {
                        // Must run before setCoins, or the difference would be 0. Example: the
                        // user had 500 coins and the server returns a balance of 320, so price
                        // becomes -180 and purchaseCallback later refreshes the display.
                        this.price = (price - app.getUser().getCoins());
                        app.trackEvent(AnalyticsLabels.EventCategory.PACK_DETAILS, AnalyticsLabels.EventAction.DOWNLOAD, packSprite.getCard().getName(), 0);
                        purchased = true;
                        app.getUser().setCoins(price);
                    }
                    // Runs for owned and newly bought packs alike, once the pack flags are set.
                    executeRequest(true, emptyCallback, purchaseCallback);
                } else {
                    // No coins were taken. The user gets the notice and the coin screen instead.
                    updateLoop.hide();
                    showNotice(R.string.not_enough_coin);
                    attachCoinScreen();
                    app.trackEvent(AnalyticsLabels.EventCategory.ENTER_COIN,
                            AnalyticsLabels.EventAction.NOT_ENOUGH,
                            AnalyticsLabels.ScreenName.PACK_DETAILS.getScreenName(), 0);
                    Log.e(TAG, "not enough coin to buy this package");
                }
                Log.i(TAG, "purchase is done successfully");
                break;
            case NOT_FOUND:
                updateLoop.hide();
                showNotifyError(app.game.getApplicationContext().getString(R.string.error_purchase), 1000L);
                break;
            // Only hides the loop: no message is shown and the buttons stay as they were.
            case DUPLICATED_ENTITY:
                updateLoop.hide();
                Log.i(TAG, "this pack has already purchased");
                break;
            case NETWORK_ERROR:
            case ERROR:
                updateLoop.hide();
                showNotifyError(app.game.getApplicationContext().getString(R.string.error_server), 1000L);
                break;
            // Besides the message, the session user is reset, so later requests start logged out.
            case UNAUTHORIZED:
                updateLoop.hide();
                showNotifyError(app.game.getApplicationContext().getString(R.string.login_expired), 1000L);
                app.resetUser();
                break;
        }
    }

    /**
     * Creates the sprites and two touch containers. buttons holds every tappable element,
     * including packSprite and the coin container. overlay holds only progressBar, so drags reach
     * the scroll offset.
     */
    private void initUi() {
        packTexture = new ChestBitmaps(app);
        packSprite = new ChestCard(pack, packTexture, app);
        // Centres packSprite for a width of ChestScreen.CHEST_TOP. Example: with a screen 1280
        // wide and a CHEST_TOP of 400, X is 440.
        packSprite.setX((gameView.getScreenSize().getWidth() - ChestScreen.CHEST_TOP) / 2.0F);
        packSprite.setY(Dimens.scale(-100));
        packImage = new ImageSprite(pack.getCover());
        packImage.setPosition(IMAGE_X, IMAGE_Y);
        background = createImage(StickerImage.BACKGROUND, false, false);
        backButton = createImage(StickerImage.BACK, true, true);
        downloadButton = createImage(StickerImage.DOWNLOAD, true, true);
        retrieveButton = createImage(StickerImage.RETRIEVE, true, true);
        initCoinContainer();
        // adding buttons
        buttons = new TouchOffsetContainer<Clickable>();
        buttons.add(downloadButton);
        buttons.add(retrieveButton);
        buttons.add(packSprite);
        buttons.add(getCoinContainer());
        buttons.add(backButton);
        // packSprite is added to images as well as buttons.
        images.add(packSprite);
        backButton.setPosition(Dimens.scale(12), Dimens.scale(508));
        // Download and retrieve share one position. The pack's purchased flag makes exactly one of
        // them visible.
        downloadButton.setPosition(Dimens.scale(877), Dimens.scale(488));
        retrieveButton.setPosition(Dimens.scale(877), Dimens.scale(488));
        downloadButton.setVisible(!pack.isPurchased());
        retrieveButton.setVisible(pack.isPurchased());
        buttons.setListener(new ButtonListener());
        // Both containers are in listeners, so touches reach the buttons and the scroll handle.
        listeners.add(buttons);
        overlay = new TouchOffsetContainer<DashedBox>();
        progressBar = new DashedBox(0, 0, gameView.getScreenSize().getWidth(), Dimens.scale(5000), true);
        overlay.add(progressBar);
        listeners.add(overlay);
        app.trackScreen(AnalyticsLabels.ScreenName.PACK_DETAILS);
    }

    /**
     * Does nothing unless the pack is purchased. It flags every actor, background and card item
     * for download and writes each one back through its saver with app.database. An update result
     * of -1 is only logged, and the loop carries on. Last, it flags and saves the pack, shows the
     * loading loop, and repeats the post-purchase request.
     */
    private void updatePack() {
        if (pack.isPurchased()) {
            Log.i(TAG, "update called");
            PackInstaller packInstaller = new PackInstaller(app.database);
            ActorImageSaver actorImageSaver = new ActorImageSaver(pack);
            SceneImageSaver sceneImageSaver = new SceneImageSaver(pack);
            ActorRemover actorRemover = new ActorRemover(pack);
            for (Actor actor : pack.getActors()) {
                actor.setNeedsDownload(true);
                long update = actorImageSaver.update(actor, app.database);
                if (update == -1) {
                    Log.e(TAG, "error in deleting actor " + actor.getName());
                }
            }
            for (Background background : pack.getBackgrounds()) {
                background.setNeedsDownload(true);
                long update = sceneImageSaver.update(background, app.database);
                if (update == -1) {
                    Log.e(TAG, "error in deleting actor " + background.getName());
                }
            }
            for (CardItem cardItem : pack.getCardItems()) {
                cardItem.setNeedsDownload(true);
                long update = actorRemover.update(cardItem, app.database);
                if (update == -1) {
                    Log.e(TAG, "error in deleting actor " + cardItem.getName());
                }
            }
            // The pack row is written after its parts, so its flag is set only once every child
            // update has been tried.
            pack.setNeedsDownload(true);
            packInstaller.update(pack, app.database);
            updateLoop.show();
            executeRequest(true, emptyCallback, purchaseCallback);
        }
    }

    /**
     * Order matters: the drag is applied to progressBar first, then clamped, then copied to the
     * sprites, so they never see an out-of-range offset.
     */
    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        overlay.onTouchMove(gameView.getInput());
        // Pinning X keeps the scroll vertical only.
        progressBar.setX(0);
        // Upper clamp first, lower clamp second. If maxScrollY is positive (a short cover), the
        // second clamp wins and the offset ends at maxScrollY. Example: Y = 0 and maxScrollY = 100
        // give Y = 100.
        if (progressBar.getY() > 0) {
            progressBar.setY(0);
        }
        if (progressBar.getY() < maxScrollY) {
            progressBar.setY(maxScrollY);
        }
        // Example: an offset of -200 puts packSprite at SHADOW_Y - 200 and the cover at IMAGE_Y -
        // 200.
        packSprite.setY(SHADOW_Y + progressBar.getY());
        packImage.setY(IMAGE_Y + progressBar.getY());
        this.updateLoop.update();
        this.getCoinContainer().update();

    }

    /**
     * Draws in layers: background, the fallback bitmap (only while loading has failed), the cover,
     * then everything in buttons (including packSprite and the coin container), and the loading
     * loop on top.
     */
    @Override
    protected void initialize(Canvas2 g) {
        background.drawContent(g);
        if (loadingFailed && loadingBitmap != null) {
            g.drawBitmap(loadingBitmap, Dimens.scale(50), Dimens.scale(178));
        }
        this.packImage.drawContent(g);
        buttons.drawContent(g);
        updateLoop.draw(g);
    }

    /**
     * Releases the textures and bitmaps loaded in onEnter. It clears purchased, so leaving and
     * coming back does not trigger the signup invite again.
     */
    @Override
    protected void suspend() {
        removeCoinContainer();
        if (packTexture != null) {
            packTexture.release();
        }

        if (loadingBitmap != null) {
            loadingBitmap.recycle();
        }

        if (packImage != null) {
            packImage.release();
        }
        purchased = false;
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.PACK_DETAILS;
    }


    /**
     * Only a return to the chest screen depends on a purchase. If nothing was bought, it goes
     * straight back. After a purchase, an active user also goes back to the chest, while an
     * inactive user is shown a freshly registered invite-to-signup NotifyScreen. Any other parent
     * screen is simply restored.
     */
    @Override
    public void onBackPressed() {
        if (getParentScreen() == app.screens.get(ScreenId.CHEST)) {
            if (!purchased) {
                app.trackEvent(AnalyticsLabels.EventCategory.PACK_DETAILS, AnalyticsLabels.EventAction.BACK, packSprite.getCard().getName(), 0);
                Dialog dialog = app.screens.get(ScreenId.CHEST);
                app.game.setScreen(dialog);
            } else {
                if (app.getUser().isActive()){
                    Dialog dialog = app.screens.get(ScreenId.CHEST);
                    app.game.setScreen(dialog);
                }else {
                    NotifyScreen notifyScreen = new NotifyScreen(app, NotifyType.PURCHASED_INVITE_SIGNUP);
                    app.registerScreen(notifyScreen);
                    app.game.setScreen(notifyScreen);
                }
                // Purchased exits are logged without the pack name, unlike the earlier unpurchased
                // branch.
                app.trackEvent(AnalyticsLabels.EventCategory.PACK_DETAILS, AnalyticsLabels.EventAction.BACK, null, 0);
            }
        } else {
            app.game.setScreen(getParentScreen());
        }
    }

    /**
     * Loads the chest textures, then lays out the cover. If that layout throws, a fallback takes
     * over, and a download callback replaces the placeholder later. maxScrollY is recomputed after
     * each cover change. If packTexture.load throws, the outer catch only logs, and maxScrollY
     * keeps its previous value.
     */
    @Override
    protected void onEnter() {
        initCoinContainer();

        try {
            packTexture.load(gameView);
            try {
                packImage.onLayoutChange(gameView);
            } catch (Exception e) {
                // The download button stays hidden until the replacement cover is ready, so a pack
                // cannot be bought from the placeholder view.
                loadingFailed = true;
                downloadButton.setVisible(false);

                try {
                    loadingBitmap = ImageLoader.load(createImage(StickerImage.LOADING_FIX, false, false).getSource(), gameView);
                } catch (IOException ioException) {
                    Log.e(TAG, "error in loading 'loading' image", ioException);
                }

                packImage = new ImageSprite(createImage(StickerImage.DEFAULT_STICKER, false, false).getSource());
                packImage.onLayoutChange(gameView);
                packImage.setPosition(IMAGE_X, IMAGE_Y);
                // Applies the current scroll offset now, so the new sprite is placed right before
                // the next tick.
                packImage.setY(IMAGE_Y + progressBar.getY());
                // Example, assuming Dimens.scale returns its argument: a screen height of 720 and
                // a cover height of 900 give 720 - (250 + 900) - 50 = -480, so the page scrolls up
                // by at most 480.
                maxScrollY = gameView.getScreenSize().getHeight() - (IMAGE_Y + packImage.getHeight()) - Dimens.scale(50);
                // Uses the first card item whose name ends in "_sticker_page", or a new CardItem
                // for the pack if none matches.
                CardItem defaultItem = new CardItem(pack);
                CardItem stickerItem = defaultItem;
                for (CardItem cardItem : pack.getCardItems()) {
                    if (cardItem.getName().endsWith("_sticker_page")) {
                        stickerItem = cardItem;
                        break;
                    }
                }
                // Describes the chosen item as a downloadable external file of the same name and
                // version, so CacheManager can fetch it.
                final CardFrame cardFrame = new CardFrame();
                cardFrame.setStorageType(StorageType.EXT_FILE);
                cardFrame.setName(stickerItem.getName());
                cardFrame.setDownloadable(true);
                cardFrame.setPack(pack);
                cardFrame.setVersion(stickerItem.getVersion());
                Set<CardFrame> cardFrames = new HashSet<CardFrame>();
                cardFrames.add(cardFrame);
                // The callback ignores the task status. It always tries to build the cover from
                // cardFrame and clears loadingFailed either way.
                CacheManager.downloadMissing(null, null, cardFrames, new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult taskResult) {
                        try {
                            packImage = new ImageSprite(cardFrame);
                            packImage.onLayoutChange(gameView);
                            packImage.setPosition(IMAGE_X, IMAGE_Y);
                            packImage.setY(IMAGE_Y + progressBar.getY());
                            maxScrollY = gameView.getScreenSize().getHeight() - (IMAGE_Y + packImage.getHeight()) - Dimens.scale(50);
                            downloadButton.setVisible(true);
                        } catch (Exception e) {
                            Log.e(TAG, "error in create bitmap", e);
                            // If the frame can't be turned into a cover, the screen is left and a
                            // server error is shown.
                            onBackPressed();
                            showNotifyError(app.game.getString(R.string.error_server), 3000L);
                        }
                        loadingFailed = false;
                    }
                });
            }
            // Also runs after the fallback path, using whichever cover packImage holds at that
            // moment.
            maxScrollY = gameView.getScreenSize().getHeight() - (IMAGE_Y + packImage.getHeight()) - Dimens.scale(50);
        } catch (Exception e) {
            Log.e(TAG, "Could not init PackDetailsScreen images", e);
        }
    }

    /**
     * Acts only in onTouchUp, and only when the down flag is set, comparing the element by
     * identity with each known sprite.
     */
    class ButtonListener implements TouchListener<Clickable> {
        @Override
        public void onTouchUp(Clickable element, boolean down, float x, float y) {
            if (down) {
                if (element == backButton) {
                    onBackPressed();
                } else if (element == getCoinContainer()) {
                    attachCoinScreen();
                    app.trackEvent(AnalyticsLabels.EventCategory.ENTER_COIN,
                            AnalyticsLabels.EventAction.CLICK,
                            AnalyticsLabels.ScreenName.PACK_DETAILS.getScreenName(), 0);
                } else if (element == retrieveButton) {
                    updatePack();
                } else if (element == downloadButton) {
                    // Cartoon-prize rule: applies only when the TYPE property is CARTOON_PRIZE and
                    // the name matches. The request is sent only once the FIRST_CARTOON setting is
                    // true; otherwise an error shows and the loading loop is never shown.
                    if (pack.getProperties().get("TYPE") != null && pack.getProperties().get("TYPE").equals("CARTOON_PRIZE") && pack.getName().equals("agha_jalal")) {
                        if (app.getSettings().getBoolean(PrefKey.FIRST_CARTOON, false)) {
                            updateLoop.show();
                            BuyPackRequest buyPackRequest = new BuyPackRequest();
                            buyPackRequest.setPackName(pack.getName());
                            buyPackRequest.setUserId(app.getUser().getEmail());
                            // Every request gets fresh random transaction and request ids, and the
                            // user's email serves as both user and owner id.
                            buyPackRequest.setTransactionId(UUID.randomUUID().toString());
                            buyPackRequest.setOwnerId(buyPackRequest.getUserId());
                            buyPackRequest.setDate(new Date());
                            buyPackRequest.setRequestId(UUID.randomUUID().toString());
                            new PackBuyer().buyPack(app.getUser(), buyPackRequest, new Callback<TaskResult>() {
                                @Override
                                public void onResult(TaskResult taskResult) {
                                    handlePurchase(taskResult);
                                }
                            });
                        } else {
                            showNotifyError(app.game.getApplicationContext().getString(R.string.cartoon_first), 1000L);
                        }
                    } else if (pack.getProperties().get("TYPE") != null && pack.getProperties().get("TYPE").equals("REGISTER_PRIZE") && pack.getName().equals("hamshagerdi")) {
                        if (app.getUser().isActive()) {
                            updateLoop.show();
                            BuyPackRequest buyPackRequest = new BuyPackRequest();
                            buyPackRequest.setPackName(pack.getName());
                            buyPackRequest.setUserId(app.getUser().getEmail());
                            buyPackRequest.setTransactionId(UUID.randomUUID().toString());
                            buyPackRequest.setOwnerId(buyPackRequest.getUserId());
                            buyPackRequest.setDate(new Date());
                            buyPackRequest.setRequestId(UUID.randomUUID().toString());
                            new PackBuyer().buyPack(app.getUser(), buyPackRequest, new Callback<TaskResult>() {
                                @Override
                                public void onResult(TaskResult taskResult) {
                                    handlePurchase(taskResult);
                                }
                            });
                        } else if (app.getSettings().getBoolean(PrefKey.IS_REGISTERED, false)) {
                            updateLoop.show();
                            new UserInfoLoader().fetchUserInfo(app.getUser(), new Callback<TaskResult>() {
                                @Override
                                public void onResult(TaskResult taskResult) {
                                    if (taskResult.getStatus() == ResultStatus.SUCCESS) {
                                        ProfileResponse profileResponse = (ProfileResponse) taskResult.getAccount();
                                        // The active flag comes from the server profile and is
                                        // saved before being checked below, so the outcome
                                        // persists beyond this screen.
                                        app.getUser().setActive(profileResponse.isActive());
                                        app.reloadUser();
                                        app.saveUser();
                                        if (app.getUser().isActive()) {
                                            BuyPackRequest buyPackRequest = new BuyPackRequest();
                                            buyPackRequest.setPackName(pack.getName());
                                            buyPackRequest.setUserId(app.getUser().getEmail());
                                            buyPackRequest.setTransactionId(UUID.randomUUID().toString());
                                            buyPackRequest.setOwnerId(buyPackRequest.getUserId());
                                            buyPackRequest.setDate(new Date());
                                            buyPackRequest.setRequestId(UUID.randomUUID().toString());
                                            new PackBuyer().buyPack(app.getUser(), buyPackRequest, new Callback<TaskResult>() {
                                                @Override
                                                public void onResult(TaskResult taskResult) {
                                                    handlePurchase(taskResult);
                                                }
                                            });
                                        } else {
                                            showNotifyError(app.game.getApplicationContext().getString(R.string.user_is_not_active), 1000L);
                                            updateLoop.hide();
                                        }
                                    } else {
                                        showNotifyError(app.game.getApplicationContext().getString(R.string.error_server), 1000L);
                                        updateLoop.hide();
                                    }
                                }
                            });
                        } else {
                            showNotifyError(app.game.getApplicationContext().getString(R.string.register_first), 1000L);
                        }

                    } else if (pack.getName().equals("special_effects")) {
                        if (app.getSettings().getBoolean(PrefKey.KAFSHDOOZAK_RECOMMENDATION, false)) {
                            updateLoop.show();
                            BuyPackRequest buyPackRequest = new BuyPackRequest();
                            buyPackRequest.setPackName(pack.getName());
                            buyPackRequest.setUserId(app.getUser().getEmail());
                            buyPackRequest.setTransactionId(UUID.randomUUID().toString());
                            buyPackRequest.setOwnerId(buyPackRequest.getUserId());
                            buyPackRequest.setDate(new Date());
                            buyPackRequest.setRequestId(UUID.randomUUID().toString());

                            new PackBuyer().buyPack(app.getUser(), buyPackRequest, new Callback<TaskResult>() {
                                @Override
                                public void onResult(TaskResult taskResult) {
                                    handlePurchase(taskResult);
                                }
                            });
                        } else {
                            showNotifyError(app.game.getApplicationContext().getString(R.string.error_recommend_prize), 1000L);
                        }
                    } else {
                        updateLoop.show();
                        BuyPackRequest buyPackRequest = new BuyPackRequest();
                        buyPackRequest.setPackName(pack.getName());
                        buyPackRequest.setUserId(app.getUser().getEmail());
                        buyPackRequest.setTransactionId(UUID.randomUUID().toString());
                        buyPackRequest.setOwnerId(buyPackRequest.getUserId());
                        buyPackRequest.setDate(new Date());
                        buyPackRequest.setRequestId(UUID.randomUUID().toString());
                        buyPackRequest.setPaid(true);

                        new PackBuyer().buyPack(app.getUser(), buyPackRequest, new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult taskResult) {
                                handlePurchase(taskResult);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Left empty: all button handling is done on touch up.
         */
        @Override
        public void onTouchDown(Clickable element, float x, float y, int tId) {

        }
    }

    /**
     * Passed as the first callback to executeRequest from handlePurchase and updatePack; it
     * ignores the result.
     */
    private Callback<TaskResult> emptyCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult taskResult) {
            //do nothing
        }
    };
    /**
     * Final step of a purchase or re-download: it hides the loading loop for every status. A
     * success with a non-zero price refreshes the coin display once and resets price. Unlike
     * handlePurchase, a duplicate result here shows a server error, and an unauthorized result
     * resets the user.
     */
    private Callback<TaskResult> purchaseCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult taskResult) {
            updateLoop.hide();
            switch (taskResult.getStatus()) {
                case SUCCESS:
                    if (price != 0) {
                        updateCoins(app.getUser().getCoins());
                        price = 0;
                        app.trackEvent(AnalyticsLabels.EventCategory.COIN_SPENT, AnalyticsLabels.EventAction.PACKAGE, packSprite.getCard().getName(), 0L);
                    }
                    break;
                case NOT_FOUND:
                case DUPLICATED_ENTITY:
                case NETWORK_ERROR:
                case ERROR:
                    showNotifyError(app.game.getApplicationContext().getString(R.string.error_server), 1000L);
                    break;
                case UNAUTHORIZED:
                    showNotifyError(app.game.getApplicationContext().getString(R.string.login_expired), 1000L);
                    app.resetUser();
                    break;
            }
        }
    };

}
