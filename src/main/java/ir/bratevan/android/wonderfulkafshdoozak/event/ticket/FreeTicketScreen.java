package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

/**
 * Ticket panel offering a free ticket.
 */
public class FreeTicketScreen extends TicketButtonsLayer {
    public FreeTicketScreen(Map<TicketScreen.ViewId, UiElement> buttons) {
        super(buttons);
    }

    @Override
    protected void setupButtons() {
        getButton(TicketScreen.ViewId.BACK).setVisible(true);
        getButton(TicketScreen.ViewId.TICKET).setVisible(true);
        getButton(TicketScreen.ViewId.CROSS).setVisible(true);
        // FREE_TICKET may be missing from the map, so it is checked for null. The other keys are
        // assumed present.
        if (getButton(TicketScreen.ViewId.FREE_TICKET) != null) {
            getButton(TicketScreen.ViewId.FREE_TICKET).setVisible(true);
        }
        getButton(TicketScreen.ViewId.COIN_CONTAINER).setVisible(true);
    }

}
