/*
 * Ticket purchase layer over the event screen's shared buttons. setupButtons makes the window,
 * cross, back, canceler and coin buttons visible, and the purchase button only while the held
 * ticket has expired. show moves the cross to a fixed spot, and attach paints a fill and then
 * draws the layer's elements over it.
 */
package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import ir.bratevan.android.wonderfulkafshdoozak.export.CountdownTicket;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class TicketPurchaseScreen extends TicketButtonsLayer {

    private CountdownTicket ticketInfo;

    protected TicketPurchaseScreen(Map<EventScreen.ViewId, UiElement> buttons, CountdownTicket ticketInfo) {
        super(buttons);
        this.ticketInfo = ticketInfo;
    }

    @Override
    public void show() {
        super.show();
        ButtonFactory.place(getButton(EventScreen.ViewId.CROSS), 467.0F, 329.0F);
    }

    @Override
    public void attach(Canvas2 paint) {
        // Painted before the window so that the window and the buttons sit on top of the fill.
        paint.drawColor(150, 0, 0, 0);
        getButton(EventScreen.ViewId.TICKET_WINDOW).drawContent(paint);
        getButton(EventScreen.ViewId.CROSS).drawContent(paint);
        getButton(EventScreen.ViewId.BACK).drawContent(paint);
        getButton(EventScreen.ViewId.PURCHASE_TICKET).drawContent(paint);
        getButton(EventScreen.ViewId.COIN_CONTAINER).drawContent(paint);
    }

    @Override
    protected void setupButtons() {
        getButton(EventScreen.ViewId.TICKET_WINDOW).setVisible(true);
        getButton(EventScreen.ViewId.CROSS).setVisible(true);
        getButton(EventScreen.ViewId.BACK).setVisible(true);
        getButton(EventScreen.ViewId.DUMMY_CANCELER).setVisible(true);
        // Follows isExpired at setup time, so an unexpired ticket hides the purchase button.
        getButton(EventScreen.ViewId.PURCHASE_TICKET).setVisible(ticketInfo.isExpired());
        getButton(EventScreen.ViewId.COIN_CONTAINER).setVisible(true);
    }

}
