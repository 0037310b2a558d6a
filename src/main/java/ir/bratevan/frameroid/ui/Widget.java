package ir.bratevan.frameroid.ui;

/**
 * Base of the image and text widgets.
 */
public abstract class Widget extends UiElement {
}
