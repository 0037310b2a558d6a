/*
 * Lays out the redeem panel as a dialog. It draws a fixed set of elements fetched by key from the
 * map given to RedeemPanel, ending with the inherited container, and enableAll makes them visible
 * together. enableAll also switches on CANCELER, which draw does not paint.
 */
package ir.bratevan.android.wonderfulkafshdoozak.redeem;

import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.ui.keyboard.SwitchableKeyboard;

import java.util.Map;

public class DialogScreen extends RedeemPanel {
    public DialogScreen(
            Map<RedeemElement, UiElement> elementsMap,
            ProgressIndicator progressIndicator) {
        super(elementsMap, progressIndicator);
    }

    /**
     * Each later call paints over earlier ones, so the keyboard, coin container and help sit above
     * the text box, confirm button and closed gift, and the container covers them all.
     */
    @Override
    public void draw(Canvas2 canvas) {
        getElement(RedeemElement.BACKGROUND).drawContent(canvas);
        getElement(RedeemElement.BACK).drawContent(canvas);
        getElement(RedeemElement.TEXT_BOX).drawContent(canvas);
        getElement(RedeemElement.CONFIRM).drawContent(canvas);
        getElement(RedeemElement.GIFT_CLOSED).drawContent(canvas);
        getElement(RedeemElement.KEYBOARD).drawContent(canvas);
        getElement(RedeemElement.COIN_CONTAINER).drawContent(canvas);
        getElement(RedeemElement.HELP).drawContent(canvas);
        container.draw(canvas);
    }

    /**
     * Makes visible every element draw paints, plus CANCELER; the keyboard is switched on twice,
     * once as its plain element and once through its SwitchableKeyboard type.
     */
    @Override
    protected void enableAll() {
        getElement(RedeemElement.BACKGROUND).setVisible(true);
        getElement(RedeemElement.BACK).setVisible(true);
        getElement(RedeemElement.CONFIRM).setVisible(true);
        // The KEYBOARD element must be a SwitchableKeyboard or the cast below throws
        // ClassCastException.
        getElement(RedeemElement.KEYBOARD).setVisible(true);
        ((SwitchableKeyboard) getElement(RedeemElement.KEYBOARD)).setVisible(true);
        getElement(RedeemElement.CANCELER).setVisible(true);
        getElement(RedeemElement.GIFT_CLOSED).setVisible(true);
        getElement(RedeemElement.TEXT_BOX).setVisible(true);
        getElement(RedeemElement.COIN_CONTAINER).setVisible(true);
        getElement(RedeemElement.HELP).setVisible(true);
    }
}
