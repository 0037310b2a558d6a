package ir.bratevan.frameroid.ui;

/**
 * Base of the image and text widgets.
 */
public abstract class Widget extends UiElement {

    /**
     * Places the text of the widget; text widgets override it. Nothing by default.
     */
    public void layoutText() {
    }
}
