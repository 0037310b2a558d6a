/*
 * Shows the ticket purchase window over the export screen. It reuses the base placement but moves
 * the close cross, and draws its own smaller set of elements. The purchase button is shown only
 * while the given ticket is expired.
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

import static ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement.*;

public class PurchaseOverlay extends OverlayScreen {

    private CountdownTicket ticket;

    protected PurchaseOverlay(Map<ExportElement, UiElement> elements, CountdownTicket ticket) {
        super(elements);
        this.ticket = ticket;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so that this position replaces the one the base assigns to
        // CROSS.
        ButtonFactory.place(getElement(ExportElement.CROSS), 463, 330);
    }

    @Override
    public void attach(Canvas2 canvas) {
        getElement(ExportElement.BACKGROUND).drawContent(canvas);
        // Filled over the background and under the window, so the window and its buttons stand
        // apart from the screen behind.
        canvas.drawColor(150, 0, 0, 0);
        getElement(ExportElement.TICKET_WINDOW).drawContent(canvas);
        getElement(PURCHASE_TICKET).drawContent(canvas);
        getElement(BACK).drawContent(canvas);
        getElement(CROSS).drawContent(canvas);
        getElement(COIN_CONTAINER).drawContent(canvas);
    }

    @Override
    public void hide() {
        super.hide();
        getElement(ExportElement.BACKGROUND).setVisible(true);
        getElement(CROSS).setVisible(true);
        getElement(TICKET_WINDOW).setVisible(true);
        getElement(BACK).setVisible(true);
        getElement(DUMMY_CANCELER).setVisible(true);
        getElement(COIN_CONTAINER).setVisible(true);
        // isExpired() is true when the ticket's count is below one.
        getElement(PURCHASE_TICKET).setVisible(ticket.isExpired());
    }
}
