package ir.bratevan.android.wonderfulkafshdoozak.redeem;

import ir.bratevan.android.wonderfulkafshdoozak.util.progress.ProgressIndicator;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;
import ir.bratevan.frameroid.util.coin.CoinConverter;

import java.util.Map;

/**
 * Base of the redeem screen's two panels, the code dialog and the reward view. Both work on the
 * screen's shared element map: show() places every element, hide() hides them all and lets the
 * panel turn its own back on in enableAll(), and attach() draws the panel.
 */
abstract class RedeemPanel implements ViewController {

    private final Map<RedeemElement, UiElement> elements;

    /**
     * The screen's busy indicator, drawn by a panel over its elements.
     */
    protected final ProgressIndicator container;

    protected RedeemPanel(Map<RedeemElement, UiElement> elements, ProgressIndicator container) {
        this.elements = elements;
        this.container = container;
    }

    protected UiElement getElement(RedeemElement element) {
        return elements.get(element);
    }

    /**
     * Draws the panel's elements.
     */
    public abstract void draw(Canvas2 canvas);

    /**
     * Shows the panel's elements. Runs after every element was hidden.
     */
    protected abstract void enableAll();

    @Override
    public void show() {
        // Design units of the 1000x600 layout. The keyboard places itself at the bottom and the
        // reward slider was placed when it was built.
        ButtonFactory.place(getElement(RedeemElement.BACKGROUND), 0, 0);
        ButtonFactory.place(getElement(RedeemElement.BACK), 13, 20);
        ButtonFactory.place(getElement(RedeemElement.HELP), 150, 20);
        getElement(RedeemElement.COIN_CONTAINER).setPosition(CoinConverter.x, CoinConverter.y);
        ButtonFactory.place(getElement(RedeemElement.GIFT_CLOSED), 90, 95);
        ButtonFactory.place(getElement(RedeemElement.TEXT_BOX), 300, 130);
        ButtonFactory.place(getElement(RedeemElement.CONFIRM), 720, 135);
        ButtonFactory.place(getElement(RedeemElement.REWARD_DESC), 400, 125);
        ButtonFactory.place(getElement(RedeemElement.GIFT_OPEN), 90, 330);
        ButtonFactory.place(getElement(RedeemElement.PACKS_COIN), 330, 340);
        ButtonFactory.place(getElement(RedeemElement.PACKS_COIN_DESC), 470, 410);
        ButtonFactory.place(getElement(RedeemElement.CONSUME), 420, 500);
    }

    @Override
    public void attach(Canvas2 canvas) {
        draw(canvas);
    }

    @Override
    public void hide() {
        // Everything is hidden first, so enableAll only has to turn on the panel's own elements.
        for (UiElement element : elements.values()) {
            element.setVisible(false);
        }
        enableAll();
    }

    @Override
    public void destroy() {
    }
}
