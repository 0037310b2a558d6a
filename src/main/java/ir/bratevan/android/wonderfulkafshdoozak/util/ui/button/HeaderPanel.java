/*
 * After the base class hides every element, makes only the back button, header text and header
 * image visible again.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.ui.button;

import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class HeaderPanel extends ButtonPanel {

    protected HeaderPanel(Map<CartoonSelectScreen.ButtonKey, UiElement> buttons) {
        super(buttons);
    }

    @Override
    protected void configureButtons() {
        getButton(CartoonSelectScreen.ButtonId.BACK).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.HEADER_TEXT).setVisible(true);
        getButton(CartoonSelectScreen.ButtonId.HEADER_IMAGE).setVisible(true);
    }
}
