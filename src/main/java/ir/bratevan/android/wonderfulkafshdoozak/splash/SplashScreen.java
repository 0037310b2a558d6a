/*
 * Drives the splash screen: it draws a splash image and, while the stored terms version is not 2,
 * agree and decline buttons plus a terms widget that gate everything else. Accepting the terms, or
 * entering with them already accepted, runs tryLogin, which first refreshes missing credentials
 * and then calls authenticate. authenticate checks the app version and starts the profile and pack
 * requests, whose callbacks clear the shared AppSession.isReady and isUpdating flags. tryLogin
 * also stamps lastFrameTime, and onTick leaves for the language screen 5000 ms after that stamp.
 * The static AppSession flags and counter stop a second login from starting while one is in
 * flight.
 */
package ir.bratevan.android.wonderfulkafshdoozak.splash;

import android.text.TextUtils;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;
import ir.bratevan.android.wonderfulkafshdoozak.model.PackList;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyScreen;
import ir.bratevan.android.wonderfulkafshdoozak.notify.NotifyType;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.android.wonderfulkafshdoozak.util.animation.SoundFileConverter;
import ir.bratevan.android.wonderfulkafshdoozak.util.prefs.PrefKey;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.EventSyncer;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.EventClient;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.PremiumPinger;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.ResultStatus;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.TaskResult;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.UserInfoLoader;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.AppVersion;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.response.ProfileResponse;
import ir.bratevan.android.wonderfulkafshdoozak.util.terms.TermsScreen;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.callback.Callback;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.core.input.TouchListener;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageButton;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SplashScreen extends AbstractScreen {
    private static final String TAG = SplashScreen.class.getName();
    private ImageSprite splashImage;
    /**
     * True unless TERMS_VERSION holds 2. While true, the terms widgets exist and are drawn and
     * updated, and login waits for the agree button; when it starts false, the terms fields below
     * stay null.
     */
    private boolean termsNotAccepted;
    private ImageSprite agreeButton;
    private ImageSprite declineButton;
    private TouchOffsetContainer<Clickable> buttonGroup;
    /**
     * Terms widget of scaled size 114 by 47. Its click signal is registered as a listener, and it
     * is updated on every tick while the terms are pending.
     */
    private TermsScreen acceptButton;
    /**
     * Wall-clock time of the latest tryLogin call; onTick moves on once 5000 ms have passed since
     * it.
     */
    private long lastFrameTime;
    /**
     * First callback given to executeRequest: it clears isReady and then compares the products
     * with the seen list to set the new-packs flag.
     */
    private Callback<TaskResult> packsSeenCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult result) {
            updateLoop.update();
            AppSession.isReady = false;
            SplashScreen.this.checkNewPacks();
        }
    };
    /**
     * Second callback given to executeRequest: it clears isUpdating and, on success, sets
     * isFirstLaunch before refreshing dbHelper, which makes later tryLogin calls skip the login
     * block.
     */
    private Callback<TaskResult> packsLoadedCallback = new Callback<TaskResult>() {
        @Override
        public void onResult(TaskResult result) {
            updateLoop.update();
            AppSession.isUpdating = false;
            if (result.getStatus() == ResultStatus.SUCCESS) {
                AppSession.isFirstLaunch = true;
            }
            session.dbHelper.refresh();
        }
    };

    /**
     * Registers a fresh NotifyScreen with this screen as its parent and switches to it;
     * authenticate uses it for UPDATE_APP.
     */
    private void showMessage(NotifyType notifyType) {
        NotifyScreen notifyScreen = new NotifyScreen(session, notifyType);
        session.registerScreen(notifyScreen);
        notifyScreen.setParentScreen(this);
        session.game.setScreen(notifyScreen);
    }

    public SplashScreen(AppSession session) {
        super(session);
        initViews();
    }

    /**
     * Terms widgets are built and registered only while the terms are pending, so initialize and
     * onTick guard every use of them with termsNotAccepted. The splash image is added after them.
     */
    private void initViews() {
        readTermsVersion();
        if (this.termsNotAccepted) {
            acceptButton = new TermsScreen(session, Dimens.scale(114), Dimens.scale(47));
            agreeButton = new ImageButton(session.dbHelper.getAsset("btn_agree"));
            declineButton = new ImageButton(session.dbHelper.getAsset("auth1_btn_no"));
            agreeButton.setPosition(Dimens.scale(580), Dimens.scale(420));
            declineButton.setPosition(Dimens.scale(235), Dimens.scale(420));
            buttonGroup = new TouchOffsetContainer<>();
            buttonGroup.add(agreeButton);
            buttonGroup.add(declineButton);
            buttonGroup.setListener(new TermsButtonListener());
            images.add(agreeButton);
            images.add(declineButton);
            images.add(acceptButton);
            listeners.add(buttonGroup);
            listeners.add(acceptButton.getClickSignal());
        }
        // Sound files are converted in the background unless SOUND_FILE_CONVERT is already true; a
        // missing key counts as false.
        if (!session.getSettings().getBoolean(PrefKey.SOUND_FILE_CONVERT, false)) {
            new SoundFileConverter().execute(new Void[0]);
        }
        splashImage = new ImageSprite(session.dbHelper.getAsset("splash"));
        images.add(splashImage);
    }

    /**
     * Only a stored 2 means accepted: a missing key reads as 0, and that or any other value, such
     * as 1, leaves the terms pending.
     */
    private void readTermsVersion() {
        int version = session.getSettings().getInt(PrefKey.TERMS_VERSION, 0);
        if (version == 0) {
            termsNotAccepted = true;
        } else if (version == 2) {
            termsNotAccepted = false;
        } else {
            termsNotAccepted = true;
        }
    }

    /**
     * Returns the registered LANPG screen if there is one, otherwise a new MainMenuScreen.
     */
    private AbstractScreen getLanguageScreen() {
        AbstractScreen result = session.screens.get(ScreenId.LANPG);
        return result == null ? new MainMenuScreen(session) : result;
    }

    /**
     * Stamps the navigation timer, starts at most one login chain at a time and, in every case,
     * refreshes the event list.
     */
    private void tryLogin() {
        lastFrameTime = System.currentTimeMillis();
        // Runs only when no login is in flight (both flags false), fewer than 15 attempts have
        // been counted and no pack load has succeeded yet. For example, a first launch passes with
        // counter 0 and sets both flags, so any call made before the callbacks clear them skips
        // this block.
        if (!AppSession.isReady && !AppSession.isUpdating && AppSession.getCounter() < 15 && !AppSession.isFirstLaunch) {
            // Every product id is queued as pending before any request starts.
            for (Pack pack : session.getProducts()) {
                session.getPending().add(pack.getId());
            }
            AppSession.isReady = true;
            AppSession.isUpdating = true;
            // A missing user, or an email or server key that is null or blank after trimming,
            // triggers refreshUser first; otherwise the stored credentials go straight to
            // authenticate.
            if (session.getUser() == null || session.getUser().getEmail() == null || TextUtils.isEmpty(session.getUser().getEmail().trim())
                    || session.getUser().getServerKey() == null || TextUtils.isEmpty(session.getUser().getServerKey().trim())) {
                session.refreshUser(new Callback<TaskResult>() {
                    @Override
                    public void onResult(TaskResult result) {
                        // Each failure below clears both flags so a later tryLogin can retry, and
                        // shows its message with 1000. An UNAUTHORIZED result also resets the
                        // stored user.
                        if (result.getStatus() == ResultStatus.SUCCESS) {
                            SplashScreen.this.authenticate();
                        } else if (result.getStatus() == ResultStatus.NETWORK_ERROR) {
                            AppSession.isReady = false;
                            AppSession.isUpdating = false;
                            SplashScreen.this.showNotifyError(session.game.getApplicationContext().getString(R.string.error_connection), Long.valueOf(1000));
                        } else if (result.getStatus() == ResultStatus.UNAUTHORIZED) {
                            AppSession.isReady = false;
                            AppSession.isUpdating = false;
                            SplashScreen.this.showNotifyError(session.game.getApplicationContext().getString(R.string.login_expired), Long.valueOf(1000));
                            session.resetUser();
                        } else {
                            AppSession.isReady = false;
                            AppSession.isUpdating = false;
                            SplashScreen.this.showNotifyError(session.game.getApplicationContext().getString(R.string.error_server), Long.valueOf(1000));
                        }
                    }
                });
            } else {
                authenticate();
            }
            // Counted once per started attempt whatever its outcome, so after 15 attempts the
            // login block no longer runs.
            AppSession.incrementCounter();
        }
        // Runs even when the login block was skipped.
        syncPackList();
    }

    /**
     * Loads valid events and hands the list items to EventSyncer for serializing; any status other
     * than SUCCESS is ignored.
     */
    private void syncPackList() {
        new EventClient().loadValidEvents(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                switch (result.getStatus()) {
                    case SUCCESS:
                        List packs = ((PackList) result.getAccount()).getItems();
                        EventSyncer syncer = new EventSyncer();
                        syncer.serializeEvents(packs);
                        break;
                }
            }
        });
    }

    /**
     * Persists the email and server key to settings and saves the user before asking
     * PremiumPinger, whose result carries the app version.
     */
    private void authenticate() {
        session.getSettings().putString(PrefKey.USER_EMAIL, session.getUser().getEmail());
        session.getSettings().putString(PrefKey.SERVER_KEY, session.getUser().getServerKey());
        session.saveUser();
        new PremiumPinger().checkPremium(new Callback<TaskResult>() {
            @Override
            public void onResult(TaskResult result) {
                if (result.getStatus() == ResultStatus.SUCCESS) {
                    // Check for latest version
                    if (!session.matchesVersion(((AppVersion) result.getAccount()).getVersion()) && !AppSession.isSyncing) {
                        AppSession.isReady = false;
                        AppSession.isUpdating = false;
                        showMessage(NotifyType.UPDATE_APP);
                    } else {
                        // On this path the flags stay set until packsSeenCallback clears isReady
                        // and packsLoadedCallback clears isUpdating.
                        syncUserProfile();
                        executeRequest(true, packsSeenCallback, packsLoadedCallback);
                    }
                } else if (result.getStatus() == ResultStatus.NETWORK_ERROR) {
                    // Failures are handled the same way as in tryLogin's refresh callback: both
                    // flags are cleared, the matching message is shown and, for UNAUTHORIZED, the
                    // user is reset.
                    AppSession.isReady = false;
                    AppSession.isUpdating = false;
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_connection), Long.valueOf(1000));
                } else if (result.getStatus() == ResultStatus.UNAUTHORIZED) {
                    AppSession.isReady = false;
                    AppSession.isUpdating = false;
                    showNotifyError(session.game.getApplicationContext().getString(R.string.login_expired), Long.valueOf(1000));
                    session.resetUser();
                } else {
                    AppSession.isReady = false;
                    AppSession.isUpdating = false;
                    showNotifyError(session.game.getApplicationContext().getString(R.string.error_server), Long.valueOf(1000));
                }
            }
        });

    }

    /**
     * Skips users with an empty email. On success it compares verification, birthday, name,
     * decoded coin count and gender with the server profile. If any of them differ, it copies all
     * of them plus the email into the user and passes the user to replaceUser; a difference in the
     * email alone triggers no update.
     */
    private void syncUserProfile() {
        final User user = session.getUser();
        if (!TextUtils.isEmpty(user.getEmail())) {
            new UserInfoLoader().fetchUserInfo(user, new Callback<TaskResult>() {
                @Override
                public void onResult(TaskResult result) {
                    if (result.getStatus() == ResultStatus.SUCCESS) {
                        ProfileResponse response = (ProfileResponse) result.getAccount();
                        if (user.isVerified() != response.isVerified() || !user.getBirthday().equals(response
                                .getBirthday()) || !user.getName().equals(response.getName()) || user.getCoins() != CoinConverter
                                .decode(response.getCoins().longValue()) || user.isMale() != response.isMale().booleanValue()) {
                            user.setEmail(response.getEmail());
                            user.setVerified(response.isVerified());
                            user.setName(response.getName());
                            user.setMale(response.isMale().booleanValue());
                            // Coins arrive encoded as a long and are stored decoded, matching the
                            // comparison above.
                            user.setCoins(CoinConverter.decode(response.getCoins().longValue()));
                            user.setBirthday(response.getBirthday());
                            session.replaceUser(user);
                        }
                    }
                }
            });
        }
    }


    /**
     * SEEN_PACKS holds ids joined by "##"; for example "a##b" gives [a, b]. If it is empty, every
     * product counts as unseen. One unseen product is enough to set the new-packs flag.
     */
    private void checkNewPacks() {
        String packSeenString = session.getSettings().getString(PrefKey.SEEN_PACKS, "");
        List<String> seenPacks = new ArrayList();
        if (!TextUtils.isEmpty(packSeenString)) {
            seenPacks = Arrays.asList(packSeenString.split("##"));
        }
        for (Pack pack : session.getProducts()) {
            if (!seenPacks.contains(pack.getId())) {
                session.setNewPacks(true);
                break;
            }
        }
    }

    /**
     * Draws the splash first so the terms widgets appear on top of it.
     */
    @Override
    protected void initialize(Canvas2 canvas) {
        splashImage.drawContent(canvas);
        if (termsNotAccepted) {
            acceptButton.drawContent(canvas);
            agreeButton.drawContent(canvas);
            declineButton.drawContent(canvas);
        }
    }

    /**
     * While the terms are pending, only the terms widget is updated. After acceptance, once 5000
     * ms have passed since tryLogin stamped lastFrameTime, the language screen is registered and
     * shown; for example, accepting at time t leads to the switch on the first tick after t +
     * 5000.
     */
    @Override
    public void onTick(float deltaTime) {
        super.onTick(deltaTime);
        if (!termsNotAccepted) {
            if (System.currentTimeMillis() - lastFrameTime > 5000) {
                AbstractScreen screen = getLanguageScreen();
                session.registerScreen(screen);
                session.game.setScreen(screen);
            }
        } else {
            acceptButton.update();
        }
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.SPLASH;
    }

/**
 * Suspending needs no work here, and back presses are ignored on this screen.
 */
@Override
protected void suspend() {}
@Override
public void onBackPressed() {}

    /**
     * With the terms already accepted, entering starts login right away; otherwise login waits for
     * the agree button.
     */
    @Override
    protected void onEnter() {
        if (!termsNotAccepted) {
            tryLogin();
        }
    }

    /**
     * Handles the agree and decline buttons. It acts only when flag is true and the terms are still
     * pending.
     */
    class TermsButtonListener implements TouchListener<Clickable> {
        @Override
        public void onTouchDown(Clickable item, float x, float y,
                               int pointerId) {
        }

        /**
         * Decline finishes session.game and ends the process. Agree stores terms version 2 so
         * later launches skip the terms, then calls tryLogin before clearing the flag, so
         * lastFrameTime is stamped before onTick starts counting toward the switch.
         */
        @Override
        public void onTouchUp(Clickable item, boolean flag, float x, float y) {
            if (flag && termsNotAccepted) {
                if (item == declineButton) {
                    session.game.finish();
                    System.exit(0);
                } else if (item == agreeButton) {
                    session.getSettings().putInt(PrefKey.TERMS_VERSION, 2);
                    tryLogin();
                    termsNotAccepted = false;
                }
            }
        }
    }
}
