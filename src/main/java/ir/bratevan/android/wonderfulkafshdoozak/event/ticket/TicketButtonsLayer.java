/*
 * Places, draws and hides a fixed set of ticket-screen elements, looked up by view id in a map
 * that the subclass supplies. show sets their positions, attach draws them in a fixed order onto a
 * Canvas2, and hide makes every one invisible before handing control to the subclass through
 * setupButtons. The coin container is cached from the map on the first hide and used by destroy,
 * so hide must run before destroy.
 */
package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import ir.bratevan.android.wonderfulkafshdoozak.util.coin.CoinContainer;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public abstract class TicketButtonsLayer implements ViewController {

    /**
     * Shared with subclasses. FREE_TICKET is the only id the code allows to be missing; every
     * other id used here must map to an element.
     */
    Map<EventScreen.ViewId, UiElement> buttons;
    /**
     * Filled lazily by hide and read by destroy; it stays null until hide has run once.
     */
    private CoinContainer coinContainer;

    protected TicketButtonsLayer(Map<EventScreen.ViewId, UiElement> buttons) {
        this.buttons = buttons;
    }

    /**
     * DUMMY_CANCELER is hidden here even though show and attach never place or draw it.
     */
    private void disableButtons() {
        getButton(EventScreen.ViewId.BACK).setVisible(false);
        getButton(EventScreen.ViewId.TICKET).setVisible(false);
        getButton(EventScreen.ViewId.CROSS).setVisible(false);
        getButton(EventScreen.ViewId.DUMMY_CANCELER).setVisible(false);
        getButton(EventScreen.ViewId.TICKET_WINDOW).setVisible(false);

        if (getButton(EventScreen.ViewId.FREE_TICKET) != null) {
           getButton(EventScreen.ViewId.FREE_TICKET).setVisible(false);
        }
        getButton(EventScreen.ViewId.COIN_CONTAINER).setVisible(false);
        getButton(EventScreen.ViewId.PURCHASE_TICKET).setVisible(false);
    }

    protected UiElement getButton(EventScreen.ViewId buttonId) {
        return buttons.get(buttonId);
    }

    @Override
    public void show() {
        ButtonFactory.place(getButton(EventScreen.ViewId.BACK), 12, 508);
        ButtonFactory.place(getButton(EventScreen.ViewId.TICKET), 28, 20);
        ButtonFactory.place(getButton(EventScreen.ViewId.CROSS), 108, 38);
        ButtonFactory.place(getButton(EventScreen.ViewId.PURCHASE_TICKET), 425.0f, 381.0f);

        // The coin container is placed directly at the CoinConverter position instead of going
        // through ButtonFactory.place.
        getButton(EventScreen.ViewId.COIN_CONTAINER).setPosition(CoinConverter.x, CoinConverter.y);

        ButtonFactory.place(getButton(EventScreen.ViewId.TICKET_WINDOW), 167.0f, 143.0f);

        if (getButton(EventScreen.ViewId.FREE_TICKET) != null)
            ButtonFactory.place(getButton(EventScreen.ViewId.FREE_TICKET), 319.0f, 0.0f);
    }

    @Override
    public void attach(Canvas2 canvas) {
        // Draw order sets stacking: elements drawn later, such as the coin container and purchase
        // button, appear over the ticket window.
        getButton(EventScreen.ViewId.BACK).drawContent(canvas);
        getButton(EventScreen.ViewId.TICKET).drawContent(canvas);
        getButton(EventScreen.ViewId.CROSS).drawContent(canvas);
        getButton(EventScreen.ViewId.TICKET_WINDOW).drawContent(canvas);
        if (getButton(EventScreen.ViewId.FREE_TICKET) != null)
            getButton(EventScreen.ViewId.FREE_TICKET).drawContent(canvas);
        getButton(EventScreen.ViewId.COIN_CONTAINER).drawContent(canvas);
        getButton(EventScreen.ViewId.PURCHASE_TICKET).drawContent(canvas);
    }

    @Override
    public void hide() {
        disableButtons();
        // Runs after everything is hidden, so only what the subclass makes visible stays visible.
        setupButtons();
        if (coinContainer == null)
        {
            // The element stored under COIN_CONTAINER must be a CoinContainer, or this cast
            // throws.
            coinContainer = (CoinContainer) getButton(EventScreen.ViewId.COIN_CONTAINER);
        }
    }

    @Override
    public void destroy() {
        coinContainer.update();
    }

    protected abstract void setupButtons();
}
