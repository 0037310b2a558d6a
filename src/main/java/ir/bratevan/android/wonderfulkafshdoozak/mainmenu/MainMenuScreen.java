/*
 * Runs the main menu: builds its buttons, windows and background from catalog assets, and routes
 * each tap to another screen, a server request or a change of window state. Every sprite is
 * registered under a SceneElement key in one map, which is shared by three window states (home,
 * daily reward, prize message), and a ControllerStack switches between them. The daily reward
 * takes a chain of callbacks: version check, profile fetch, ad load, then a coin claim. Inbox
 * prizes wait in a static queue and are paid one at a time. onEnter also refreshes the background
 * and footer art, starts music and may start a session sync guarded by static AppSession flags.
 */
package ir.bratevan.android.wonderfulkafshdoozak.mainmenu;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.model.Artwork;
import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestScreen;
import ir.bratevan.android.wonderfulkafshdoozak.event.ticket.EventScreen;
import ir.bratevan.android.wonderfulkafshdoozak.gallery.GalleryScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyType;
import ir.bratevan.android.wonderfulkafshdoozak.setting.SettingScreen;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.MoveMode;
import ir.bratevan.android.wonderfulkafshdoozak.showcase.ShowcaseScreen;
import ir.bratevan.android.wonderfulkafshdoozak.stage.StageScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.time.TimeUtil;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerStack;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.EventSyncer;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.EventsCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.RecommendationManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.TapsellAdLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CoinManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.MessageFetcher;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PremiumPinger;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserInfoLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.ClaimType;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.AppVersion;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.CoinResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.InboxList;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.InboxMessage;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ProfileResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.RewardType;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.ui.BitmapButton;
import ir.bratevan.frameroid.ui.ClickableSprite;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.GifSprite;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.OscillatingSprite;
import ir.bratevan.frameroid.ui.TextLabel;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements AdListener so rewardTimer can report ad loading and viewing, and TouchListener so
 * screenGroup can deliver taps to onTouchUp.
 */
public class MainMenuScreen extends AbstractScreen implements AdListener, TouchListener<UiElement> {

    private static final String TAG = MainMenuScreen.class.getName();
    /**
     * Set to app.game, the same object used to switch screens; onEnter and reloadBackground pass
     * it to onLayoutChange and use its storage to check file paths.
     */
    private final AssetManager2 assetManager;
    private final AppSession app;
    /**
     * Set to app.dbHelper. Background and footer art are looked up here by their RewardElement
     * names.
     */
    private AssetCatalog catalog;
    /**
     * Touch container for every tappable sprite; initScreen makes this screen its listener and
     * adds it to the inherited listeners list.
     */
    private TouchOffsetContainer<UiElement> screenGroup;
    private ImageSprite backgroundSprite;
    private ImageSprite footerSprite;
    private ImageSprite chestSprite;
    private ImageSprite showcaseSprite;
    private ImageSprite stageSprite;
    private ImageSprite settingSprite;
    private ImageSprite eventSprite;
    private ImageSprite confirmSprite;
    private ImageSprite rewardWindowSprite;
    private ImageSprite rewardGuideSprite;
    private ImageSprite dailyRewardDisabledSprite;
    private ImageSprite messageWindowSprite;
    private ImageSprite confirmMsgSprite;
    private ImageSprite inboxSprite;
    private ImageSprite recommendSprite;
    private GifSprite dailyRewardButton;
    private GifSprite tapsellButton;
    /**
     * Holds the pending daily reward amount as decimal text. It starts at "50", is parsed with
     * Long.parseLong when claimed or raised, and is reset to "50" after a successful claim.
     */
    private TextLabel rewardCounter;
    /**
     * Large invisible-style touch area (1000 by 600) registered as CANCELER; tapping it closes the
     * daily reward window or advances the prize queue.
     */
    private DashedBox cancelerPanel;
    private TapsellAdLoader rewardTimer;
    /**
     * Maps each scene slot to its current UiElement. The three scene objects are built from it,
     * and sprites rebuilt later are put back under the same keys.
     */
    private Map<SceneElement, UiElement> screenItems;
    private ViewController homeState;
    private RewardWindowScene dailyRewardState;
    private MessageWindowScene prizeState;
    private ControllerStack stateManager;
    /**
     * Holds server time in milliseconds after the version check, and computeNextRewardTime
     * overwrites it with the server-adjusted current time.
     */
    private long lastRewardTime;
    /**
     * Server clock minus local clock, in milliseconds, taken from the last successful version
     * check; zero until then.
     */
    private long timeOffset;
    /**
     * Static, so one bitmap is shared by all instances and subclasses; onEnter loads it on every
     * entry and suspend recycles it.
     */
    protected static Bitmap newPackTagBitmap;
    /**
     * Stays true from the moment processNextPrize takes a message until its coin grant or read
     * request finishes, so repeated taps cannot pay two prizes at once.
     */
    private boolean prizeInProgress;
    /**
     * Static queue of PRIZE inbox messages waiting to be paid, head first; it outlives this screen
     * object, and initScreen only creates it when it is still null.
     */
    public static List<InboxMessage> pendingPrizes;
    /**
     * The prize being shown or paid; fetchInbox sets it to the queue head and processNextPrize to
     * the message it just removed.
     */
    private static InboxMessage currentMessage;
    /**
     * Counts retries of the read-message request; reset to 0 after success or after giving up.
     */
    private int retryCount;
    /**
     * Passed to executeRequest as the sync callback. Clearing isReady ends the state in which
     * chest taps go through updateLoop, and then the product list is checked against seen packs.
     */
    private Callback<TaskResult> syncCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult result) {
            updateLoop.hide();
            AppSession.isReady = false;
            checkSeenPacks();
        }
    };
    /**
     * Passed to executeRequest as the update callback. A successful update sets isFirstLaunch,
     * which keeps the onEnter sync block from running again; the catalog is refreshed whatever the
     * result.
     */
    private Callback<TaskResult> updateCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult result) {
            updateLoop.hide();
            AppSession.isUpdating = false;
            if (result.getStatus() == ResultStatus.SUCCESS) {
                AppSession.isFirstLaunch = true;
            }
            app.dbHelper.refresh();
        }
    };
    /**
     * Handles the recommendation gift given in onEnter and the share action behind
     * recommendSprite.
     */
    private RecommendationManager adLoader;

    /**
     * All sprites and window states are built here once, so onEnter only refreshes art and data.
     */
    public MainMenuScreen(AppSession app) {
        super(app);
        assetManager = app.game;
        this.app = app;
        this.catalog = app.dbHelper;
        initScreen();
    }

    /**
     * First step of the daily reward chain: shows the loading loop and asks the server for version
     * and time; the answer continues in handleDailyRewardResponse. The Click event is tracked at
     * once, before any reply.
     */
    private void startDailyRewardRequest() {
        updateLoop.show();
        new PremiumPinger().checkPremium(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                handleDailyRewardResponse(result);
            }
        });
        app.trackEvent(EventCategory.LANPG, EventAction.DAILY_REWARD, "Click", (long) 0);

    }

    /**
     * Builds a button sprite through ButtonFactory, registers it under scene in screenItems, adds
     * it to group when one is given, and adds it to images. dimmedOnClick is passed to the factory
     * and also applied through setDimmed.
     */
    private ImageSprite createScreenItem(RewardElement itemEnum, SceneElement scene, boolean dimmedOnClick, boolean clickable, ElementCallback<UiElement> group) {
        ImageSprite item = ButtonFactory.create(itemEnum.getName(), dimmedOnClick, clickable, images, app);
        screenItems.put(scene, item);
        if (group != null) {
            group.add(item);
        }
        item.setDimmed(dimmedOnClick);
        images.add(item);
        return item;
    }

    /**
     * Builds a plain ImageSprite, or a ClickableSprite when addDimmer is true, from the catalog
     * asset. It only adds the sprite to images; callers must put it into screenItems themselves.
     */
    private ImageSprite createItem(RewardElement itemEnum, boolean dismissOnClick, boolean addDimmer) {
        AssetPath source = app.dbHelper.getAsset(itemEnum.getName());
        ImageSprite item;
        if (!addDimmer) item = new ImageSprite(source);
        else item = new ClickableSprite(source);
        item.setDimmed(dismissOnClick);
        images.add(item);
        return item;
    }

    /**
     * Makes a new NotifyScreen of the given type, registers it, records parentScreen as its parent
     * and switches to it.
     */
    private void showTransitionScreen(NotifyType notifyType, AbstractScreen parentScreen) {
        AbstractScreen notifyScreen = new NotifyScreen(app, notifyType);
        app.registerScreen(notifyScreen);
        notifyScreen.setParentScreen(parentScreen);
        app.game.setScreen(notifyScreen);
    }

    /**
     * On SUCCESS the result holds an AppVersion. Its server time is kept in lastRewardTime and
     * turned into timeOffset; for example, server 1,000,500 and local 1,000,000 give an offset of
     * 500. A matching version goes on to the profile fetch, and an older one shows a notice and
     * the update screen with this screen as parent. Any other status hides the loop and reports a
     * connection error.
     */
    private void handleDailyRewardResponse(TaskResult result) {
        switch (result.getStatus()) {
            case SUCCESS:
                AppVersion development = (AppVersion) result.getAccount();
                lastRewardTime = development.getServerTime().getTime();
                timeOffset = lastRewardTime - System.currentTimeMillis();
                if (app.matchesVersion(development.getVersion())) {
                    new UserInfoLoader().fetchUserInfo(app.getUser(), new Callback<TaskResult>() {
                        @Override
                        public void onResult(TaskResult result) {
                            handleDailyRewardCheck(result);
                        }
                    });
                } else {
                    updateLoop.hide();
                    Log.i(TAG, "the version is too old to get daily reward");
                    showNotice(R.string.no_daily_reward_update);
                    showTransitionScreen(NotifyType.UPDATE_APP, this);
                }
                break;

            default:
                updateLoop.hide();
                showSecondaryNotice(R.string.error_connection_server);
                break;
        }
    }

    /**
     * Registers an element built elsewhere, with no asset lookup and no images entry; group may be
     * null for elements that take no touches.
     */
    private void registerScreenItem(UiElement item, SceneElement scene, ElementCallback<UiElement> group) {
        screenItems.put(scene, item);
        if (group != null) {
            group.add(item);
        }
    }

    /**
     * Decides whether the daily reward may be claimed. A missing last claim counts as the epoch
     * (Date(0)), so the next claim date is early and a first-time user passes. The claim is
     * allowed only when the server time is strictly after the next claim date (Date.compareTo
     * returns 1); then an ad load starts and onAdLoaded opens the reward window.
     */
    private void handleDailyRewardCheck(TaskResult result) {

        switch (result.getStatus()) {
            case SUCCESS:
                ProfileResponse response = (ProfileResponse) result.getAccount();

                Date lastClaimDate;
                if (response.getLastDailyReward() == null) lastClaimDate = new Date(0);
                else lastClaimDate = response.getLastDailyReward();

                Date nextClaimDate = new Date(lastClaimDate.getTime() + TimeUtil.timeUntilNextReward(lastClaimDate.getTime()));
                Date now = new Date(lastRewardTime);

                if (now.compareTo(nextClaimDate) == 1) {
                    rewardTimer.loadAd();
                    if (!dailyRewardButton.isVisible()) {
                        // When the enabled button is hidden, the stored next-reward time is
                        // cleared to 0 and the current window is hidden while the ad loads.
                        app.getSettings().putLong(PrefKey.NEXT_DAILY_REWARD, 0L);
                        stateManager.hide();
                    }

                } else {
                    // Too early: stores the next allowed time, computed from the server offset, so
                    // the stored value follows the server clock and not only the device clock.
                    app.getSettings().putLong(PrefKey.NEXT_DAILY_REWARD, computeNextRewardTime());
                    stateManager.hide();
                    Log.i(TAG, "not the time for daily reward");
                    updateLoop.hide();
                    showSecondaryNotice(R.string.no_daily_reward);
                    app.trackEvent(EventCategory.LANPG, EventAction.DAILY_REWARD, "Too Early", (long) 0);
                }
                break;

            default:
                updateLoop.hide();
                showSecondaryNotice(R.string.error_connection_server);
                break;
        }
    }

    /**
     * Called from onAdLoaded. The ad offer shows only when the ad loaded and the counter is below
     * 200: from the starting 50, one watched ad adds 150 to reach 200, which stops any second
     * offer. The reward window opens even when the ad failed, only without the ad option.
     */
    private void updateDailyRewardButtons(boolean visible) {
        visible = visible && Long.parseLong(rewardCounter.getText()) < 200;
        dailyRewardState.setTapselEnabled(visible);
        stateManager.navigateTo(dailyRewardState);
        updateLoop.hide();

    }

    /**
     * initCoinContainer must run before getCoinContainer is added to images and registered. The
     * three scene objects are built only after every key is in screenItems, and homeState is the
     * first state shown.
     */
    private void initScreen() {
        rewardTimer = new TapsellAdLoader();
        adLoader = new RecommendationManager();
        screenItems = new HashMap<>();

        if (pendingPrizes == null) pendingPrizes = new ArrayList<>();
        screenGroup = new TouchOffsetContainer<>();
        initCoinContainer();

        dailyRewardButton = new GifSprite(app.dbHelper.getAsset(RewardElement.DAILY_REWARD_ENABLED.getName()));
        tapsellButton = new GifSprite(app.dbHelper.getAsset(RewardElement.TAPSELL.getName()));

        dailyRewardButton.setScale(Dimens.scale(.8f));
        tapsellButton.setScale(Dimens.scale(.5f));

        images.add(dailyRewardButton);
        images.add(getCoinContainer());
        images.add(tapsellButton);


        Paint textPaint = new Paint(app.paints.getPaint());
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(Dimens.scale(60f));
        // The counter always starts at 50; later this number is changed only by onAdFinished and
        // by a successful claim.
        rewardCounter = new TextLabel(0, 0, false, String.valueOf(50), textPaint);

        cancelerPanel = new DashedBox.Builder().setSize(1000f, 600f).build();

        confirmSprite = new BitmapButton(app.dbHelper.getAsset(RewardElement.CONFIRM.getName()), Dimens.scale(70f), Dimens.scale(70f));

        // The same CONFIRM art is used twice: confirmSprite claims the daily reward, and this
        // separate sprite, under CONFIRM_MSG, accepts an inbox prize.
        confirmMsgSprite = createScreenItem(RewardElement.CONFIRM, SceneElement.CONFIRM_MSG, true, true, screenGroup);
        images.add(confirmSprite);

        registerScreenItem(rewardCounter, SceneElement.REWARD_COUNTER, null);
        registerScreenItem(getCoinContainer(), SceneElement.COIN_CONTAINER, screenGroup);
        registerScreenItem(confirmSprite, SceneElement.CONFIRM, screenGroup);
        registerScreenItem(tapsellButton, SceneElement.TAPSELL, screenGroup);
        registerScreenItem(cancelerPanel, SceneElement.CANCELER, screenGroup);

        //daily reward enabled and disabled buttons
        registerScreenItem(dailyRewardButton, SceneElement.ENABLED_DAILY_REWARD, screenGroup);
        dailyRewardDisabledSprite = createScreenItem(RewardElement.DAILY_REWARD_DISABLED, SceneElement.DISABLED_DAILY_REWARD, true, true, screenGroup);


        showcaseSprite = createScreenItem(RewardElement.SHOWCASE, SceneElement.SHOWCASE, true, true, screenGroup);

        chestSprite = createScreenItem(RewardElement.CHEST, SceneElement.CHEST, true, true, screenGroup);

        stageSprite = createScreenItem(RewardElement.CARTOON, SceneElement.STAGE, true, true, screenGroup);
        settingSprite = createScreenItem(RewardElement.SETTING, SceneElement.SETTING, true, true, screenGroup);
        eventSprite = createScreenItem(RewardElement.EVENT, SceneElement.EVENT, true, true, screenGroup);
        inboxSprite = createScreenItem(RewardElement.INBOX, SceneElement.INBOX, true, true, screenGroup);
        recommendSprite = createScreenItem(RewardElement.RECOMMEND, SceneElement.RECOMMEND, true, true, screenGroup);

        // Replaces inboxSprite and its INBOX entry in screenItems with an oscillating sprite;
        // onTouchUp compares taps against this new object.
        inboxSprite = new OscillatingSprite(app.dbHelper.getAsset(RewardElement.INBOX.getName()), 10f, 1);
        registerScreenItem(inboxSprite, SceneElement.INBOX, screenGroup);
        images.add(inboxSprite);

        //create the background sprite from db
        backgroundSprite = createScreenItem(RewardElement.BACK, SceneElement.BACKGROUND, false, false, null);
        footerSprite = createScreenItem(RewardElement.FOOTER, SceneElement.FOOTER, false, false, null);
        rewardGuideSprite = createScreenItem(RewardElement.REWARD_GUIDE, SceneElement.REWARD_GUIDE, false, false, null);
        rewardWindowSprite = createScreenItem(RewardElement.REWARD_WINDOW, SceneElement.REWARD_WINDOW, false, false, null);
        messageWindowSprite = createScreenItem(RewardElement.MESSAGE_WIN, SceneElement.MESSAGE_WIN, false, false, null);

        homeState = new CoinScene(screenItems);
        dailyRewardState = new RewardWindowScene(screenItems);
        prizeState = new MessageWindowScene(screenItems);

        stateManager = new ControllerStack();
        stateManager.navigateTo(homeState);

        screenGroup.setListener(this);
        listeners.add(screenGroup);
    }

    /**
     * Rebuilds the background from the catalog artwork after forcing its storage type to ASSET.
     * Layout errors are only logged, so the screen keeps going even without a usable background.
     */
    private void reloadBackground() {
        backgroundSprite.release();
        backgroundSprite = createScreenItem(RewardElement.BACK, SceneElement.BACKGROUND, false, false, null);
        Artwork back = (Artwork) catalog.getAsset(RewardElement.BACK.getName());
        back.setStorageType(StorageType.ASSET);
        backgroundSprite.setSource(back);
        try {
            backgroundSprite.onLayoutChange(assetManager);
            screenItems.put(SceneElement.BACKGROUND, backgroundSprite);
        } catch (Exception e) {
            Log.e(TAG, "cannot download lanpg back");
        }
    }

    /**
     * Saves the user's email and server key to settings and the stored user, then checks the
     * server version. On a match, or while AppSession.isSyncing is set, it starts the sync with
     * syncCallback and updateCallback and fetches the inbox. On a mismatch it shows the update
     * screen with the splash screen as parent. Every failure path clears isReady and isUpdating so
     * a later onEnter can try again.
     */
    private void loginAndCheckReward() {
        app.getSettings().putString(PrefKey.USER_EMAIL, app.getUser().getEmail());
        app.getSettings().putString(PrefKey.SERVER_KEY, app.getUser().getServerKey());
        app.saveUser();
        new PremiumPinger().checkPremium(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                if (result.getStatus() == ResultStatus.SUCCESS) {
                    AppVersion development = (AppVersion) result.getAccount();
                    if (!app.matchesVersion(development.getVersion())&&!AppSession.isSyncing) {
                        AppSession.isReady = false;
                        AppSession.isUpdating = false;
                        showTransitionScreen(NotifyType.UPDATE_APP, app.screens.get(ScreenId.SPLASH));
                    } else {
                        executeRequest(true, syncCallback, updateCallback);
                        fetchInbox();
                    }
                } else if (result.getStatus() == ResultStatus.NETWORK_ERROR) {
                    AppSession.isReady = false;
                    AppSession.isUpdating = false;
                    showNotifyError(app.game.getApplicationContext().getString(R.string.error_connection), (Long) 1000l);
                } else if (result.getStatus() == ResultStatus.UNAUTHORIZED) {
                    AppSession.isReady = false;
                    AppSession.isUpdating = false;
                    showNotifyError(app.game.getApplicationContext().getString(R.string.login_expired), (Long) 1000l);
                    // On an expired login the stored user is also reset, so the next attempt goes
                    // through refreshUser.
                    app.resetUser();
                } else {
                    AppSession.isReady = false;
                    AppSession.isUpdating = false;
                    showNotifyError(app.game.getApplicationContext().getString(R.string.error_server), (Long) 1000l);
                }
            }

        });
    }

    /**
     * SEEN_PACKS stores pack ids joined by "##". An empty value means nothing was seen, so any
     * product marks the session as having new packs. One unseen pack is enough, hence the break.
     */
    private void checkSeenPacks() {
        // Arrays.asList gives a fixed-size list; it is only read here.
        String seenPackId = app.getSettings().getString(PrefKey.SEEN_PACKS, "");
        List<String> seenPacks = new ArrayList<>();
        if (!TextUtils.isEmpty(seenPackId)) {
            seenPacks = Arrays.asList(seenPackId.split("##"));
        }
        List<Pack> productList = app.getProducts();
        for (Pack pack : productList) {
            if (!seenPacks.contains(pack.getId())) {
                app.setNewPacks(true);
                break;
            }
        }
    }

    /**
     * Music follows the BACKGROUND_MUSIC setting, which defaults to on. The player is created
     * once, looped and kept on app, so entering this screen again only restarts a paused player.
     * Any failure is logged and the screen goes on without music.
     */
    private void playBackgroundMusic() {
        try {
            if (app.getSettings().getBoolean(PrefKey.BACKGROUND_MUSIC, true)) {
                if (app.player == null) {
                    app.player = MediaPlayer.create(app.game.getApplicationContext(), R.raw.back_music);
                    app.player.setLooping(true);
                    app.player.start();
                    app.active = true;
                } else if (!app.player.isPlaying()) {
                    app.player.start();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Problem in playing sound", e);
        }
    }

    /**
     * Pays the head of pendingPrizes. It does nothing while a prize is still in progress. The head
     * is removed before the request, and on a failed grant it is put back at index 0 so no prize
     * is lost. Non-PRIZE messages just return to home, and an empty queue shows a notice.
     */
    private void processNextPrize() {
        if (!prizeInProgress) {
            if (!pendingPrizes.isEmpty()) {
                prizeInProgress = true;
                currentMessage = pendingPrizes.get(0);
                pendingPrizes.remove(0);

                switch (currentMessage.getContent().getType()) {
                    case PRIZE:
                        prizeState.setMessage(currentMessage.getContent().getText());
                        // The message value is a decimal string in CoinConverter's encoded form.
                        // It is decoded here and encoded again for the request, and the balance in
                        // the reply is decoded the same way.
                        final long coins = CoinConverter.decode(Long.parseLong(currentMessage.getContent().getValue()));
                        updateLoop.show();
                        Callback<TaskResult> transactionCallback = new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult result) {
                                switch (result.getStatus()) {
                                    case SUCCESS:
                                        CoinResponse r = (CoinResponse) result.getAccount();
                                        long newCoins = CoinConverter.decode(r.getCoins());
                                        app.getUser().setCoins(newCoins);
                                        // The message is marked read only after the coins are
                                        // granted; readPrizeMessage then clears prizeInProgress.
                                        readPrizeMessage();
                                        break;

                                    default:
                                        Log.e(TAG, "error in giving the prize to user");
                                        updateLoop.hide();
                                        showNotice(R.string.error_server);
                                        pendingPrizes.add(0, currentMessage);
                                        stateManager.navigateTo(homeState);
                                        prizeInProgress = false;
                                        break;
                                }

                            }
                        };
                        new CoinManager().addCoinWithoutReason(CoinConverter.encode(coins), transactionCallback);
                        break;

                    default:
                        stateManager.navigateTo(homeState);
                        prizeInProgress = false;
                        break;
                }
            } else {
                showSecondaryNotice(R.string.inbox_is_empty);
                stateManager.navigateTo(homeState);
            }
        }
    }

    /**
     * Marks currentMessage as read on the server. A generic failure retries once (retryCount goes
     * from 0 to 1), so there are two attempts at most. NOT_FOUND and UNAUTHORIZED give up at once.
     * Every outcome hides the loading loop and clears prizeInProgress.
     */
    private void readPrizeMessage() {
        new MessageFetcher().readMessage(currentMessage.getId(), new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        updateLoop.hide();
                        // While prizes remain, the prize window stays open and shows the next one.
                        if (pendingPrizes.isEmpty()) stateManager.navigateTo(homeState);
                        else prizeState.setMessage(pendingPrizes.get(0).getContent().getText());
                        retryCount = 0;
                        // The coin display is refreshed from the user's balance, which was already
                        // updated by the grant callback.
                        updateCoins(app.getUser().getCoins());
                        prizeInProgress = false;
                        break;

                    case NOT_FOUND:
                    case UNAUTHORIZED:
                        Log.e(TAG, "error in reading the message error = " + result.getStatus());
                        updateLoop.hide();
                        prizeInProgress = false;
                        break;

                    default:
                        if (retryCount < 1) {
                            retryCount++;
                            readPrizeMessage();
                        } else {
                            Log.e(TAG, "error in reading the message");
                            if (currentMessage.getContent().getType() == RewardType.PRIZE) {
                                updateLoop.hide();
                                updateCoins(app.getUser().getCoins());
                            } else updateLoop.hide();
                            retryCount = 0;
                            prizeInProgress = false;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Runs every frame: advances the loading loop and the coin container animation.
     */
    @Override
    public void onTick(float delta) {
        updateLoop.update();
        getCoinContainer().update();
    }

    /**
     * Reuses a screen already registered in app.screens. Otherwise it builds one for CHEST,
     * GALLERY, STAGE or SETTING and registers it, so later calls find it.
     */
    public void showScreen(ScreenId id) {
        AbstractScreen screen = app.screens.get(id);
        if (screen == null) {
            switch (id) {
                case CHEST:
                    screen = new ChestScreen(app);
                    break;
                case GALLERY:
                    screen = new GalleryScreen(app, MoveMode.NONE);
                    break;
                case STAGE:
                    screen = new StageScreen(app);
                    break;
                case SETTING:
                    screen = new SettingScreen(app);
                    break;
                default:
                    Log.e(TAG, "Undefined screen " + id + " in main menu screen");
                    break;
            }
            app.registerScreen(screen);
        }
        app.game.setScreen(screen);
    }

    /**
     * The current window state is attached first and updateLoop draws after it, so the loading
     * indicator comes later in the drawing order.
     */
    @Override
    protected void initialize(Canvas2 canvas) {
        stateManager.attach(canvas);
        updateLoop.draw(canvas);
    }

    @Override
    public void onTouchDown(UiElement item, float x, float y, int pointer) {
    }

    /**
     * Acts only when dismissClick is true and matches the tapped element by identity, so each
     * field must still refer to the object registered in screenGroup.
     */
    @Override
    public void onTouchUp(UiElement item, boolean dismissClick, float x, float y) {
        if (!dismissClick) return;
        if (item == chestSprite) {
            // While the startup sync still marks isReady, the chest opens through updateLoop;
            // otherwise a fresh ChestScreen is shown directly.
            if (AppSession.isReady) {
                updateLoop.open(ScreenId.CHEST);
            } else {
                ChestScreen chestScreen = new ChestScreen(app);
                app.registerScreen(chestScreen);
                app.game.setScreen(chestScreen);
            }
            app.trackEvent(EventCategory.LANPG, EventAction.CHEST, (String) null, (long) 0);

        } else if (item == cancelerPanel) {
            // The cancel area depends on the window state: it closes the daily reward window, or
            // it pays the next queued prize, the same as the confirm button.
            if (stateManager.getCurrent() == dailyRewardState) {
                stateManager.navigateTo(homeState);
                app.trackEvent(EventCategory.LANPG, EventAction.DAILY_REWARD, "Back", (long) 0);

            } else if (stateManager.getCurrent() == prizeState){
                processNextPrize();
            }

        } else if (item == showcaseSprite) {
            ShowcaseScreen showCase = new ShowcaseScreen(app, MoveMode.NONE);
            app.registerScreen(showCase);
            app.game.setScreen(showCase);
            app.trackEvent(EventCategory.LANPG, EventAction.SHOWCASE, (String) null, (long) 0);

        } else if (item == stageSprite) {
            StageScreen stageScreen = new StageScreen(app);
            app.registerScreen(stageScreen);
            app.game.setScreen(stageScreen);
            app.trackEvent(EventCategory.LANPG, EventAction.STAGE, (String) null, (long) 0);

        } else if (item == settingSprite) {
            showScreen(ScreenId.SETTING);
            app.trackEvent(EventCategory.LANPG, EventAction.SETTING, (String) null, (long) 0);

        } else if (item == eventSprite) {
            // Shows the loading loop while events sync. On success a new EventScreen replaces any
            // stored under ScreenId.EVENT, and on failure an error is shown.
            updateLoop.show();
            new EventSyncer().syncEvents(new EventsCallback() {
                @Override
                public void onEventsLoaded(boolean success, boolean remote, long endTime, List<Event> events) {
                    updateLoop.hide();
                    if (success) {
                        EventScreen eventScreen = new EventScreen(app, endTime, remote, events);
                        app.screens.put(ScreenId.EVENT, eventScreen);
                        app.game.setScreen(eventScreen);
                    } else {
                        showNotifyError(app.game.getString(R.string.error_connection_server), (Long) 3000l);
                    }
                }
            });
            app.trackEvent(EventCategory.LANPG, EventAction.EVENT, (String) null, (long) 0);

        } else if (item == inboxSprite) {
            // Needs currentMessage to be set, which fetchInbox does before it makes the inbox icon
            // visible.
            prizeState.setMessage(currentMessage.getContent().getText());
            stateManager.navigateTo(prizeState);
        } else if (item == confirmMsgSprite) {
            processNextPrize();
        } else if (item == confirmSprite) {
            // Claims the amount in rewardCounter, 50 or 200 after an ad, as a DAILY_REWARD. On
            // success the balance shown is the server's, the next reward time is stored and the
            // counter goes back to 50. On failure it returns home and the counter keeps its value.
            updateLoop.show();
            CoinManager coinManager = new CoinManager();
            coinManager.addCoin(CoinConverter.encode(Long.parseLong(rewardCounter.getText())), ClaimType.DAILY_REWARD, new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult result) {
                    updateLoop.hide();
                    switch (result.getStatus()) {
                        case SUCCESS:
                            CoinResponse r = (CoinResponse) result.getAccount();
                            long balance = CoinConverter.decode(r.getCoins());
                            app.getUser().setCoins(balance);
                            updateCoins(balance);
                            app.getSettings().putLong(PrefKey.NEXT_DAILY_REWARD, computeNextRewardTime());
                            stateManager.navigateTo(homeState);
                            rewardCounter.setText(String.valueOf(50));
                            break;
                        default:
                            stateManager.navigateTo(homeState);
                            showSecondaryNotice(R.string.error_coin_transaction);
                            break;
                    }
                }
            });

            app.trackEvent(EventCategory.LANPG, EventAction.DAILY_REWARD, "Receive", (long) 0);
        } else if (item == dailyRewardButton) {
            startDailyRewardRequest();

        } else if (item == dailyRewardDisabledSprite) {
            startDailyRewardRequest();

        } else if (item == tapsellButton) {
            // The outcome arrives later in onAdFinished.
            rewardTimer.showAd();
            app.trackEvent(EventCategory.LANPG, EventAction.DAILY_REWARD, "Tapsell", (long) 0);

        } else if (item == getCoinContainer()) {
            attachCoinScreen();
            app.trackEvent(EventCategory.ENTER_COIN, EventAction.CLICK, ScreenName.LANPG.getScreenName(), (long) 0);
        }else if (item == recommendSprite){
            app.trackEvent(EventCategory.LANPG, EventAction.RECOMMENDATION, (String) null, (long) 0);
            adLoader.share();
        }
    }

    /**
     * A fully watched ad adds 150 to the counter, for example 50 to 200, and hides the ad button
     * and its guide so it cannot be used twice in that window. An incomplete view changes nothing
     * but shows a notice.
     */
    @Override
    public void onAdFinished(boolean watched) {
        if (watched) {
            long curRew = Long.parseLong(rewardCounter.getText());
            curRew += 150;
            rewardCounter.setText(String.valueOf(curRew));
            tapsellButton.setVisible(false);
            rewardGuideSprite.setVisible(false);
            dailyRewardState.setTapselEnabled(false);
        } else {
            showSecondaryNotice(R.string.tapsell_watch_incomplete);
        }
    }

    /**
     * The shared new-pack tag bitmap is recycled on suspend; onEnter loads it again on the next
     * entry.
     */
    @Override
    protected void suspend() {
        if (newPackTagBitmap != null && !newPackTagBitmap.isRecycled())
            newPackTagBitmap.recycle();
    }

    /**
     * Final step of the eligibility check started in handleDailyRewardCheck.
     */
    @Override
    public void onAdLoaded(boolean success) {
        updateDailyRewardButtons(success);
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.LANPG;
    }

    /**
     * Back on the home state ends the whole process with System.exit(0). In the reward window it
     * returns home, and in the prize window it pays the next prize.
     */
    @Override
    public void onBackPressed() {
        if (stateManager.getCurrent() == homeState) System.exit(0);
        else if (stateManager.getCurrent() == dailyRewardState) {
            stateManager.navigateTo(homeState);
            app.trackEvent(EventCategory.LANPG, EventAction.DAILY_REWARD, "Back", (long) 0);
        } else if (stateManager.getCurrent() == prizeState){
            processNextPrize();
        }
    }

    /**
     * Runs on each entry. It makes this screen the ad listener again, refreshes the coin
     * container, hides any open window, and rebuilds background and footer art when the catalog
     * changed. It may then start the session sync, reloads the new-pack tag, fetches the inbox
     * until one fetch succeeds, and offers the recommendation gift.
     */
    @Override
    protected void onEnter() {
        rewardTimer.setListener(this);
        initCoinContainer();
        stateManager.hide();
        //check backgroundSprite is dirty or not for reloading
        if (((Artwork) catalog.getAsset(RewardElement.BACK.getName())).isDirty() && new File(assetManager.getStorage().getPath(catalog.getAsset(RewardElement.BACK.getName()))).exists())
            reloadBackground();
        else {
            // When the background is not dirty, it is rebuilt from the catalog as stored. Any
            // failure falls back to reloadBackground, which loads it from the bundled assets.
            try {
                backgroundSprite.release();
                backgroundSprite = null;
                backgroundSprite = createItem(RewardElement.BACK, false, false);
                backgroundSprite.onLayoutChange(assetManager);
                screenItems.put(SceneElement.BACKGROUND, backgroundSprite);
            } catch (Exception e) {
                reloadBackground();
            }
        }

        // The footer is rebuilt only when the catalog's footer name or storage type differs from the one
        // loaded.
        if (!(footerSprite.getSource().getName().equals( catalog.getAsset(RewardElement.FOOTER.getName()).getName()) &&
                footerSprite.getSource().getStorageType().equals( catalog.getAsset(RewardElement.FOOTER.getName()).getStorageType()))) {
            footerSprite.release();
            footerSprite = null;
            footerSprite = createItem(RewardElement.FOOTER, false, false);
            try {
                footerSprite.onLayoutChange(assetManager);
            } catch (Exception e) {
                Log.e(TAG, "error in init footer image in lanpg screen for update");
            }
            // The rebuilt footer is placed at the same scaled vertical position each time.
            footerSprite.setY(Dimens.scale(431));
            screenItems.put(SceneElement.FOOTER, footerSprite);
        }

        playBackgroundMusic();

        // The sync runs only when no sync or update is marked as running, the session counter is
        // below 15 and no update has succeeded this session. Both flags are set before the async
        // calls and are cleared by the callbacks or error paths.
        if (!AppSession.isReady && !AppSession.isUpdating && AppSession.getCounter() < 15 && !AppSession.isFirstLaunch) {
            //set all the packs to be pending
            for (Pack p : app.getProducts()) {
                app.getPending().add(p.getId());
            }
            AppSession.isReady = true;
            AppSession.isUpdating = true;
            // Without a non-blank email and server key the user is refreshed first;
            // loginAndCheckReward runs only after a successful refresh.
            if (app.getUser() == null || app.getUser().getEmail() == null || TextUtils.isEmpty(app.getUser().getEmail().trim()) || app.getUser().getServerKey() == null || TextUtils.isEmpty(app.getUser().getServerKey().trim())) {
                app.refreshUser(new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult result) {
                        if (result.getStatus() == ResultStatus.SUCCESS) {
                            loginAndCheckReward();
                        } else if (result.getStatus() == ResultStatus.NETWORK_ERROR) {
                            AppSession.isReady = false;
                            AppSession.isUpdating = false;
                            showNotifyError(app.game.getApplicationContext().getString(R.string.error_connection), (Long) 1000l);
                        } else if (result.getStatus() == ResultStatus.UNAUTHORIZED) {
                            AppSession.isReady = false;
                            AppSession.isUpdating = false;
                            showNotifyError(app.game.getApplicationContext().getString(R.string.login_expired), (Long) 1000l);
                            app.resetUser();
                        } else {
                            AppSession.isReady = false;
                            AppSession.isUpdating = false;
                            showNotifyError(app.game.getApplicationContext().getString(R.string.error_server), (Long) 1000l);
                        }
                    }
                });
            } else {
                loginAndCheckReward();
            }
            AppSession.incrementCounter();
        }
        //load the new pack tag bitmap
        AssetPath newTagPath = app.dbHelper.getAsset(RewardElement.NEW_PACK_TAG.getName());
        try {
            newPackTagBitmap = ImageLoader.load(
                    newTagPath, app.game, (int) Dimens.scale(55), (int) Dimens.scale(55));
        } catch (IOException e) {
            Log.i(TAG, "error in initializing new Tag " + e.getMessage(), e);
        }

        // fetchInbox sets isTrackingDisabled after a successful fetch, so later entries skip it.
        if (!AppSession.isTrackingDisabled) {
            fetchInbox();
        }

        adLoader.giveRecommendationGift(updateLoop, this, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                if (result.getStatus() == ResultStatus.SUCCESS) {
                    // Once the gift succeeds the recommendation button is hidden.
                    recommendSprite.setVisible(false);
                }
            }
        }, null, null);

        app.trackScreen(ScreenName.LANPG);
    }

    /**
     * Fills pendingPrizes with the PRIZE messages that have content. The old queue is cleared only
     * when the server returns at least one message, so an empty list keeps earlier prizes. When
     * the queue is not empty, its head becomes currentMessage, the prize window gets its text, the
     * inbox icon shows and the recommendation icon hides. Failures are only logged.
     */
    public void fetchInbox() {
        new MessageFetcher().fetchMessages(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        AppSession.isTrackingDisabled = true;
                        InboxList list = (InboxList) result.getAccount();
                        if (!list.getMessages().isEmpty()) {
                            if (pendingPrizes != null && !pendingPrizes.isEmpty()) {
                                pendingPrizes.clear();
                            }
                            for (InboxMessage message : list.getMessages()) {
                                if (message.getContent() != null && message.getContent().getType() == RewardType.PRIZE) {
                                    pendingPrizes.add(message);
                                }
                            }
                        }
                        if (!pendingPrizes.isEmpty()) {
                            currentMessage = pendingPrizes.get(0);
                            prizeState.setMessage(currentMessage.getContent().getText());
                            inboxSprite.setVisible(true);
                            recommendSprite.setVisible(false);
                        }
                        break;

                    default:
                        Log.e(TAG, "error occurred in getting message ");
                        break;
                }

            }
        });
    }

    /**
     * Estimates server now as local now plus timeOffset, stores it in lastRewardTime, and returns
     * local now plus TimeUtil's delay for that server instant. For example, with an offset of 500,
     * local 1,000,000 and a delay of 3,600,000, it stores 1,000,500 and returns 4,600,000.
     */
    public long computeNextRewardTime() {

        lastRewardTime = System.currentTimeMillis() + timeOffset;
        return TimeUtil.timeUntilNextReward(lastRewardTime) + System.currentTimeMillis();
    }

}
