/*
 * Shows the ticket view of the export screen; it keeps the base drawing and placement and changes
 * only which elements hide() makes visible again.
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

import static ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement.*;

public class TicketOverlay extends OverlayScreen {

    protected TicketOverlay(Map<ExportElement, UiElement> elements) {
        super(elements);
    }

    @Override
    public void hide() {
        super.hide();
        getElement(ExportElement.BACKGROUND).setVisible(true);
        getElement(CROSS).setVisible(true);
        getElement(BACK).setVisible(true);
        getElement(HIGH_QUALITY).setVisible(true);
        getElement(TICKET).setVisible(true);
        // FREE_TICKET is optional in the element map, so it is shown only when present.
        if (getElement(FREE_TICKET) != null)
            getElement(FREE_TICKET).setVisible(true);
        getElement(COIN_CONTAINER).setVisible(true);
    }
}
