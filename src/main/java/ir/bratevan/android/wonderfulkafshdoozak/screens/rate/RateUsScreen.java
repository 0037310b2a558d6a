/*
 * Shows a rating prompt: a window over a dimmed copy of the background, with yes and no buttons.
 * Only the two buttons go in the touch container, so taps on the window or background are ignored.
 * Both answers end in onBackPressed, which fetches the main menu from session.screens, creating
 * and registering it on first use. Drawing goes background, dim, window, then buttons.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screens.rate;

import ir.bratevan.android.wonderfulkafshdoozak.mainmenu.MainMenuScreen;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ShareHelper;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.PressableSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.util.Dimens;

/**
 * Asks the player to rate the app. It is shown on the way back from the gallery to the main
 * menu, so both answers, and back, go on to the main menu; "yes" first opens the store page.
 */
public class RateUsScreen extends AbstractScreen implements Callback<ImageSprite> {

    private ImageSprite background;
    private ImageSprite window;
    private ImageSprite yesButton;
    private ImageSprite noButton;
    private TouchOffsetContainer<ImageSprite> buttons;

    public RateUsScreen(AppSession session) {
        super(session);
        background = new ImageSprite(session.dbHelper.getAsset("background"));
        window = new ImageSprite(session.dbHelper.getAsset("rate_us_window"));
        yesButton = new PressableSprite(session.dbHelper.getAsset("rate_us_btn_yes"));
        noButton = new PressableSprite(session.dbHelper.getAsset("rate_us_btn_no"));
        images.add(background);
        images.add(window);
        images.add(yesButton);
        images.add(noButton);

        window.setPosition(Dimens.scale(184f), Dimens.scale(80f));
        yesButton.setPosition(Dimens.scale(545f), Dimens.scale(400f));
        // Both buttons sit on the same row (y 400), with "no" to the left of "yes".
        noButton.setPosition(Dimens.scale(299f), Dimens.scale(400f));

        buttons = new TouchOffsetContainer<>();
        buttons.add(yesButton);
        buttons.add(noButton);
        buttons.setListener(this);
        listeners.add(buttons);
    }

    @Override
    public void onTouchDown(ImageSprite element, float x, float y, int pointer) {
    }

    @Override
    public void onTouchUp(ImageSprite element, boolean inside, float x, float y) {
        // A release outside the pressed button cancels it.
        if (!inside) {
            return;
        }
        if (element == yesButton) {
            // "Yes" opens the store page first, then leaves the same way as "no".
            ShareHelper.openStorePage();
            onBackPressed();
        } else if (element == noButton) {
            onBackPressed();
        }
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        background.drawContent(canvas);
        // Dims the background behind the rating window.
        canvas.drawColor(150, 0, 0, 0);
        // The window is drawn after the dim, so it is not darkened.
        window.drawContent(canvas);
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
        return ScreenId.RATE_US;
    }

    @Override
    public void onBackPressed() {
        // If no main menu is registered yet, this builds and registers one, so later visits reuse
        // it.
        AbstractScreen mainMenu = session.screens.get(ScreenId.LANPG);
        if (mainMenu == null) {
            mainMenu = new MainMenuScreen(session);
            session.registerScreen(mainMenu);
        }
        session.game.setScreen(mainMenu);
    }
}
