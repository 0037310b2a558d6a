/*
 * Free-ticket layer over the event screen's shared buttons: setup makes back, ticket, cross and
 * coin container visible, and also the free-ticket button, but only when the map holds one.
 */
package ir.bratevan.android.wonderfulkafshdoozak.event.ticket;

import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

public class FreeTicketScreen extends TicketButtonsLayer {
    public FreeTicketScreen(Map<EventScreen.ViewId, UiElement> buttons) {
        super(buttons);
    }

    @Override
    protected void setupButtons() {
        getButton(EventScreen.ViewId.BACK).setVisible(true);
        getButton(EventScreen.ViewId.TICKET).setVisible(true);
        getButton(EventScreen.ViewId.CROSS).setVisible(true);
        if (getButton(EventScreen.ViewId.FREE_TICKET) != null) {
            getButton(EventScreen.ViewId.FREE_TICKET).setVisible(true);
        }
        getButton(EventScreen.ViewId.COIN_CONTAINER).setVisible(true);
    }

}
