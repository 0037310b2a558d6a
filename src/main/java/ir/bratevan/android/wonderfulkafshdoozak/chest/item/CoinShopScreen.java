/*
 * Runs the coin shop, where the player buys coin packs through the in-app store or earns a free
 * reward by watching an ad. A paid tap goes through startPurchase, which checks the signature,
 * then grantPurchasedCoins, which registers the purchase with the server. After that,
 * consumePurchase consumes it in the store and queryPriceAndShow looks up the price for tracking.
 * The free plan loads an ad, keeps the outcome in tapsellResult, and grants coins in
 * handleFreeCoinResult on the next onEnter. The purchaseReady flag is shared across these
 * callbacks and decides whether onEnter rebuilds the coin container.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest.item;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.export.CountdownTicket;
import ir.bratevan.android.wonderfulkafshdoozak.stage.TimeoutListener;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventAction;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.EventCategory;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels.ScreenName;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.ErrorInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Inventory;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Purchase;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.SignatureVerifier;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback.ConsumeCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback.PurchaseCallback;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback.PurchaseException;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback.PurchaseHelper;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.listener.InventoryQueryListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.AdListener;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.TapsellAdLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.CoinManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ConsumableBuyer;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.KafshCrypto;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.BuyConsumableRequest;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ItemData;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.ItemType;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.CoinResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ConsumableResponse;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ButtonSprite;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CoinShopScreen extends AbstractScreen implements AdListener, TouchListener<UiElement> {
    private static final String TAG = CoinShopScreen.class.getName();

    /**
     * One hour, passed to the countdown ticket as the wait between free-coin rewards.
     */
    private static long FREE_COIN_INTERVAL_MS = DateUtils.HOUR_IN_MILLIS;
    private ImageSprite backgroundSprite;
    private ImageSprite backButton;

    private CountdownTicket freeCoinTimer;

    private ChestItem plan1Button;
    private ChestItem plan2Button;
    private ChestItem plan3Button;
    private ChestItem plan4Button;
    private ChestItem freePlanButton;

    private TouchOffsetContainer<UiElement> touchListeners;
    private TouchOffsetContainer<ChestItem> itemListeners;
    private TapsellAdLoader tapsellHandler;
    /**
     * Has three states: null means no ad result is waiting, true means the ad was watched to the
     * end, and false means it was not. handleFreeCoinResult reads it and sets it back to null.
     */
    private Boolean tapsellResult = null;

    /**
     * onEnter rebuilds the coin container only while this is true. Applying server coins clears
     * it, and only the consume-only success path sets it back.
     */
    private boolean purchaseReady = true;

    public CoinShopScreen(AppSession session) {
        super(session);
        initScreen();
    }

    /**
     * Adds the button to images so it is drawn, and to itemListeners so its touches go to
     * CoinItemListener. Must run after initScreen has created itemListeners. The free plan passes
     * null item data.
     */
    private ChestItem addPlanButton(ItemData item, PlanName plan, float x, float y) {
        ChestItem planButton = new ChestItem(session.dbHelper.getAsset(plan.getName()), item);
        ButtonFactory.place(planButton, x, y);

        images.add(planButton);
        itemListeners.add(planButton);
        return planButton;

    }

    /**
     * Only registers the sprite for drawing. It is not placed in any touch container, so a
     * clickable sprite must be added to touchListeners by the caller, as the back button is.
     */
    private ImageSprite addSprite(PlanName plan, boolean isClickable, boolean isButton) {
        ImageSprite image;
        AssetPath imagePath = session.dbHelper.getAsset(plan.getName());
        if(!isButton) {
            image = new ImageSprite(imagePath);
        } else {
            image = new ButtonSprite(imagePath);
        }
        image.setClickable(isClickable);
        images.add(image);

        return image;
    }

    /**
     * When consumeOnly is false, consumes a purchase whose coins were just applied. When it is
     * true, the server had already registered the purchase and there was nothing new to credit.
     */
    private void consumePurchase(final Purchase purchase, final ItemData item, final boolean consumeOnly) {
        session.getRemoteStore().consume(purchase, new ConsumeCallback() {
            @Override
            public void onConsumeFinished(Purchase returnedPurchase, ErrorInfo consumeResult) {
                Log.i(TAG, "the consume result is " + consumeResult + " and purchase is " + returnedPurchase);
                // The wait indicator is hidden here on every outcome; it was shown after signature
                // verification in startPurchase.
                updateLoop.hide();

                switch (consumeResult.getResponse()) {
                    case 0: // success
                        if(!consumeOnly) {
                            // The user's coins were already set from the server response in
                            // grantPurchasedCoins, so this only refreshes the display.
                            updateCoins(session.getUser().getCoins());
                            queryPriceAndShow(item.getItemCode(), returnedPurchase.getOrderId());
                        } else {
                            // The old purchase is now cleared from the store, so the purchase the
                            // user tapped for is launched again.
                            startPurchase(item);
                            purchaseReady = true;
                            Log.i(TAG, "last time the consume was not successful so now user can have the purchase again");
                        }
                        break;
                    default:
                        // In consume-only mode the user already has the coins, so a failure is
                        // only logged.
                        if(!consumeOnly) {
                            showSecondaryNotice(R.string.error_coin_transaction);
                        }
                        Log.e(TAG, "error occurred during the consuming of the purchase in the market which was " + returnedPurchase);
                }

            }
        });
    }


    private void startPurchase(final ItemData item) {
        // A random UUID is passed as the payload for each launch.
        session.getRemoteStore().launchPurchase(item.getItemCode(),
                UUID.randomUUID().toString()
                ,
                new PurchaseCallback() {
                    @Override
                    public void onPurchaseFinished(ErrorInfo operationResult, final Purchase purchase) {
                        Log.i(TAG, "purchase result is " + operationResult + " and purchase is " + purchase);

                        switch (operationResult.getResponse()) {
                            case 0: // success
                                // Coins are only requested from the server when the purchase JSON
                                // matches its signature under the key from KafshCrypto.
                                if (SignatureVerifier.verifyPurchase(KafshCrypto.decryptSecret(), purchase.getOriginalJson(),
                                        purchase.getSignature())) {
                                    updateLoop.show();
                                    grantPurchasedCoins(item, purchase);
                                } else {
                                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_purchase), DateUtils.SECOND_IN_MILLIS);
                                }
                                break;
                            case -1005: // canceled by user
                                //keep silent
                                Log.i(TAG, "purchased has canceled by user");
                                break;
                            default:
                                showNotifyError(session.game.getApplicationContext().getString(R.string.error_purchase), DateUtils.SECOND_IN_MILLIS);
                                break;
                        }
                    }
                }
        );
    }

    private void grantPurchasedCoins(final ItemData item, final Purchase purchase) {

        BuyConsumableRequest request = new BuyConsumableRequest();
        request.setType(ItemType.COIN);
        request.setItem(item);
        // Both the transaction id and the token are filled from the purchase token.
        request.setTransactionId(purchase.getToken());
        request.setToken(purchase.getToken());
        request.setSku(purchase.getSku());
        request.setPurchaseDate(new Date(purchase.getPurchaseTime()));
        request.setOriginalJson(purchase.getOriginalJson());
        request.setSignature(purchase.getSignature());

        new ConsumableBuyer().buyConsumable(session, request, new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult taskResult) {
                switch (taskResult.getStatus()) {
                    case SUCCESS:
                        // The server returns the user's total in encoded form, and
                        // CoinConverter.decode turns it into a plain count.
                        ConsumableResponse response = (ConsumableResponse) taskResult.getAccount();
                        long transactionCoin = CoinConverter.decode(response.getCoin());
                        Log.i(TAG, "total user coin is " + transactionCoin);

                        long currentCoin = session.getUser().getCoins();
                        // A purchase the server has not seen before is credited, consumed and
                        // tracked as a new coin purchase.
                        if (!response.isAlreadyRegistered()) {
                            //then we are ready to consume an open a new purchase
                            session.getUser().setCoins(transactionCoin);
                            purchaseReady = false;
                            consumePurchase(purchase, item, false);

                            session.trackEvent(EventCategory.GET_COIN, EventAction.PURCHASE, item.getItemCode(), 0L);
                        } else {
                            Log.d(TAG, "since the last time the consume didn't happen it starts to be consumed first");
                            // Example: with 100 coins locally and 150 from the server, the
                            // difference of 50 is applied and the purchase is consumed normally.
                            // If the server also says 100, the purchase is only consumed and then
                            // relaunched.
                            boolean buyPendingCoins = ((transactionCoin - currentCoin) > 0);
                            if (buyPendingCoins) {
                                //updating first if server-client coin is different
                                session.getUser().setCoins(transactionCoin);
                                purchaseReady = false;
                            }
                            consumePurchase(purchase, item, !buyPendingCoins);
                        }
                        break;
                    case PERMISSION:
                        // Both failure branches hide the wait indicator themselves, because
                        // consumePurchase is not reached.
                        updateLoop.hide();
                        showSecondaryNotice(R.string.error_purchase);
                        Log.e(TAG, "error validating purchase from server");
                        break;
                    default:
                        updateLoop.hide();
                        showSecondaryNotice(R.string.complete_incomplete_purchase);
                        Log.e(TAG, "error occurred during the purchase from the server");
                }
            }
        });
    }

    /**
     * Looks up the store price of the bought SKU so the purchase can be tracked with its order id.
     * Failures are only logged.
     */
    private void queryPriceAndShow(final String sku, final String orderId) {
        try {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);

            if (!skuList.isEmpty()) {
                session.getRemoteStore().queryInventoryAsync(skuList, new InventoryQueryListener() {
                    @Override
                    public void onQueryInventoryFinished(ErrorInfo result, Inventory inventory, String skuType) {
                        if (result != null && result.isSuccess() && inventory != null) {
                            String priceStr = inventory.getSkuDetails(sku).getPrice();
                            // The price string from the store is parsed with parsePersianNumber
                            // and passed through divideByTen before it is tracked.
                            int price = PurchaseHelper.divideByTen(PurchaseHelper.parsePersianNumber(priceStr));
                            session.trackPurchase(sku, price, orderId, ScreenName.COIN);
                            Log.e(TAG, "the price is " + price + " Toman ");
                        } else {
                            Log.e(TAG, "error in query for sku");
                        }
                    }
                }, null);
            }
        } catch (Throwable ignored) {
            Log.e(TAG, "error in query for sku");
        }
    }

    /**
     * Moves the countdown ticket and its touch point together, forward on press and back on
     * release, so each press must be matched by a release. The X shift is height/8 minus scaled 4,
     * and the Y shift is width/2 minus scaled 2. Example: height 80 and width 200 give 10 and 100,
     * each minus its scaled offset.
     */
    private void positionFreeButton(boolean isPressed, float height, float digitsHalfWidth) {
        float digitYAxisOffset = height / 8 - Dimens.scale(4f);
        float buttonYAxisOffset = digitsHalfWidth / 2 - Dimens.scale(2f);

        if (isPressed) {
            freeCoinTimer.setY(freeCoinTimer.getY() + buttonYAxisOffset);
            freeCoinTimer.setX(freeCoinTimer.getX() + digitYAxisOffset);
            freeCoinTimer.setTouchY(freeCoinTimer.getTouchY() + buttonYAxisOffset);
            freeCoinTimer.setTouchX(freeCoinTimer.getTouchX() + digitYAxisOffset);
        } else {
            freeCoinTimer.setY(freeCoinTimer.getY() - buttonYAxisOffset);
            freeCoinTimer.setX(freeCoinTimer.getX() - digitYAxisOffset);
            freeCoinTimer.setTouchY(freeCoinTimer.getTouchY() - buttonYAxisOffset);
            freeCoinTimer.setTouchX(freeCoinTimer.getTouchX() - digitYAxisOffset);
        }
    }

    private void initScreen() {
        // The containers must exist before initCoinContainer and addPlanButton use them.
        touchListeners = new TouchOffsetContainer<>();
        itemListeners = new TouchOffsetContainer<>();
        tapsellHandler = new TapsellAdLoader();
        initCoinContainer();

        images.add(getCoinContainer());
        touchListeners.setListener(this);
        itemListeners.setListener(new CoinItemListener());

        // Defaults to 0 when no free reward has been saved yet.
        long timeLastReward = session.getSettings().getLong(PrefKey.LAST_FREE_TAPSELL_COIN_TIME, 0L);

        Paint normalPaint = session.paints.getPaint();
        Paint borderPaint = new TextPaint(normalPaint);
        borderPaint.setColor(0xFFFFB4B9);
        borderPaint.setTextSize(Dimens.scale(15f));
        borderPaint.setTextAlign(Paint.Align.CENTER);

        // Copies the size and centre alignment of borderPaint, but its colour is transparent.
        Paint mainPaint = new Paint(borderPaint);
        mainPaint.setColor(Color.TRANSPARENT);

        // Built from the last reward time, the one-hour interval and the current time, so the
        // remaining wait survives leaving the screen.
        freeCoinTimer = new CountdownTicket(session.dbHelper.getAsset(PlanName.PLAN_FREE_TITLE.getName()), 1,
                FREE_COIN_INTERVAL_MS, timeLastReward, mainPaint, borderPaint,
                System.currentTimeMillis());
        freeCoinTimer.setListener(new TapsellCountdownListener());
        // Shows three numbers: the first with at least one digit, the other two padded to two
        // digits.
        freeCoinTimer.setFormat("%01d:%02d\u064e:%02d\u064b");

        images.add(freeCoinTimer);
        freeCoinTimer.setPosition(Dimens.scale(201f), Dimens.scale(286f));
        freeCoinTimer.setTouchX(Dimens.scale(242f));
        freeCoinTimer.setTouchY(Dimens.scale(303f));

        //initialize buttons
        plan4Button = addPlanButton(ItemData.CONSUMABLE_PLAN_4, PlanName.PLAN_4, 557f, 300f);
        plan3Button = addPlanButton(ItemData.CONSUMABLE_PLAN_3, PlanName.PLAN_3, 294f, 320f);
        plan2Button = addPlanButton(ItemData.CONSUMABLE_PLAN_2, PlanName.PLAN_2, 707f, 68f);
        plan1Button = addPlanButton(ItemData.CONSUMABLE_PLAN_1, PlanName.PLAN_1, 446f, 107f);

        // Has no ItemData; CoinItemListener tells it apart from the paid plans by identity.
        freePlanButton = addPlanButton(null, PlanName.PLAN_FREE, 168f, 128f);

        backgroundSprite = addSprite(PlanName.BACKGROUND, false, false);
        backButton = addSprite(PlanName.BACK, true, true);
        ButtonFactory.place(backButton, 12f, 508f);

        touchListeners.add(backButton);

        // The touch containers are registered only after every button has been added.
        listeners.add(touchListeners);
        listeners.add(itemListeners);

        session.trackScreen(ScreenName.COIN);
    }

    /**
     * Runs from onEnter, after the ad screen returns. On a completed view it asks the server to
     * add 50 encoded coins. It saves the reward time and restarts the countdown only when the
     * server succeeds, so after a failure another try is possible.
     */
    private void handleFreeCoinResult() {
        if (tapsellResult != null) {
            if (tapsellResult) {
                updateLoop.show();

                CoinManager manager = new CoinManager();
                manager.addCoinWithoutReason(CoinConverter.encode(50L), new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult taskResult) {
                        updateLoop.hide();

                        switch (taskResult.getStatus()) {
                            case SUCCESS:
                                CoinResponse coinResponse = (CoinResponse) taskResult.getAccount();
                                long transactionCoin = CoinConverter.decode(coinResponse.getCoins());
                                Log.d(TAG, "total number of user coin is " + transactionCoin);
                                session.getUser().setCoins(transactionCoin);

                                updateCoins(transactionCoin);

                                session.getSettings().putLong(PrefKey.LAST_FREE_TAPSELL_COIN_TIME, System.currentTimeMillis());
                                freeCoinTimer.restart();

                                session.trackEvent(EventCategory.GET_COIN, EventAction.PURCHASE, "Free", 0L);
                                break;
                            default:
                                showSecondaryNotice(R.string.free_coin_error);
                        }
                    }
                });
            } else {
                showSecondaryNotifyError(session.game.getString(R.string.tapsell_watch_incomplete), DateUtils.SECOND_IN_MILLIS * 3);
                Log.i(TAG, "user didn't watch the add completely");
            }

            // Cleared in both branches, so one ad result is handled only once.
            tapsellResult = null;
        }
    }


    @Override
    public void onTick(float deltaTime) {
        super.onTick(deltaTime);
        getCoinContainer().update();
        updateLoop.update();
    }


    @Override
    protected void initialize(Canvas2 canvas) {
        // The background is drawn first so everything after it appears on top; the wait indicator
        // is drawn last.
        backgroundSprite.drawContent(canvas);
        touchListeners.drawContent(canvas);
        itemListeners.drawContent(canvas);
        getCoinContainer().drawContent(canvas);
        freeCoinTimer.drawContent(canvas);
        updateLoop.draw(canvas);
    }

    @Override
    public void onTouchDown(UiElement uiElement, float touchX, float touchY, int touchId) {

    }

    @Override
    public void onTouchUp(UiElement uiElement, boolean isInBound, float touchX, float touchY) {
        // Only the back button is in touchListeners, and a release counts only when it ends inside
        // its bounds.
        if (isInBound && uiElement == backButton) {
            onBackPressed();
        }
    }

    @Override
    public void onAdFinished(boolean isViewFinished) {
        // The result is only stored here and is acted on in handleFreeCoinResult at the next
        // onEnter.
        tapsellResult = isViewFinished;
    }

    @Override
    protected void suspend() {
        // The coin container is removed when the screen is left and rebuilt in onEnter if
        // purchaseReady is set.
        removeCoinContainer();
    }

    /**
     * The ad is shown as soon as it loads. If it fails to load, a three-second notice is shown.
     */
    @Override
    public void onAdLoaded(boolean adLoaded) {
        if (adLoaded) {
            tapsellHandler.showAd();
        } else {
            showSecondaryNotifyError(session.game.getString(R.string.tapsell_not_available), DateUtils.SECOND_IN_MILLIS * 3);
        }
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.COIN;
    }

    @Override
    public void onBackPressed() {
        session.game.setScreen(getParentScreen());
    }

    @Override
    protected void onEnter() {
        // The ad listener is set again on each entry so ad callbacks reach this screen.
        tapsellHandler.setListener(this);

        if (purchaseReady) {
            initCoinContainer();
        }

        session.trackScreen(ScreenName.COIN);
        //update user if he tapsells
        handleFreeCoinResult();
    }

    /**
     * Each value holds the asset key passed to session.dbHelper.getAsset.
     */
    private enum PlanName {
        BACKGROUND("coin_background"),
        BACK("btn_back"),
        PLAN_FREE("coin_plan_free"),
        PLAN_1("coin_plan_1"),
        PLAN_2("coin_plan_2"),
        PLAN_3("coin_plan_3"),
        PLAN_4("coin_plan_4"),
        PLAN_FREE_TITLE("coin_plan_free_title");

        private final String name;

        private PlanName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private class TapsellCountdownListener implements TimeoutListener {
        @Override
        public void onTimeout() {
            // When the countdown runs out, its count is set to 1.
            freeCoinTimer.setCount(1);
        }
    }

    /**
     * Handles the plan buttons. On the free button, pressing and releasing moves the countdown to
     * give a pressed look. A release inside a paid plan starts its store purchase.
     */
    private class CoinItemListener implements TouchListener<ChestItem> {
        @Override
        public void onTouchDown(ChestItem item, float touchX, float touchY, int touchId) {
            if (item == freePlanButton) {
                positionFreeButton(true, item.getHeight(), item.getWidth());
            }
        }

        @Override
        public void onTouchUp(ChestItem item, boolean isInBound, float touchX, float touchY) {
            if (item == freePlanButton) {
                positionFreeButton(false, item.getHeight(), item.getWidth());
            }

            if (isInBound) {
                if (item == freePlanButton) {
                    // An ad is loaded only while isExpired returns false; otherwise the
                    // no-free-coin notice is shown.
                    if (!freeCoinTimer.isExpired()) {
                        tapsellHandler.loadAd();
                    } else {
                        showSecondaryNotice(R.string.no_free_coin);
                    }
                } else {
                    //first check iab catch up
                    if (session.getRemoteStore().isSetupDone()) {
                        try {
                            startPurchase(item.getData());
                        } catch (PurchaseException e) {
                            showNotifyError(session.game.getApplicationContext().getString(R.string.error_purchase), DateUtils.SECOND_IN_MILLIS);
                        }
                    } else {
                        showNotifyError(session.game.getApplicationContext().getString(R.string.error_purchase), DateUtils.SECOND_IN_MILLIS);
                        session.getRemoteStore().setup();
                    }

                }
            }
        }

    }

}
