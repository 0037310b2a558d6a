package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import ir.bratevan.android.wonderfulkafshdoozak.export.CountdownTicket;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.platform.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

/**
 * Ticket panel that lets the player buy a ticket, drawn over a dimmed background.
 */
public class TicketPurchaseScreen extends TicketButtonsLayer {

    private CountdownTicket ticketInfo;

    protected TicketPurchaseScreen(Map<TicketScreen.ViewId, UiElement> buttons, CountdownTicket ticketInfo) {
        super(buttons);
        this.ticketInfo = ticketInfo;
    }

    @Override
    public void show() {
        super.show();
        ButtonFactory.setPosition(getButton(TicketScreen.ViewId.CROSS), 467.0F, 329.0F);
    }

    @Override
    public void attach(Canvas2 paint) {
        // Draws a black layer at alpha 150 of 255 to dim the screen behind. The buttons are then
        // drawn in order, so later ones sit on top.
        paint.drawARGB(150, 0, 0, 0);
        getButton(TicketScreen.ViewId.TICKET_WINDOW).draw(paint);
        getButton(TicketScreen.ViewId.CROSS).draw(paint);
        getButton(TicketScreen.ViewId.BACK).draw(paint);
        getButton(TicketScreen.ViewId.PURCHASE_TICKET).draw(paint);
        getButton(TicketScreen.ViewId.COIN_CONTAINER).draw(paint);
    }

    @Override
    protected void setupButtons() {
        getButton(TicketScreen.ViewId.TICKET_WINDOW).setVisible(true);
        getButton(TicketScreen.ViewId.CROSS).setVisible(true);
        getButton(TicketScreen.ViewId.BACK).setVisible(true);
        getButton(TicketScreen.ViewId.DUMMY_CANCELER).setVisible(true);
        // The purchase button appears only once the current ticket has expired.
        getButton(TicketScreen.ViewId.PURCHASE_TICKET).setVisible(ticketInfo.isExpired());
        getButton(TicketScreen.ViewId.COIN_CONTAINER).setVisible(true);
    }

}
