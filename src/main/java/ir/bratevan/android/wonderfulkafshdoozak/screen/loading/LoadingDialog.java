package ir.bratevan.android.wonderfulkafshdoozak.screen.loading;

import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.util.Dimens;

/**
 * Wait screen: the loading picture centred on a dimmed background. It has no buttons; back
 * returns to the parent screen when one is set.
 */
public class LoadingDialog extends AbstractScreen {

    private ImageSprite background;
    private ImageSprite loadingImage;

    public LoadingDialog(AppSession session) {
        super(session);
        background = new ImageSprite(session.dbHelper.getAsset("background"));
        loadingImage = new ImageSprite(session.dbHelper.getAsset("wait_loading_fix"));
        images.add(background);
        images.add(loadingImage);
    }

    @Override
    protected void initialize(Canvas2 canvas) {
        background.drawContent(canvas);
        canvas.drawColor(150, 0, 0, 0);
        // Centred in the 1000x600 design area once the image size is known.
        loadingImage.setPosition((Dimens.scale(1000f) - loadingImage.getWidth()) / 2,
                (Dimens.scale(600f) - loadingImage.getHeight()) / 2);
        loadingImage.drawContent(canvas);
    }

    @Override
    protected void suspend() {
    }

    @Override
    protected void onEnter() {
    }

    @Override
    public ScreenId getScreenType() {
        return ScreenId.LOADING;
    }

    @Override
    public void onBackPressed() {
        if (getParentScreen() != null) {
            session.game.setScreen(getParentScreen());
        }
    }
}
