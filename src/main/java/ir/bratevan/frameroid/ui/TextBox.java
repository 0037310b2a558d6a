package ir.bratevan.frameroid.ui;

import android.graphics.Paint;

import ir.bratevan.frameroid.ToggleButton;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;

/**
 * Represents a text box UI element with customizable text and styling.
 * It supports text rendering and position offsetting.
 */
public class TextBox extends ToggleButton {

    /** The text to be visible while the buffer is empty. */
    protected String text;

    /** The buffer holding editable text content. */
    protected StringBuffer buffer;

    /** The paint object used for drawing the text. */
    protected Paint paint;

    /** The offset in the x-direction for text positioning. */
    private float offsetX;

    /** The offset in the y-direction for text positioning. */
    private float offsetY;

    /**
     * Constructs a new {@code TextBox} with an image, a text buffer, a default text, and a paint style.
     *
     * @param image  The background image of the text box.
     * @param buffer The editable text buffer.
     * @param text   The default text.
     * @param paint  The paint style used for drawing the text.
     */
    public TextBox(AssetPath image, StringBuffer buffer, String text, Paint paint) {
        // The buffer is held by reference, so edits made through it elsewhere show at the next
        // draw.
        super(image);
        this.buffer = buffer;
        this.text = text;
        this.paint = paint;
    }

    /**
     * Draws the content of the text box, including the button and, while the buffer is empty, the text.
     *
     * @param canvas The canvas used for drawing.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        // The default text is drawn only while the buffer is empty. The button itself is drawn
        // either way.
        if (buffer.length() == 0 && visible) {
            canvas.drawText(text, getTextX(), getTextY(), paint);
        }
    }

    /**
     * Sets the text to be visible.
     *
     * @param text The new text.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Sets the buffer for editable text content.
     *
     * @param buffer The text buffer.
     */
    public void setBuffer(StringBuffer buffer) {
        this.buffer = buffer;
    }

    /**
     * Sets the X and Y offsets for text positioning.
     *
     * @param x The X offset.
     * @param y The Y offset.
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Returns the text buffer.
     *
     * @return The text buffer.
     */
    public StringBuffer getBuffer() {
        // Returns the same buffer instance this box draws from.
        return buffer;
    }

    /**
     * Returns the X-coordinate for text positioning.
     *
     * @return The adjusted X position.
     */
    public float getTextX() {
        // The offset is added to the current position, so the text follows the box when it moves.
        return x + offsetX;
    }

    /**
     * Returns the Y-coordinate for text positioning.
     *
     * @return The adjusted Y position.
     */
    public float getTextY() {
        return y + offsetY;
    }
}
