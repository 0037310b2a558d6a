/*
 * Shared base for the export-screen overlays, all built over one map from ExportElement keys to UI
 * elements that every overlay reads and changes. show() places the buttons at fixed positions.
 * hide() first hides the buttons so a subclass can turn back on only the ones it needs. attach
 * draws the elements in a fixed order from the background up, and destroy() refreshes the coin
 * display. destroy() relies on hide() having run at least once, since hide() is where the coin
 * container is taken from the map.
 */
package ir.bratevan.android.wonderfulkafshdoozak.export;

import ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement;
import ir.bratevan.android.wonderfulkafshdoozak.util.coin.CoinContainer;
import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.coin.CoinConverter;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

import static ir.bratevan.android.wonderfulkafshdoozak.export.ExportScreen.ExportElement.*;

abstract class OverlayScreen implements ViewController {

    /**
     * Package-visible so subclasses can read it directly; getElement() returns null for keys the
     * map lacks.
     */
    Map<ExportElement, UiElement> elements;

    private CoinContainer coinContainer;

    protected OverlayScreen(Map<ExportElement, UiElement> elements){
        this.elements = elements;
    }

    private void hideButtons() {
        // BACKGROUND and COIN_CONTAINER are not touched here, so they keep whatever visibility
        // they already had.
        getElement(DUMMY_CANCELER).setVisible(false);
        getElement(HIGH_QUALITY).setVisible(false);
        getElement(SHARE).setVisible(false);
        getElement(TICKET).setVisible(false);
        getElement(TICKET_WINDOW).setVisible(false);
        getElement(CROSS).setVisible(false);
        getElement(BACK).setVisible(false);
        getElement(CANCEL).setVisible(false);
        getElement(CHECKBOX_CONVERT).setVisible(false);
        getElement(CHECKBOX_UPLOAD).setVisible(false);
        getElement(CHECKBOX_DOWNLOAD).setVisible(false);
        getElement(DUMMY_CANCELER).setVisible(false);
        getElement(YES).setVisible(false);
        getElement(NO).setVisible(false);
        // FREE_TICKET may be absent from the map, so it is checked before use; the other keys are
        // used without a check.
        if (getElement(FREE_TICKET) != null)
            getElement(FREE_TICKET).setVisible(false);
        getElement(PURCHASE_TICKET).setVisible(false);
    }

    protected UiElement getElement(ExportElement e) {
        return elements.get(e);
    }

    @Override
    public void show() {
        ButtonFactory.place(getElement(ExportElement.BACK), 13, 506);
        ButtonFactory.place(getElement(ExportElement.HIGH_QUALITY), 220, 239);
        ButtonFactory.place(getElement(ExportElement.TICKET), 28, 20);
        ButtonFactory.place(getElement(ExportElement.CROSS), 108, 38);
        ButtonFactory.place(getElement(ExportElement.TICKET_WINDOW), 167, 143);
        ButtonFactory.place(getElement(ExportElement.PURCHASE_TICKET), 425, 381);
        // The coin container is positioned from CoinConverter's x and y rather than through
        // ButtonFactory.
        getElement(ExportElement.COIN_CONTAINER).setPosition(CoinConverter.x, CoinConverter.y);
        ButtonFactory.place(getElement(ExportElement.CANCEL), 13, 506);
        ButtonFactory.place(getElement(ExportElement.SHARE), 435, 350);
        ButtonFactory.place(getElement(ExportElement.DUMMY_CANCELER), 0, 0);
        ButtonFactory.place(getElement(ExportElement.NO), 299, 277);
        ButtonFactory.place(getElement(ExportElement.YES), 545, 277);
        if (getElement(FREE_TICKET) != null)
            ButtonFactory.place(getElement(ExportElement.FREE_TICKET), 240, 5);
    }

    @Override
    public void attach(Canvas2 canvas) {
        // Draw order sets the layering: the background goes first and the coin container last, on
        // top.
        getElement(ExportElement.BACKGROUND).drawContent(canvas);
        if (getElement(FREE_TICKET) != null)
            getElement(FREE_TICKET).drawContent(canvas);
        getElement(CROSS).drawContent(canvas);
        getElement(TICKET).drawContent(canvas);
        getElement(HIGH_QUALITY).drawContent(canvas);
        getElement(BACK).drawContent(canvas);
        getElement(CANCEL).drawContent(canvas);
        getElement(CHECKBOX_UPLOAD).drawContent(canvas);
        getElement(CHECKBOX_CONVERT).drawContent(canvas);
        getElement(CHECKBOX_DOWNLOAD).drawContent(canvas);
        getElement(SHARE).drawContent(canvas);
        getElement(YES).drawContent(canvas);
        getElement(NO).drawContent(canvas);
        getElement(COIN_CONTAINER).drawContent(canvas);
    }

    @Override
    public void hide() {
        hideButtons();
        // The cast expects the COIN_CONTAINER entry to be a CoinContainer; it is fetched once and
        // kept for destroy().
        if (coinContainer == null)
            coinContainer = (CoinContainer) getElement(COIN_CONTAINER);
    }

    @Override
    public void destroy() {
        coinContainer.update();
    }
}
