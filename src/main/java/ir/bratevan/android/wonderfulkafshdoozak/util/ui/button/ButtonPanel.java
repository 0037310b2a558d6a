/*
 * Lets several panel controllers share one map of keyed screen elements. show places the common
 * controls at fixed coordinates, and attach draws a fixed set of them in order. hide first hides
 * every element in the map, then lets the subclass make its own set visible through
 * configureButtons. The map reference is stored as given, so every panel built on the same map
 * reads and changes the same elements.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.ui.button;

import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public abstract class ButtonPanel implements ViewController {
    private Map<CartoonSelectScreen.ButtonKey, UiElement> buttons;

    protected ButtonPanel(Map<CartoonSelectScreen.ButtonKey, UiElement> buttons) {
        this.buttons = buttons;
    }

    /**
     * Null values are skipped because a map may hold them.
     */
    private void disableButtons() {
        for (Map.Entry<CartoonSelectScreen.ButtonKey, UiElement> entry : buttons
                .entrySet()) {
            UiElement button = entry.getValue();
            if (button != null) {
                button.setVisible(false);
            }
        }
    }

    /**
     * Returns null for a key that is not in the map; attach and configureButtons call methods on
     * the result, so every key they use must be present.
     */
    protected UiElement getButton(CartoonSelectScreen.ButtonKey id) {
        return buttons.get(id);
    }

    @Override
    public void show() {
        ButtonFactory.place(getButton(CartoonSelectScreen.ButtonId.BACK), 12f, 508f);
        ButtonFactory.place(getButton(CartoonSelectScreen.ButtonId.YES), 545f, 400f);
        ButtonFactory.place(getButton(CartoonSelectScreen.ButtonId.NO), 299f, 400f);
        ButtonFactory.place(getButton(CartoonSelectScreen.ButtonId.CONFIRM_TEXT), 500f, 340f);
        ButtonFactory.place(getButton(CartoonSelectScreen.ButtonId.HEADER_TEXT), 500f, 60f);
    }

    @Override
    public void attach(Canvas2 canvas) {
        getButton(CartoonSelectScreen.ButtonId.BACK).drawContent(canvas);
        getButton(CartoonSelectScreen.ButtonId.YES).drawContent(canvas);
        getButton(CartoonSelectScreen.ButtonId.NO).drawContent(canvas);
        getButton(CartoonSelectScreen.ButtonId.HEADER_IMAGE).drawContent(canvas);
        getButton(CartoonSelectScreen.ButtonId.HEADER_TEXT).drawContent(canvas);
    }

    @Override
    public void hide() {
        disableButtons();
        configureButtons();
    }

    @Override
    public void destroy() {
        // Nothing to do
    }

    protected abstract void configureButtons();
}
