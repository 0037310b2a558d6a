package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.Touchable;
import ir.bratevan.frameroid.util.sound.SoundPlayer;

/**
 * Base of every element drawn on a screen: a rectangle in pixels with a shown flag.
 * Containers hit-test it with {@link #contains(float, float)} and draw it with
 * {@link #drawContent(Canvas2)} while {@link #isVisible()}.
 */
public abstract class UiElement implements Touchable {

    /** Top-left corner in pixels. */
    protected float x, y;
    /** Size in pixels. */
    protected float width, height;
    /** Shown flag; elements start shown. */
    protected boolean visible = true;
    /** Whether a press plays the click sound. */
    protected boolean clickable;
    /** Whether the element keeps its place while pressed. */
    protected boolean fixed;
    /** True between a press on the element and its release. */
    protected boolean pressed;
    /** Whether a container may drag the element around. */
    protected boolean touchable;
    /** Selection mark, drawn by subclasses that show one. */
    protected boolean selected;
    /** Whether the element is drawn darker while pressed. */
    protected boolean dimmed;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPosition(float x, float y) {
        setX(x);
        setY(y);
    }

    public int getWidth() {
        return (int) width;
    }

    public int getHeight() {
        return (int) height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getRight() {
        return x + width;
    }

    public float getBottom() {
        return y + height;
    }

    /**
     * Hit test against the bounds: left and top edges inside, right and bottom edges outside.
     */
    public boolean contains(float px, float py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setDimmed(boolean dimmed) {
        this.dimmed = dimmed;
    }

    /**
     * Keyboards that stay on their layout after one key return true.
     */
    public boolean isSticky() {
        return false;
    }

    /**
     * Called while a grabbed element is moved. Nothing by default.
     */
    public void onMove(float x, float y) {
    }

    /**
     * Press ({@code down} true) and release of a pointer on this element. A press on a clickable
     * element plays the click sound.
     */
    public void onClick(boolean down, float x, float y) {
        pressed = down;
        if (down && clickable) {
            SoundPlayer.getInstance().play(SoundPlayer.SoundEffect.CLICK_DEFAULT);
        }
    }

    /**
     * Draws the element. Nothing by default.
     */
    public void drawContent(Canvas2 canvas) {
    }
}
