/*
 * Builds the about screen from assets looked up by name. It draws the background, the about
 * picture, the version text and the back button in that order. On back it switches the game to the
 * settings screen, reusing the session's cached one when it exists.
 */
package ir.bratevan.android.wonderfulkafshdoozak.screen.about;

import android.graphics.Paint;

import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.setting.SettingScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.PressableSprite;
import ir.bratevan.frameroid.ui.TouchOffsetContainer;
import ir.bratevan.frameroid.util.Dimens;

/**
 * About page opened from the settings: the about picture with the app version under it, and a
 * back button. Back returns to the settings screen.
 */
public class AboutScreen extends AbstractScreen implements Callback<ImageSprite> {

    private ImageSprite background;
    private ImageSprite aboutImage;
    private ImageSprite backButton;
    private TouchOffsetContainer<ImageSprite> buttons;
    private Paint versionPaint;

    public AboutScreen(AppSession session) {
        super(session);
        background = new ImageSprite(session.dbHelper.getAsset("background"));
        aboutImage = new ImageSprite(session.dbHelper.getAsset("about_window"));
        backButton = new PressableSprite(session.dbHelper.getAsset("btn_back"));
        images.add(background);
        images.add(aboutImage);
        images.add(backButton);

        // Positions are in design units that Dimens.scale converts for the screen, as are the text
        // position and size below.
        aboutImage.setPosition(Dimens.scale(170f), Dimens.scale(60f));
        backButton.setPosition(Dimens.scale(12f), Dimens.scale(508f));

        // A copy, so the centred alignment and size leave the shared paint unchanged.
        versionPaint = new Paint(session.paints.getPaint());
        versionPaint.setTextAlign(Paint.Align.CENTER);
        versionPaint.setTextSize(Dimens.scale(24f));

        buttons = new TouchOffsetContainer<>();
        buttons.add(backButton);
        buttons.setListener(this);
        // The container, not the button, is registered as the touch listener; it passes touches on
        // its sprites to this screen through the Callback methods.
        listeners.add(buttons);
    }

    @Override
    public void onTouchDown(ImageSprite element, float x, float y, int pointer) {
    }

    @Override
    public void onTouchUp(ImageSprite element, boolean inside, float x, float y) {
        // Only a release inside the back button counts. A press dragged off it before release does
        // nothing, and so does onTouchDown.
        if (inside && element == backButton) {
            onBackPressed();
        }
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        background.drawContent(canvas);
        aboutImage.drawContent(canvas);
        // With CENTER alignment, the x of 500 design units is the middle of the version text, not
        // its left end.
        canvas.drawText(session.getVersion(), Dimens.scale(500f), Dimens.scale(560f), versionPaint);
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
        return ScreenId.ABOUT;
    }

    @Override
    public void onBackPressed() {
        // Reuses the session's cached settings screen. The first time, one is built and
        // registered, so later visits find it in session.screens.
        AbstractScreen setting = session.screens.get(ScreenId.SETTING);
        if (setting == null) {
            setting = new SettingScreen(session);
            session.registerScreen(setting);
        }
        session.game.setScreen(setting);
    }
}
