/*
 * Runs the redeem-code screen. The user types a code on an on-screen keyboard; each tick it is
 * auto-dashed, and on confirm it is checked against a four-groups-of-four-digits pattern. The code
 * is then looked up on the server in two steps, and the resulting coin amounts, events and packs
 * fill a reward carousel. The consume button spends the code, updates the user's coins and, when
 * consumeResultCallback gets a success, opens a new chest screen. Widgets are built once in the
 * constructor, stored in elementMap under RedeemElement keys and shared with two view controllers
 * on a ControllerStack, while the active flag keeps late callbacks from navigating away once the
 * screen is suspended.
 */
package ir.bratevan.android.wonderfulkafshdoozak.redeem;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardFrame;
import ir.bratevan.android.wonderfulkafshdoozak.model.CardItem;
import ir.bratevan.android.wonderfulkafshdoozak.model.Account;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheFileType;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CacheManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.cache.CachedFile;
import ir.bratevan.android.wonderfulkafshdoozak.util.keyboard.KeyboardSet;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ControllerStack;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CodeRedeemer;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.EventClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PackListLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.RedeemLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.EventsRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ConsumeResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Event;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.RedeemInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.RedeemItem;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.RedeemItemType;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.font.FontType;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.ui.DashedBox;
import ir.bratevan.frameroid.ui.ExpandableText;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.LazyImage;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.TextDrawable;
import ir.bratevan.frameroid.ui.TextLabel;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.ui.gallery.Carousel;
import ir.bratevan.frameroid.ui.keyboard.KeyboardListener;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedeemScreen extends AbstractScreen
        implements TouchListener<UiElement>, KeyboardListener {

    private static final String TAG = RedeemScreen.class.getName();

    /**
     * Carousel cell size and event image height, scaled through Dimens so the layout follows
     * screen density.
     */
    protected static float ITEM_WIDTH = Dimens.scale(154);
    protected static float ITEM_HEIGHT = Dimens.scale(154);
    protected static float EVENT_IMAGE_HEIGHT = Dimens.scale(70);

    /**
     * Both controllers get elementMap; sliderController starts on itemHandler and switches to
     * coinHandler once redeem info arrives.
     */
    private ViewController itemHandler;
    private CoinHandler coinHandler;
    private ControllerStack sliderController;

    private Paint hintPaint;
    private Paint textPaint;
    private Paint whitePaint;
    private Paint rewardPaint;
    private Paint coinPaint;

    /**
     * True between onEnter and suspend; async error paths only show notices and switch to the
     * chest screen while this is set.
     */
    private boolean active;

    private ImageSprite backButton;
    private ImageSprite backgroundButton;
    private ImageSprite confirmButton;
    private ImageSprite giftClosedButton;
    private ImageSprite giftOpenButton;
    private ImageSprite consumeButton;
    private ImageSprite helpButton;
    private TextDrawable coinCountLabel;
    private ExpandableText redeemTextBox;
    private TextLabel rewardDescLabel;
    private TextLabel packsCoinDescLabel;
    private DashedBox cancelerArea;
    private TouchOffsetContainer<UiElement> elementListener;
    private Carousel<Loadable> rewardSlider;
    private Map<RedeemElement, UiElement> elementMap;
    private KeyboardSet keyboard;
    /**
     * Shared by the keyboard, which writes into it, the text box, which displays it, and
     * formatRedeemCode, which inserts and removes dashes.
     */
    private StringBuffer redeemCodeBuffer;
    /**
     * Buffer contents as of the last formatting pass, compared each tick to tell whether a
     * character was added or removed.
     */
    private String lastRedeemCode = "";


    public RedeemScreen(AppSession session) {
        super(session);
        initComponents();
    }

    /**
     * Builds a downloadable frame stored as an external file, carrying the pack and card version
     * so CacheManager.downloadMissing can fetch it.
     */
    private CardFrame buildCardItem(CardItem item, Pack pack) {
        CardFrame card = new CardFrame();
        card.setStorageType(StorageType.EXT_FILE);
        card.setName(item.getName());
        card.setDownloadable(true);
        card.setPack(pack);
        card.setVersion(item.getVersion());
        return card;
    }

    /**
     * Starts with the default-card and loading-icon placeholder; a layout failure is only logged
     * and the sprite is still returned.
     */
    private LazyImage createItemSprite(float width, float height) {
        Placeholder ph = new Placeholder(
                session.dbHelper.getAsset("default_card"),
                session.dbHelper.getAsset("loading_icon"));
        LazyImage item = new LazyImage(width, height, ph);
        try {
            item.onLayoutChange(getGame());
        } catch (Exception e) {
            Log.e(TAG, "error in initializing Redeem Item " + e.getMessage());
        }
        return item;
    }

    /**
     * Adds the sprite to the carousel right away so the slot exists while the image is still
     * pending.
     */
    private void showPack(final Pack reward) {
        final LazyImage sprite = createItemSprite(ITEM_WIDTH, ITEM_HEIGHT - Dimens.scale(20));
        rewardSlider.addItem(sprite);

        Set<CardFrame> cSet = new HashSet<>();
        CardFrame cf = null;

        // Only card items whose name ends in "_card" are queued for download; cf ends up as the
        // last such frame and becomes the shown image after the download.
        for (CardItem card : reward.getCardItems()) {
            if (card.getName().endsWith("_card")) {
                cf = buildCardItem(card, reward);
                cSet.add(cf);
            }
        }

        // Packs that are already downloaded and have no pending update use the cover from the data
        // cache and make no network request.
        if (!reward.needsDownload() && !reward.isUpdatePending()) {
            sprite.setSource(session.dataCache.findGroup(reward.getId()).getCover());
            sprite.setFallback(true);
            sprite.release();
            sprite.setVisible(true);
            try {
                sprite.onLayoutChange(getGame());
            } catch (Exception e) {
                Log.e(TAG, "error in initializing Bitmap" + e.getMessage());
            }
        } else {
            final CardFrame cardFrame = cf;
            CacheManager.downloadMissing(null, null, cSet, new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult result) {
                    switch (result.getStatus()) {

                        case SUCCESS:
                            sprite.setSource(cardFrame);
                            sprite.setFallback(true);
                            sprite.release();
                            sprite.setVisible(true);
                            try {
                                sprite.onLayoutChange(getGame());
                            } catch (Exception e) {
                                Log.e(TAG, "error in initializing Bitmap" + e.getMessage());
                            }
                            break;
                        // Any non-success download result hides the loading indicator; the notice
                        // and the switch to the chest screen happen only while the screen is
                        // active.
                        default:
                            Log.e(TAG, "error in downloading Image of packs");
                            if (active) {
                                showNotice(R.string.error_server);
                                session.game.setScreen(session.screens.get(ScreenId.CHEST));
                            }
                            updateLoop.hide();
                            break;
                    }

                }
            });

        }

    }

    /**
     * Takes the first-step info and the next-step info from onDone and rebuilds the carousel from
     * them. The order is coin texts, then event placeholders, then packs. Packs missing from the
     * cache are appended later by their loader callbacks.
     */
    private void onRedeemInfo(RedeemInfo info, RedeemInfo nextStepInfo) {

        List<RedeemItem> packList = new ArrayList<>();
        List<RedeemItem> coinList = new ArrayList<>();
        List<Long> eventList = new ArrayList<>();
        long beforePrice = 0;
        long currentPrice = 0;

        // Clearing first stops rewards from an earlier redeem lookup from staying in the carousel.
        rewardSlider.clear();

        for (RedeemItem item : info.getItems()) {
            switch (item.getType()) {
                case PACK:
                    packList.add(item);
                    break;
                case COIN:
                    // item.getValue() must be a numeric string; Long.parseLong throws
                    // NumberFormatException otherwise, before any reward is shown.
                    beforePrice += CoinConverter.decode(Long.parseLong(item.getValue()));
                    coinList.add(item);
                    break;
                case EVENT:
                    eventList.add(item.getId());
                    break;
                default:
                    Log.e(TAG, "Unknown redeem Item Type");
                    break;
            }
        }

        // Only COIN items of the next step are summed, so currentPrice minus beforePrice is the
        // coin gain shown in the HUD label.
        for (RedeemItem item : nextStepInfo.getItems()) {
            if (item.getType() == RedeemItemType.COIN) {
                currentPrice += CoinConverter.decode(Long.parseLong(item.getValue()));
            }
        }

        showCoinRewards(coinList, beforePrice, currentPrice);

        if (!eventList.isEmpty()) {
            showEvents(eventList);
        }

        if (!packList.isEmpty()) {
            showRedeemItems(packList);
        }
        // Hands display over to the coin controller once the rewards are in place.
        sliderController.navigateTo(coinHandler);
        // Scrolls to whatever is the last child at this moment; packs appended later by async
        // loaders are not included.
        rewardSlider.scrollTo(rewardSlider.getChildren().size() - 1);
        updateLoop.hide();
    }

    /**
     * A null callback registers the element only in elementMap, so it gets no touch events from
     * elementListener.
     */
    private void registerElement(UiElement e, RedeemElement type, ElementCallback<UiElement> callback) {
        elementMap.put(type, e);
        if (callback != null) {
            callback.add(e);
        }
    }

    private void showRedeemItems(List<RedeemItem> itemList) {

        for (RedeemItem item : itemList) {
            // item.getValue() is used as the pack's group id for the cache lookup, while a cache
            // miss loads by item.getId().
            Pack pack = session.dataCache.findGroup(item.getValue());
            if (pack == null) {
                PackListLoader pll = new PackListLoader();
                pll.loadPacks(AppSession.getInstance().getUser(),
                        true, item.getId(), true, new Callback<TaskResult>() {
                            @Override
                            public void onResult(TaskResult result) {
                                // Non-success results from the pack loader add nothing to the
                                // carousel and show no notice.
                                if (result.getStatus() == ResultStatus.SUCCESS) {
                                    PackList<Account> packList = (PackList<Account>) result.getAccount();
                                    for (Account entry : packList.getItems()) {
                                        Pack p = (Pack) entry;
                                        showPack(p);
                                    }
                                }

                            }
                        });
            } else {
                showPack(pack);
            }
        }
    }

    private void showCoinRewards(List<RedeemItem> coinsList, long before, long after) {
        // Example: first-step coin items decoding to 100 and 50 give before = 150; a next-step
        // total of 400 gives diff = 250, which becomes the label text. With diff zero or negative
        // the label keeps its old text and visibility.
        long diff = after - before;
        if (diff > 0) {
            coinCountLabel.setText(String.valueOf(diff));
            coinHandler.setCoinsVisible(true);
        }

        // Each coin item becomes its own centered text tile on the redeem-coin image, with its own
        // Paint copy so the shared coin paint is not changed.
        for (RedeemItem item : coinsList) {
            long val = CoinConverter.decode(Long.parseLong(item.getValue()));
            Paint p = new Paint(session.paints.getCoinPaint());
            p.setTextAlign(Paint.Align.CENTER);
            TextDrawable text = new TextDrawable(ResourceKey.REDEEM_COIN.getResource(), String.valueOf(val), p);
            text.setOffset(Dimens.scale(40), Dimens.scale(85));
            rewardSlider.addItem(text);
        }
    }

    /**
     * Placeholders are created and added in the same order as eventList, so the slider keeps a
     * fixed order no matter when each image arrives.
     */
    private void showEvents(final List<Long> eventList) {
        final List<LazyImage> eventSprite = new ArrayList<>();
        for (int i = 0; i < eventList.size(); i++) {
            final LazyImage event = createItemSprite(ITEM_WIDTH, ITEM_HEIGHT);
            eventSprite.add(event);
            rewardSlider.addItem(event);
        }
        EventsRequest request = new EventsRequest();
        request.setEventIds(eventList);
        EventClient client = new EventClient();
        client.loadEvents(request, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        PackList pl = (PackList) result.getAccount();
                        final List events = pl.getItems();

                        for (final Event e : (List<Event>) events) {
                            CacheManager.fetchCachedFile(CacheFileType.EVENT_IMAGE, e.getImage(), new Callback<TaskResult>() {
                                @Override
                                public void onResult(TaskResult result) {
                                    switch (result.getStatus()) {
                                        case SUCCESS:
                                            // Maps the event back to its placeholder by its
                                            // position in the returned list; the size check skips
                                            // events beyond the number of placeholders created.
                                            int index = events.indexOf(e);
                                            CachedFile cf = (CachedFile) result.getAccount();
                                            AssetPath eventImage = cf.getCacheFile();
                                            if (index < eventSprite.size()) {
                                                LazyImage event = eventSprite.get(index);
                                                event.setVisible(true);
                                                // Event tiles are resized to the shorter
                                                // EVENT_IMAGE_HEIGHT before the image is set.
                                                event.setSize(ITEM_WIDTH, EVENT_IMAGE_HEIGHT);
                                                event.setSource(eventImage);
                                                event.setFallback(true);
                                                event.release();
                                                try {
                                                    event.onLayoutChange(getGame());
                                                } catch (Exception ex) {
                                                    Log.e(TAG, ex.getMessage() + " error initializing event Item Image");
                                                }
                                            }
                                            break;
                                        default:
                                            Log.e(TAG, "error in downloading Image of event +" + e.getName());
                                            if (active) {
                                                showNotice(R.string.error_server);
                                                session.game.setScreen(session.screens.get(ScreenId.CHEST));
                                            }
                                            updateLoop.hide();
                                            break;
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        Log.e(TAG, "error in getting event info");
                        if (active) {
                            showNotice(R.string.error_server);
                            session.game.setScreen(session.screens.get(ScreenId.CHEST));
                        }
                        updateLoop.hide();
                        break;
                }
            }

        });
    }

    /**
     * Order matters here. Paints come before the labels that use them, the keyboard comes before
     * the text box that takes it, and elementMap is filled before DialogScreen and CoinHandler
     * receive it.
     */
    private void initComponents() {
        //define paints
        initPaints();

        // HUD
        initCoinContainer();

        // elements
        elementMap = new HashMap<>();
        // Collects the touchable elements and forwards their touches to this screen's onTouchUp
        // through setListener below.
        elementListener = new TouchOffsetContainer<>();
        redeemCodeBuffer = new StringBuffer();

        //  images of the reward slider
        rewardSlider = new Carousel<Loadable>(
                0,
                Dimens.scale(150),
                session.game.getScreenSize().getWidth(),
                ITEM_HEIGHT,
                ITEM_WIDTH,
                ITEM_HEIGHT,
                session.game, false, true, Dimens.scale(100), 3, 20, true
        );
        rewardSlider.scrollTo(0);

        keyboard = new KeyboardSet(session);
        keyboard.setBuffer(redeemCodeBuffer);
        keyboard.setListener(this);
        // 19 characters is 16 digits plus the 3 dashes formatRedeemCode inserts, the exact length
        // isRedeemValid accepts.
        keyboard.setMaxLength(19);
        // onLayoutChange forces the keyboard back to this layout whenever it switches away.
        keyboard.setLayout(LayoutChangeKey.Layout.ENGLISH_SYM);
        images.add(keyboard);


        //reward text
        rewardDescLabel
                = new TextLabel(
                0, 0, false,
                session.game.getString(R.string.redeem_gift_unlocked), whitePaint);

        packsCoinDescLabel
                = new TextLabel(
                0, 0, false,
                session.game.getString(R.string.redeem_coin_unlocked), rewardPaint);

        // Text Box
        String redeemHint = session.game.getString(R.string.redeem_hint);
        // Shows redeemCodeBuffer, falling back to the hint paint and text when the buffer is
        // empty, and is linked to the keyboard.
        redeemTextBox
                = new ExpandableText(ResourceKey.TEXT_BOX.getResource(), redeemCodeBuffer, redeemHint, hintPaint, textPaint, keyboard);
        coinCountLabel = new TextDrawable(ResourceKey.PACKS_COIN.getResource(), "0", coinPaint);
        coinCountLabel.setOffset(Dimens.scale(45), Dimens.scale(25));
        images.add(redeemTextBox);
        images.add(coinCountLabel);


        //Canceler Area
        cancelerArea
                = new DashedBox.Builder()
                .setPosition(0, 0)
                .setSize(1000, 600)
                .build();

//         buttons
        confirmButton = ButtonFactory.create(ResourceKey.CONFIRM.getName(), true, true, images, session);
        // Each button is created through ButtonFactory with the shared images list and its
        // resource key name.
        backButton = ButtonFactory.create(ResourceKey.BACK.getName(), true, true, images, session);
        consumeButton = ButtonFactory.create(ResourceKey.CONSUME.getName(), true, true, images, session);
        helpButton = ButtonFactory.create(ResourceKey.HELP.getName(), true, true, images, session);

//        background images
        giftClosedButton = ButtonFactory.create(ResourceKey.GIFT_CLOSED.getName(), false, false, images, session);
        backgroundButton = ButtonFactory.create(ResourceKey.BACKGROUND.getName(), false, false, images, session);
        giftOpenButton = ButtonFactory.create(ResourceKey.GIFT_OPEN.getName(), false, false, images, session);

        //register components
        registerElement(confirmButton, RedeemElement.CONFIRM, elementListener);
        registerElement(helpButton, RedeemElement.HELP, elementListener);
        registerElement(consumeButton, RedeemElement.CONSUME, elementListener);
        registerElement(getCoinContainer(), RedeemElement.COIN_CONTAINER, elementListener);
        registerElement(backButton, RedeemElement.BACK, elementListener);
        registerElement(redeemTextBox, RedeemElement.TEXT_BOX, elementListener);
        // A touch on the canceler area collapses the text box in onTouchUp.
        registerElement(cancelerArea, RedeemElement.CANCELER, elementListener);

        // Display-only elements go into elementMap without a touch callback so the controllers can
        // reach them.
        registerElement(giftClosedButton, RedeemElement.GIFT_CLOSED, null);
        registerElement(giftOpenButton, RedeemElement.GIFT_OPEN, null);
        registerElement(backgroundButton, RedeemElement.BACKGROUND, null);
        registerElement(keyboard, RedeemElement.KEYBOARD, null);
        registerElement(rewardDescLabel, RedeemElement.REWARD_DESC, null);
        registerElement(packsCoinDescLabel, RedeemElement.PACKS_COIN_DESC, null);
        registerElement(coinCountLabel, RedeemElement.PACKS_COIN, null);
        registerElement(rewardSlider, RedeemElement.REWARD_SLIDER, null);

        //initialize Controllers
        sliderController = new ControllerStack();
        // Both controllers get the same element map and loading indicator; only the one on top of
        // sliderController is attached to the canvas.
        itemHandler = new DialogScreen(elementMap, updateLoop);
        coinHandler = new CoinHandler(elementMap, updateLoop);

        listeners.add(keyboard);
        listeners.add(rewardSlider);
        listeners.add(elementListener);
        elementListener.setListener(this);

        // The screen opens on the item controller; onRedeemInfo later moves to coinHandler.
        sliderController.navigateTo(itemHandler);
        session.trackScreen(AnalyticsLabels.ScreenName.REDEEM);
    }

    /**
     * Every paint is copied from the session's shared paints, so later color, size and alignment
     * changes stay local to this screen.
     */
    private void initPaints() {
        hintPaint = new Paint(session.paints.getPaint());
        hintPaint.setColor(0xFFEDBDBC);

        textPaint = new Paint(session.paints.getPaint());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.createFromAsset(session.game.getAssets(), FontType.ARIAL.getFont()));
        textPaint.setTextSize(Dimens.scale(30));

        whitePaint = new Paint(session.paints.getPaint());
        whitePaint.setColor(Color.WHITE);

        // rewardPaint copies whitePaint and coinPaint copies rewardPaint, so each inherits white
        // color and the 30-unit scaled size before its own change.
        rewardPaint = new Paint(whitePaint);
        rewardPaint.setTextSize(Dimens.scale(30));

        coinPaint = new Paint(rewardPaint);
        coinPaint.setTextAlign(Paint.Align.LEFT);
    }

    // inserts a dash after every group of four digits and removes it again when deleting
    private void formatRedeemCode() {
        // Runs every tick but acts only when the buffer changed since the last pass.
        String currentText = redeemTextBox.getBuffer().toString();
        if (!lastRedeemCode.equals(currentText)) {
            if (currentText.length() > lastRedeemCode.length()) {
                String currentTextWithoutDash = currentText.replace("-", "");
                // Example: after typing "1234" the dashless length is 4, so "-" is appended,
                // giving "1234-". At 16 digits no dash is added, so a full code is
                // "1234-5678-9012-3456".
                if (currentTextWithoutDash.length() < 16 && currentTextWithoutDash.length() % 4 == 0) {
                    redeemTextBox.getBuffer().append("-");
                }
                lastRedeemCode=redeemTextBox.getBuffer().toString();
            } else {
                // On deletion, the check uses the previous text. Deleting the dash of "1234-"
                // leaves "1234"; the previous dashless length is 4, so the last character goes
                // too, giving "123".
                String currentTextWithoutDash = lastRedeemCode.replace("-", "");
                if (currentTextWithoutDash.length() > 3 && currentTextWithoutDash.length() < 16 && currentTextWithoutDash.length() % 4 == 0) {
                    redeemTextBox.getBuffer().delete((currentText.length() - 1), currentText.length());
                }
                lastRedeemCode=redeemTextBox.getBuffer().toString();
            }
        }
    }


    private void openHelpPage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.game-site.example/what-is-redeem-code.html"));
        session.game.startActivity(intent);
    }

    /**
     * Shows the loading indicator and sends the buffer text as-is to the consume request; every
     * result branch hides the indicator or hands it to the follow-up callbacks.
     */
    private void consumeRedeem() {

        updateLoop.show();
        CodeRedeemer consumer = new CodeRedeemer();
        String code = redeemTextBox.getBuffer().toString();

        consumer.consume(code, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        ConsumeResult consumeResult = (ConsumeResult) result.getAccount();
                        // The server's coin count is decoded and becomes the user's absolute coin
                        // balance, not an amount to add.
                        long newCoin = CoinConverter.decode(consumeResult.getCoins());

                        session.getUser().setCoins(newCoin);
                        updateCoins(newCoin);
                        showSecondaryNotice(R.string.redeem_consumed_successfully);
                        // Starts the follow-up request; downloadErrorCallback and
                        // consumeResultCallback below finish the flow and hide the loading
                        // indicator.
                        executeRequest(true, downloadErrorCallback, consumeResultCallback);

                        break;

                    case PERMISSION:
                        // redeem Is already consumed
                        updateLoop.hide();
                        showSecondaryNotice(R.string.redeem_is_consumed);

                        break;
                    default:
                        updateLoop.hide();
                        showSecondaryNotice(R.string.error_server);
                        break;
                }

            }
        });
    }

    /**
     * Accepts exactly four dash-separated groups of four digits, e.g. "1234-5678-9012-3456";
     * "1234567890123456" or a trailing dash fails. The pattern is compiled again on each call.
     */
    private boolean isRedeemValid() {
        boolean result;
        Pattern p = Pattern.compile("^(\\d{4}-\\d{4}-\\d{4}-\\d{4})$");
        Matcher m = p.matcher(redeemTextBox.getBuffer());

        if (m.matches()) {
            Log.d(TAG, "redeem is valid");
            result = true;
        } else {
            Log.d(TAG, "redeem is not valid");
            result = false;
        }
        return result;
    }

    @Override
    public void onTick(float delta) {
        super.onTick(delta);
        updateLoop.update();
        // The carousel reads touch movement straight from the game input every tick, not through
        // the listeners list.
        rewardSlider.onTouchMove(session.game.getInput());
        getCoinContainer().update();
        // format redeemCode
        formatRedeemCode();
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        // The indicator is drawn after the active controller so it appears on top of it.
        sliderController.attach(canvas);
        updateLoop.draw(canvas);
    }

    @Override
    public void onLayoutChange(LayoutChangeKey.Layout layout) {
        // Any switch to another layout is reverted at once, so the keyboard stays in ENGLISH_SYM.
        if (layout != LayoutChangeKey.Layout.ENGLISH_SYM)
            keyboard.setLayout(LayoutChangeKey.Layout.ENGLISH_SYM);
    }

    @Override
    public void onTouchDown(UiElement e, float x, float y, int pointer) {

    }

    @Override
    public void onTouchUp(UiElement e, boolean longClick, float x, float y) {
        // Actions fire only when longClick is true; other touch-ups on these elements are ignored.
        if (longClick) {
            if (e == backButton) {
                onBackPressed();
            } else if (e == cancelerArea) {
                redeemTextBox.setExpanded(false);
            }
            else if (e == confirmButton) {
                onDone();
            } else if (e == consumeButton) {
                consumeRedeem();
            } else if (e == helpButton) {
                openHelpPage();
            } else if (e == getCoinContainer()) {
                attachCoinScreen();
            }
        }
    }

    @Override
    protected void suspend() {
        active = false;
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.REDEEM;
    }

    /**
     * The first back press only hides a visible keyboard; the next one leaves for the chest
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (keyboard.isVisible()) {
            keyboard.setVisible(false);
        } else {
            session.game.setScreen(session.screens.get(ScreenId.CHEST));
        }
    }

    @Override
    protected void onEnter() {
        // Reset on every entry so callbacks that finish while the screen is shown can navigate
        // again.
        active = true;
        redeemTextBox.updateLayout();
        initCoinContainer();
    }

    /**
     * Show The loading status
     * call The request server
     */
    @Override
    public void onDone() {
        // An invalid format is rejected locally with no request and no loading indicator.
        if (isRedeemValid()) {
            updateLoop.show();
            final String code = redeemTextBox.getBuffer().toString();
            RedeemLoader loader1 = new RedeemLoader();
            // First call with false; its RedeemInfo gives the consumed flag and the next step used
            // for the second call.
            loader1.redeemCode(code, false, new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult result) {
                    RedeemInfo info;
                    switch (result.getStatus()) {
                        case SUCCESS:
                            info = (RedeemInfo) result.getAccount();
                            // Only an unconsumed code goes on to the second step; both infos are
                            // passed to onRedeemInfo, which hides the loading indicator.
                            if (!info.isConsumed()) {
                                RedeemLoader loader2 = new RedeemLoader();
                                loader2.redeemCode(code, info.getNextStep(), new Callback<TaskResult>() {
                                    @Override
                                    public void onResult(TaskResult result) {
                                        RedeemInfo nextStepInfo;
                                        switch (result.getStatus()) {
                                            case SUCCESS:
                                                nextStepInfo = (RedeemInfo) result.getAccount();
                                                onRedeemInfo(info, nextStepInfo);
                                                break;
                                            case NOT_FOUND:
                                                updateLoop.hide();
                                                showSecondaryNotice(R.string.redeem_is_invalid);
                                                break;
                                            default:
                                                updateLoop.hide();
                                                Log.e(TAG, "error in getting redeem info for second call. error status = " + result.getStatus());
                                                showSecondaryNotice(R.string.error_connection_server);
                                                break;
                                        }
                                    }
                                });
                            } else {
                                updateLoop.hide();
                                Log.e(TAG, "the redeem is consumed already");
                                showSecondaryNotice(R.string.redeem_is_consumed);
                            }
                            break;

                        case NOT_FOUND:
                            updateLoop.hide();
                            showSecondaryNotice(R.string.redeem_is_invalid);
                            break;

                        default:
                            updateLoop.hide();
                            Log.e(TAG, "error in getting redeem info for first call. error status = " + result.getStatus());
                            showSecondaryNotice(R.string.error_connection_server);
                            break;
                    }
                }
            });
        } else {
            showSecondaryNotice(R.string.redeem_is_invalid);
        }

    }

    /**
     * Acts only on ERROR while the screen is active. It hides the indicator, shows a notice and
     * calls onBackPressed, which may only hide the keyboard if it is open.
     */
    private Callback<TaskResult> downloadErrorCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult result) {
            if (result.getStatus() == ResultStatus.ERROR && active) {

                updateLoop.hide();
                showNotice(R.string.error_redeem_item_downloading);
                onBackPressed();
            }
        }
    };

    private Callback<TaskResult> consumeResultCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult taskResult) {
            // The loading indicator is hidden before the result is checked, so it never stays up
            // whatever the status.
            updateLoop.hide();
            switch (taskResult.getStatus()) {

                case SUCCESS:
                    // On success a new ChestScreen is built and registered with the session before
                    // the switch.
                    ChestScreen chest = new ChestScreen(session);
                    session.registerScreen(chest);
                    session.game.setScreen(chest);
                    break;
                default:
                    showNotice(R.string.error_redeem_item_downloading);
                    onBackPressed();
                    break;
            }
        }
    };

    /**
     * Maps screen parts to asset names in the session's asset database; getName feeds
     * ButtonFactory and getResource resolves the asset through the AppSession singleton.
     */
    enum ResourceKey {
        BACKGROUND("background"),
        BACK("btn_back"),
        CONFIRM("btn_done"),
        GIFT_CLOSED("redeem_gift_closed"),
        GIFT_OPEN("redeem_gift_open"),
        CONSUME("redeem_btn_consume"),
        HELP("redeem_export_help"),
        REDEEM_COIN("redeem_coin"),
        PACKS_COIN("coin_transfer"),
        TEXT_BOX("name_txt");


        private String name;

        ResourceKey(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public AssetPath getResource() {
            return AppSession.getInstance().dbHelper.getAsset(this.name);
        }
    }
}
