/*
 * Base class for game screens: it handles touch-listener and image registration across pause and
 * resume, shows status banners and a network indicator, runs a server sync and turns its results
 * into messages, and shows the coin counter. The overlay container, both banners and the network
 * indicator are static, so every screen shares them; because each show call clears the container
 * and releases both banners, at most one banner is attached at a time. `executeRequest` shows the
 * network indicator, starts a `SyncManager` sync, and sends each result through `handleResponse`
 * before the caller's callbacks run. Subclasses provide `initialize`, `suspend`, `onEnter` and
 * `getScreenType`, and the lifecycle methods call them.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util;

import android.graphics.Paint;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.chest.item.CoinShopScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.coin.CoinContainer;
import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.SyncManager;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.SlidingBanner;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractScreen implements Dialog {

    private static final String logTag = AbstractScreen.class.getName();
    /**
     * Created by the first screen constructed and attached to the game overlay once there;
     * `onResume` attaches it again each time a screen resumes.
     */
    private static TouchOffsetContainer<Clickable> overlayContainer;
    private static SlidingBanner notifyImage;
    private static ImageSprite internetImage;
    private static SlidingBanner secondaryNotifyImage;
    private CoinContainer coinContainer;
    protected final AppSession session;
    protected final ProgressIndicator updateLoop;
    protected List<TouchListener> listeners;
    protected List<Loadable> images;
    private AbstractScreen parentScreen;
    /**
     * Fallback duration used by both banner methods when the caller passes a null display time.
     */
    private final long displayDuration;
    /**
     * Set on the first UNAUTHORIZED result whether or not an error was shown, so this screen
     * instance shows the login-expired message at most once and later calls with `showError` true
     * stay silent.
     */
    private boolean loginExpiredNotified;

    public AbstractScreen(AppSession session) {
        displayDuration = 1000000L;
        loginExpiredNotified = false;
        this.session = session;
        listeners = new ArrayList<TouchListener>();
        images = new ArrayList<Loadable>();
        // Started in `onResume` and stopped in `onPause` and `onStop`.
        updateLoop = new ProgressIndicator(session, 10);
        if (overlayContainer == null) {
            overlayContainer = new TouchOffsetContainer();
            session.game.getOverlay().attach(overlayContainer);
        }
    }

    /**
     * SUCCESS does nothing, not even hide the network indicator. Every other status hides the
     * indicator and, when `showError` is true, shows a one-second banner. NETWORK_ERROR uses the
     * connection message, and every other failure except UNAUTHORIZED uses the server message.
     * UNAUTHORIZED also resets the stored user.
     */
    private void handleResponse(TaskResult result, boolean showError) {

        switch (result.getStatus()) {
            case SUCCESS:
                break;
            case UNAUTHORIZED:
                if (showError && !loginExpiredNotified)
                    showNotifyError(session.game.getApplicationContext().getString(R.string.login_expired), 1000L);
                session.resetUser();
                loginExpiredNotified = true;
                hideInternetNotice();
                break;
            case NOT_FOUND:
                if (showError)
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_server), 1000L);
                hideInternetNotice();
                break;
            case NETWORK_ERROR:
                if (showError)
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_connection), 1000L);
                hideInternetNotice();
                break;
            case NOT_VERIFIED_USER:
                if (showError)
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_server), 1000L);
                hideInternetNotice();
                break;
            case ERROR:
                if (showError)
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_server), 1000L);
                hideInternetNotice();
                break;
            case DUPLICATED_ENTITY:
                if (showError)
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_server), 1000L);
                hideInternetNotice();
                break;
            default:
                if (showError)
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_server), 1000L);
                hideInternetNotice();
                break;
        }
    }

    @Override
    public void onTick(float deltaTime) {
    }

    public void showNotice(int msgId) {
        showNotifyError(session.game.getString(msgId), 3000L);
    }

    /**
     * Animates from the counter's current value to the new total. Does nothing until
     * `initCoinContainer` has created the container.
     */
    protected void updateCoins(long totalCoins) {
        if (coinContainer != null) {
            coinContainer.getCounter().animate(getCoinContainer().getCounter().getValue(), totalCoins);
            coinContainer.update();
        }
    }

    public void setParentScreen(AbstractScreen parentScreen) {
        this.parentScreen = parentScreen;
    }

    protected abstract void initialize(Canvas2 canvas2d);

    /**
     * The text paint is a copy, so changing its size and colour leaves the shared notice paint
     * unchanged. Both the primary and the secondary banner are released first, then the container
     * is emptied, so this banner ends up as the only overlay child.
     */
    public void showNotifyError(String msg, Long displayTime) {
        Paint bannerPaint = session.paints.getNoticePaint();
        Paint textPaint = new Paint(bannerPaint);
        textPaint.setTextSize(Dimens.scale(20.0F));
        textPaint.setColor(0xFFBF1E2E);
        if (notifyImage != null) {
            notifyImage.release();
            notifyImage = null;
        }
        if (secondaryNotifyImage != null) {
            secondaryNotifyImage.release();
            secondaryNotifyImage = null;
        }
        notifyImage = new SlidingBanner(session.dbHelper.getAsset("notify_error"), msg, textPaint);
        overlayContainer.getChildren().clear();
        overlayContainer.add(notifyImage);
        notifyImage.setVisible(true);
        // A layout failure is only logged, and the banner is still timed and shown.
        try {
            notifyImage.onLayoutChange(session.game);
        } catch (Exception e) {
            Log.e(logTag, "error in notify init image", e);
        }
        if (displayTime == null) {
            notifyImage.setDisplayDuration(displayDuration);
            notifyImage.setVisible(true);
        } else {
            notifyImage.setDisplayDuration(displayTime);
            notifyImage.setVisible(true);
        }
        // Restarts the countdown, so a banner that replaces another one gets its full duration.
        notifyImage.resetTimer();
    }

    /**
     * Each result is handled once per callback, and `SyncManager` decides which callbacks run. A
     * task end is handled and then passed to `onTaskFinished`. A failure is only handled. A
     * successful download shows a two-second message when `showError` is true. A response end is
     * handled, hides the indicator and is passed to `onDataFetched`. Both caller callbacks are
     * called without a null check, so the caller must supply them.
     */
    public void executeRequest(
            final boolean showError,
            final Callback<TaskResult> onTaskFinished,
            final Callback<TaskResult> onDataFetched
    ) {
        SyncManager sm = new SyncManager();
        Callback<TaskResult> onTaskEnded = new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                handleResponse(result, showError);
                onTaskFinished.onResult(result);
            }
        };
        Callback<TaskResult> onTaskFailed = new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                handleResponse(result, showError);
            }
        };
        Callback<TaskResult> onDownloadEnded = new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                if (result.getStatus() == ResultStatus.SUCCESS && showError) {
                    showNotifyError(session.game.getApplicationContext().getString(R.string.download_msg), 2000L);
                }
            }
        };
        Callback<TaskResult> onResponseEnded = new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                handleResponse(result, showError);
                hideInternetNotice();
                onDataFetched.onResult(result);
            }
        };
        // Shown before the sync starts so the indicator is in place before any callback can hide
        // it.
        showInternetNotice();
        sm.startSync(session, onTaskEnded, onTaskFailed, onDownloadEnded, onResponseEnded);
    }


    protected abstract void suspend();

    public void showSecondaryNotice(int msgId) {
        showSecondaryNotifyError(session.game.getString(msgId), 3000L);
    }

    /**
     * Same as `showNotifyError`, except that this banner is also appended to this screen's
     * `images`. That means `detachAll` releases it on pause and `onResume` lays it out again. A
     * new entry is added on every call.
     */
    public void showSecondaryNotifyError(String msg, Long displayTime) {
        Paint bannerPaint = session.paints.getNoticePaint();
        Paint textPaint = new Paint(bannerPaint);
        textPaint.setTextSize(Dimens.scale(20.0F));
        textPaint.setColor(0xFFBF1E2E);
        if (secondaryNotifyImage != null) {
            secondaryNotifyImage.release();
            secondaryNotifyImage = null;
        }
        if (notifyImage != null) {
            notifyImage.release();
            notifyImage = null;
        }
        secondaryNotifyImage = new SlidingBanner(session.dbHelper.getAsset("notify_error"), msg, textPaint);
        images.add(secondaryNotifyImage);
        overlayContainer.getChildren().clear();
        overlayContainer.add(secondaryNotifyImage);
        secondaryNotifyImage.setVisible(true);
        try {
            secondaryNotifyImage.onLayoutChange(session.game);
        } catch (Exception e) {
            Log.e(logTag, "error in notify init image", e);
        }
        if (displayTime == null) {
            secondaryNotifyImage.setDisplayDuration(displayDuration);
            secondaryNotifyImage.setVisible(true);
        } else {
            secondaryNotifyImage.setDisplayDuration(displayTime);
            secondaryNotifyImage.setVisible(true);
        }
        secondaryNotifyImage.resetTimer();
    }

    public abstract ScreenId getScreenType();

    /**
     * The order is: attach the overlay, register listeners, lay out images, call `onEnter`, then
     * start the loop. An image that fails to lay out is logged and the rest still load.
     */
    @Override
    public void onResume() {
        Log.i(logTag, getScreenType() + " -> On resume");
        AssetManager2 game = session.game;
        if (overlayContainer != null) {
            session.game.getOverlay().attach(overlayContainer);
        }
        for (TouchListener listener : listeners) {
            game.getInput().add(listener);
        }
        for (Loadable image : images) {
            try {
                image.onLayoutChange(game);
            } catch (Exception e) {
                Log.i(logTag, getScreenType() + "-> could not load image", e);
            }
        }
        onEnter();
        updateLoop.start();
    }

    protected abstract void onEnter();

    /**
     * Unregisters listeners, releases images, lets the subclass suspend, then stops the loop.
     * `onPause` does the same steps.
     */
    @Override
    public void onStop() {
        detachAll();
        suspend();
        updateLoop.stop();
    }

    @Override
    public void onPause() {
        Log.i(logTag, getScreenType() + " -> OnPause");
        detachAll();
        suspend();
        updateLoop.stop();
    }

    /**
     * Any existing indicator is released first, so only one exists. It sits at a scaled (10, 10)
     * offset and is not added to the overlay container; it appears only when `repositionNotices`
     * draws it.
     */
    public void showInternetNotice() {
        if (internetImage != null) {
            hideInternetNotice();
        }
        internetImage = new ImageSprite(session.dbHelper.getAsset("internet_connection"));
        try {
            internetImage.onLayoutChange(session.game);
        } catch (Exception e) {
            Log.e(logTag, "error in internet_connection init image", e);
        }
        internetImage.setPosition(Dimens.scale(10.0F), Dimens.scale(10.0F));
        internetImage.setVisible(true);
    }

    public void hideInternetNotice() {
        if (internetImage != null) {
            // An empty sprite is dropped without calling release.
            if (!internetImage.isEmpty()) {
                internetImage.release();
            }
            internetImage = null;
        }
    }

    @Override
    public void repositionNotices() {
        initialize(session.game.getCanvas());
        if (notifyImage != null && !notifyImage.isEmpty())
            notifyImage.drawContent(session.game.getCanvas());
        if (secondaryNotifyImage != null && !secondaryNotifyImage.isEmpty())
            secondaryNotifyImage.drawContent(session.game.getCanvas());
        if (internetImage != null && !internetImage.isEmpty())
            internetImage.drawContent(session.game.getCanvas());
    }

    /**
     * The `listeners` and `images` lists are left intact so that `onResume` can register and lay
     * them out again.
     */
    protected void detachAll() {
        AssetManager2 game = session.game;
        for (TouchListener listener : listeners) {
            game.getInput().remove(listener);
        }
        for (Loadable image : images) {
            image.release();
        }
    }

    /**
     * The container is built only once, but every call lays it out again, moves it to the
     * `CoinConverter` position and sets the counter straight to the user's coins with no
     * animation.
     */
    protected void initCoinContainer() {
        if (coinContainer == null) {
            Paint coinPaint = new Paint(session.paints.getCoinPaint());
            coinContainer = new CoinContainer(session.dbHelper.getAsset("coin_container"), coinPaint);
        }
        try {
            coinContainer.onLayoutChange(session.game);
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
        coinContainer.setPosition(CoinConverter.x, CoinConverter.y);
        coinContainer.getCounter().setValue(session.getUser().getCoins());
    }

    protected void removeCoinContainer() {
        // Precondition: `initCoinContainer` must have run, otherwise `coinContainer` is null.
        coinContainer.release();
    }

    public AssetManager2 getGame() {
        return session.game;
    }

    public AbstractScreen getParentScreen() {
        return parentScreen;
    }

    public CoinContainer getCoinContainer() {
        return coinContainer;
    }

    /**
     * Reuses the registered coin screen or creates and registers one. It then makes this screen
     * its parent, so the coin screen can return here through `getParentScreen`, before switching
     * to it.
     */
    protected void attachCoinScreen() {
        AbstractScreen screen = session.screens.get(ScreenId.COIN);
        if (screen == null) {
            screen = new CoinShopScreen(session);
            session.registerScreen(screen);
        }
        screen.setParentScreen(this);
        session.game.setScreen(screen);

    }

}
