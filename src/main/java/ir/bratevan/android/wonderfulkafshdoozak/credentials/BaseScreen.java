/*
 * Base for credentials view controllers that share one map from ViewId to UI element. show places
 * the back button, both text boxes, the done button and the progress bar at fixed layout
 * coordinates. attach draws the background and those five elements onto a canvas. hide makes every
 * mapped element invisible, then lets the subclass's setupElements turn back on the ones it needs.
 */
package ir.bratevan.android.wonderfulkafshdoozak.credentials;

import ir.bratevan.android.wonderfulkafshdoozak.util.widget.ButtonFactory;
import ir.bratevan.android.wonderfulkafshdoozak.util.recommend.ViewController;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.UiElement;

import java.util.Map;

abstract class BaseScreen implements ViewController {
    protected Map<ViewId, UiElement> elements;

    protected BaseScreen(Map<ViewId, UiElement> elementMap) {
        elements = elementMap;
    }

    /**
     * Null values are skipped, so a ViewId may map to null without breaking hide.
     */
    private void disableAll() {
        for (Map.Entry<ViewId, UiElement> entry : elements.entrySet()) {
            UiElement e = entry.getValue();
            if (e !=null)
                e.setVisible(false);
        }
    }

    protected UiElement getElement(ViewId id) {
        return elements.get(id);
    }

    @Override
    public void show() {
        ButtonFactory.place(getElement(ViewId.BACK), 13.0F, 506.0F);
        ButtonFactory.place(getElement(ViewId.EMAIL_TEXTBOX), 70.0F,  60.0F);
        ButtonFactory.place(getElement(ViewId.PASS_TEXTBOX), 70.0F, 177.0F);
        ButtonFactory.place(getElement(ViewId.DONE), 448.0F, 325.0F);
        ButtonFactory.place(getElement(ViewId.PROGRESS), 428.0F, 527.0F);
    }

    @Override
    public void attach(Canvas2 canvas) {
        // Every id drawn here must be present and non-null in the map; the background is drawn
        // first so the controls paint over it.
        getElement(ViewId.BACKGROUND).drawContent(canvas);
        getElement(ViewId.BACK).drawContent(canvas);
        getElement(ViewId.EMAIL_TEXTBOX).drawContent(canvas);
        getElement(ViewId.PASS_TEXTBOX).drawContent(canvas);
        getElement(ViewId.DONE).drawContent(canvas);
        getElement(ViewId.PROGRESS).drawContent(canvas);
    }

    @Override
    public void hide() {
        disableAll();
        setupElements();
    }

    protected abstract void setupElements();

    @Override
    public void destroy() {

    }
}
