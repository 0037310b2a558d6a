/*
 * Shows a notice screen whose background, buttons, text and navigation all depend on the
 * NotifyType given to the constructor. The constructor runs init, which builds sprites through
 * setupButtons and addButton, puts the tappable ones in the widgets container, and wires a touch
 * callback. initialize then draws them. The callback and onBackPressed switch to other screens,
 * reusing cached instances from session.screens where present. Fields such as message and
 * secondaryButton are set only for some variants, and the draw code reads message only for the
 * variants that set it.
 */
package ir.bratevan.android.wonderfulkafshdoozak.notify;

import android.graphics.Color;
import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.chest.ChestScreen;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.screen.auth.AuthScreen;
import ir.bratevan.android.wonderfulkafshdoozak.screen.login.LoginPage;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.analytic.AnalyticsLabels;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ShareHelper;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.PressableSprite;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;

public class NotifyScreen extends AbstractScreen {

    private static final String TAG = NotifyScreen.class.getName();
    /**
     * secondaryButton stays null unless the variant is UPDATE_APP; the touch callback tells the
     * two buttons apart by reference.
     */
    private ImageSprite background, actionButton, secondaryButton;
    private NotifyType variant;
    private TouchOffsetContainer<ImageSprite> widgets;
    private Paint textPaint;
    /**
     * Set only for RETRIEVE_EMAIL and UPDATE_APP, the two variants whose initialize branch draws
     * text.
     */
    private String message;

    /**
     * variant must be stored before init runs, since setupButtons switches on it; no sprite exists
     * until the constructor returns.
     */
    public NotifyScreen(AppSession session, NotifyType variant) {
        super(session);
        // For UPDATE_APP the static AppSession.isSyncing flag is raised as soon as the screen is
        // built, whether or not it is ever shown.
        if (variant == NotifyType.UPDATE_APP)
            AppSession.isSyncing = true;
        this.variant = variant;
        init();
    }

    // Pressable sprites are used for buttons that fire events, plain sprites otherwise.
    private ImageSprite addButton(NotifyImage img, boolean isButton, boolean fireEvent) {
        ImageSprite sprite;
        AssetPath assetPath = session.dbHelper
                .getAsset(img.getName());
        if (!fireEvent) {
            sprite = new ImageSprite(assetPath);
        } else {
            sprite = new PressableSprite(assetPath);
        }
        sprite.setTouchable(isButton);
        images.add(sprite);
        return sprite;
    }

    private void init() {
        // The container must exist before setupButtons runs, because the UPDATE_APP case adds its
        // secondary button to it directly.
        widgets = new TouchOffsetContainer<>();

        setupButtons();

        textPaint = session.paints.getPaint();
        // Copies the shared paint, so the white 45-unit text style does not change it
        // for other screens.
        textPaint = new Paint(textPaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(Dimens.scale(45f));

        // The action button is added here for every variant, after setupButtons has created it.
        widgets.add(actionButton);
        attachListener();
        listeners.add(widgets);
        images.add(background);

        session.trackScreen(AnalyticsLabels.ScreenName.NOTIFY);
    }

    private void setupButtons() {
        // Every NotifyType constant has a case, so background and actionButton are always set; all
        // positions go through Dimens.scale.
        switch (variant) {
            case RETRIEVE_EMAIL:
                message = session.game.getApplicationContext().getString(R.string.retrieve_email);
                background = addButton(NotifyImage.RETRIEVE_EMAIL_BACKGROUND, false, false);
                actionButton = addButton(NotifyImage.LETS_GO, true, true);
                actionButton.setPosition(Dimens.scale(413f), Dimens.scale(320f));
                break;
            case SIGNUP_CHECK_MAIL:
                background = addButton(NotifyImage.SIGN_UP_CHECK_MAIL_BACKGROUND, false, false);
                actionButton = addButton(NotifyImage.LETS_GO, true, true);
                actionButton.setPosition(Dimens.scale(413f), Dimens.scale(514f));
                break;
            case UPDATE_APP:
                message = session.game.getApplicationContext().getString(R.string.update_app);
                background = addButton(NotifyImage.UPDATE_APP_BACKGROUND, false, false);
                actionButton = addButton(NotifyImage.LETS_GO, true, true);
                secondaryButton = addButton(NotifyImage.NOT_NOW, true, true);
                // Only this variant has a second button, so it alone is added to widgets inside
                // the switch.
                widgets.add(secondaryButton);
                actionButton.setPosition(Dimens.scale(390f), Dimens.scale(320f));
                secondaryButton.setPosition(Dimens.scale(420f), Dimens.scale(420f));
                break;
            case PURCHASED_INVITE_SIGNUP:
                background = addButton(NotifyImage.PURCHASED_INVITE_SIGNUP, false, false);
                actionButton = addButton(NotifyImage.LETS_GO, true, true);
                actionButton.setPosition(Dimens.scale(405f), Dimens.scale(507f));
                widgets.add(actionButton);
                break;
        }


    }

    private void attachListener() {
        widgets.setListener(new Callback<ImageSprite>() {
            @Override
            public void onTouchDown(ImageSprite object, float tx, float ty, int pointerId) {

            }

            @Override
            public void onTouchUp(ImageSprite object, boolean fresh, float tx, float ty) {
                // Navigation happens only on a touch-up reported as fresh; the target depends
                // first on which button was hit, then on the variant.
                if (fresh) {
                    AbstractScreen screen;
                    if (object == actionButton) {

                        if (variant == NotifyType.RETRIEVE_EMAIL) {
                            // LOGIN and AUTH1 screens are reused from session.screens when cached,
                            // otherwise created and cached under that id, so later visits share
                            // one instance.
                            screen = session.screens.get(ScreenId.LOGIN);
                            if (screen == null) {
                                screen = new LoginPage(session);
                                session.screens.put(ScreenId.LOGIN, screen);
                            }
                            session.game.setScreen(screen);
                        } else if (variant == NotifyType.UPDATE_APP) {
                            ShareHelper.openStorePage();
                        } else if (variant == NotifyType.PURCHASED_INVITE_SIGNUP) {
                            screen = session.screens.get(ScreenId.AUTH1);
                            if (screen == null) {
                                screen = new AuthScreen(session);
                                session.screens.put(ScreenId.AUTH1, screen);
                            }
                            session.game.setScreen(screen);

                        } else {
                            // Reached only for SIGNUP_CHECK_MAIL, the one variant not tested
                            // above.
                            openLanguagePage();
                        }

                    } else if (object == secondaryButton) {
                        // The secondary button, present only for UPDATE_APP, returns to the parent
                        // screen, the same target as the back key in that variant.
                        session.game.setScreen(getParentScreen());
                    }
                }
            }
        });
    }

    /**
     * Used by the SIGNUP_CHECK_MAIL action button; onBackPressed repeats the same lookup for that
     * variant.
     */
    private void openLanguagePage() {
        Dialog screen;
        // Falls back to a new MainMenuScreen when LANPG is absent, and stores it in
        // session.screens.
        screen = session.screens.get(ScreenId.LANPG);
        if (screen == null) {
            MainMenuScreen mainMenu = new MainMenuScreen(session);
            session.registerScreen(mainMenu);
            screen = mainMenu;
        }
        session.game.setScreen(screen);
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        // Draw order sets the layering: the background first, then a colour fill for
        // RETRIEVE_EMAIL only, then the message, and the buttons last so they sit on top.
        switch (variant) {
            case RETRIEVE_EMAIL:
                background.drawContent(canvas);
                canvas.drawColor(150, 0, 0, 0);
                canvas.drawText(message, Dimens.scale(490f), Dimens.scale(220f), textPaint);
                widgets.drawContent(canvas);
                break;
            case UPDATE_APP:
                background.drawContent(canvas);
                canvas.drawText(message, Dimens.scale(490f), Dimens.scale(220f), textPaint);
                widgets.drawContent(canvas);
                break;
            // SIGNUP_CHECK_MAIL and PURCHASED_INVITE_SIGNUP draw no text, which matches their
            // unset message.
            default:
                background.drawContent(canvas);
                widgets.drawContent(canvas);
                break;
        }
    }

    @Override
    protected void suspend() {

    }

    @Override
    protected void onEnter() {

    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.NOTIFY;
    }

    @Override
    public void onBackPressed() {
        Dialog screen;
        // SIGNUP_CHECK_MAIL and RETRIEVE_EMAIL go where the action button goes, and UPDATE_APP
        // where the secondary button goes, while PURCHASED_INVITE_SIGNUP opens CHEST rather than
        // AUTH1.
        switch (variant) {
            case SIGNUP_CHECK_MAIL:
                screen = session.screens.get(ScreenId.LANPG);
                if (screen == null) {
                    MainMenuScreen mainMenu = new MainMenuScreen(session);
                    session.registerScreen(mainMenu);
                    screen = mainMenu;
                }
                session.game.setScreen(screen);
                break;
            case RETRIEVE_EMAIL:
                AbstractScreen scr = session.screens.get(ScreenId.LOGIN);
                if (scr == null) {
                    scr = new LoginPage(session);
                    session.screens.put(ScreenId.LOGIN, scr);
                }
                session.game.setScreen(scr);
                break;
            case UPDATE_APP:
                session.game.setScreen(getParentScreen());
                break;
            case PURCHASED_INVITE_SIGNUP:
                screen = session.screens.get(ScreenId.CHEST);
                // A missing CHEST screen is created and handed to session.registerScreen, the same
                // way the LANPG fallback handles its MainMenuScreen.
                if (screen == null) {
                    ChestScreen chest = new ChestScreen(session);
                    session.registerScreen(chest);
                    screen = chest;
                }
                session.game.setScreen(screen);
                break;
        }
    }
}
