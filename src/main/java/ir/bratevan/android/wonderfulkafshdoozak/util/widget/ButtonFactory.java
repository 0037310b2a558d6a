package ir.bratevan.android.wonderfulkafshdoozak.util.widget;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.ui.ImageSprite;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.util.Dimens;

import java.util.List;

/**
 * Builds the screens' image buttons from catalog names and places elements in design units
 * (the 1000x600 design space).
 */
public class ButtonFactory {

    /**
     * A sprite of the named catalog image, added to the screen's images so the screen loads and
     * releases it with the others.
     */
    public static ImageSprite create(String name, boolean fixed, boolean clickable, List<Loadable> images, AppSession session) {
        ImageSprite sprite = new ImageSprite(session.dbHelper.getAsset(name), fixed, clickable);
        images.add(sprite);
        return sprite;
    }

    /**
     * A toggle button of the named catalog image, added to the screen's images.
     */
    public static ToggleButton createToggleButton(String name, List<Loadable> images) {
        ToggleButton button = new ToggleButton(AppSession.getInstance().dbHelper.getAsset(name));
        images.add(button);
        return button;
    }

    /**
     * Moves the element's top-left corner to (x, y) in design units.
     */
    public static void place(UiElement element, float x, float y) {
        element.setPosition(Dimens.scale(x), Dimens.scale(y));
    }
}
