/*
 * Shows the AUTH1 sign-up choice from four assets and routes every button release through one
 * touch container that calls back into this screen. Each way out follows the same pattern: it
 * looks the target up in session.screens, and only on a first visit creates it and registers it
 * with the session. It then passes the target to session.game.setScreen, so later visits reuse the
 * same instance. Drawing puts the background first and the buttons over it.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.auth;

import ir.bratevan.android.wonderfulkafshdoozak.edit.mode.RegisterMode;
import ir.bratevan.android.wonderfulkafshdoozak.gender.GenderScreen;
import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.screen.login.LoginPage;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.PressableSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.util.Dimens;

/**
 * Sign-up / sign-in entry (AUTH1). Sign up starts the gender step in SIGNUP_REGISTER mode, the
 * "already signed up" button opens the log-in page, and the "no" button or back returns to the
 * main menu. Both next screens get this screen as their parent, which is how they come back here.
 */
public class AuthScreen extends AbstractScreen implements Callback<ImageSprite> {

    private ImageSprite background;
    private ImageSprite signUpButton;
    private ImageSprite signInButton;
    private ImageSprite noButton;
    private TouchOffsetContainer<ImageSprite> buttons;

    public AuthScreen(AppSession session) {
        super(session);
        // The background is a plain sprite, while the three buttons are pressable ones.
        background = addImage("background", false);
        signUpButton = addImage("auth1_btn_signup", true);
        signInButton = addImage("auth1_btn_already", true);
        noButton = addImage("auth1_btn_no", true);

        background.setPosition(0f, 0f);
        // Positions are in the scaled design coordinates: the two main buttons share x 390 and are
        // stacked 120 apart, and "no" sits near the bottom-left corner.
        signUpButton.setPosition(Dimens.scale(390f), Dimens.scale(200f));
        signInButton.setPosition(Dimens.scale(390f), Dimens.scale(320f));
        noButton.setPosition(Dimens.scale(12f), Dimens.scale(508f));

        // Only the buttons go in the container, so a touch on the background reports nothing.
        buttons = new TouchOffsetContainer<>();
        buttons.add(signUpButton);
        buttons.add(signInButton);
        buttons.add(noButton);
        buttons.setListener(this);
        // The container, not each button, is added to the screen's listeners, and it reports
        // releases through onTouchUp below.
        listeners.add(buttons);
    }

    /**
     * isButton picks PressableSprite over ImageSprite. Every sprite, button or not, is added to
     * the inherited images list.
     */
    private ImageSprite addImage(String name, boolean isButton) {
        ImageSprite sprite = isButton
                ? new PressableSprite(session.dbHelper.getAsset(name))
                : new ImageSprite(session.dbHelper.getAsset(name));
        images.add(sprite);
        return sprite;
    }

    private void openSignUp() {
        // The cast requires that whatever is registered under GENDER is a GenderScreen.
        GenderScreen genderScreen = (GenderScreen) session.screens.get(ScreenId.GENDER);
        if (genderScreen == null) {
            genderScreen = new GenderScreen(session, new User(), RegisterMode.SIGNUP_REGISTER);
            session.registerScreen(genderScreen);
        }
        // Reconfigured on every visit, since the cached gender screen may be in another mode.
        genderScreen.configure(RegisterMode.SIGNUP_REGISTER, new User());
        genderScreen.setParentScreen(this);
        session.game.setScreen(genderScreen);
    }

    private void openLogin() {
        AbstractScreen loginPage = session.screens.get(ScreenId.LOGIN);
        if (loginPage == null) {
            loginPage = new LoginPage(session);
            session.registerScreen(loginPage);
        }
        loginPage.setParentScreen(this);
        session.game.setScreen(loginPage);
    }

    @Override
    public void onTouchDown(ImageSprite element, float x, float y, int pointer) {
    }

    @Override
    public void onTouchUp(ImageSprite element, boolean inside, float x, float y) {
        // A release outside the pressed sprite is treated as a cancelled press and does nothing.
        if (!inside) {
            return;
        }
        // Buttons are told apart by identity against the fields, not by asset name.
        if (element == signUpButton) {
            openSignUp();
        } else if (element == signInButton) {
            openLogin();
        } else if (element == noButton) {
            // "No" takes the same path as the back key.
            onBackPressed();
        }
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        background.drawContent(canvas);
        buttons.drawContent(canvas);
    }

    @Override
    protected void suspend() {
    }

    @Override
    protected void onEnter() {
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.AUTH1;
    }

    @Override
    public void onBackPressed() {
        // LANPG is the key the main menu is registered under; it is created here on first use.
        AbstractScreen mainMenu = session.screens.get(ScreenId.LANPG);
        if (mainMenu == null) {
            mainMenu = new MainMenuScreen(session);
            session.registerScreen(mainMenu);
        }
        session.game.setScreen(mainMenu);
    }
}
