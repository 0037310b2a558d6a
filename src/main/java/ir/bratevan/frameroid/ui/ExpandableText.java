package ir.bratevan.frameroid.ui;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.keyboard.SwitchableKeyboard;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an expandable text box that supports child UI elements,
 * text rendering, and keyboard interactions.
 * Extends {@code TextBox} to provide expandable behavior with interactivity.
 */
public class ExpandableText extends TextBox {
    private SwitchableKeyboard style;
    protected List<UiElement> children;
    protected Paint textPaint;
    protected float textX;
    protected float textY;

    /**
     * Constructs an ExpandableText instance with image, text buffer, default text,
     * main paint styling, text-specific paint, and a switchable keyboard.
     *
     * @param image The background image path of the expandable text box.
     * @param buffer The editable text buffer.
     * @param text The default text visible in the box.
     * @param paint The paint used for the default text.
     * @param textPaint The paint used for the buffer's text.
     * @param style The switchable keyboard activated on expansion.
     */
    public ExpandableText(AssetPath image, StringBuffer buffer, String text, Paint paint, Paint textPaint, SwitchableKeyboard style) {
        super(image, buffer, text, paint);
        this.style = style;
        this.textPaint = textPaint;
        children = new ArrayList<>();
    }

    /**
     * Sets up text positioning, centering the text in the box.
     */
    @Override
    public void updateLayout() {
        super.updateLayout();
        // The buffer text is anchored at the horizontal middle, and half plus an eighth of the
        // height down. Example: height 80 gives 40 + 10 = 50.
        textX = x + width / 2;
        textY = y + height / 2 + height / 8;
        // The default text gets the same anchor, so both texts share one spot. textX and textY are
        // fixed at layout time; the offset follows later moves.
        setOffset(width / 2, height / 2 + height / 8);
    }

    /**
     * Draws the text box content, including the entered text and default placeholder.
     * @param canvas The canvas used for rendering.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        // Complements TextBox: the default text shows while the buffer is empty, the buffer text
        // otherwise.
        if (buffer.length() > 0 && visible) {
            canvas.drawText(buffer.toString(), textX, textY, textPaint);
        }
    }

    /**
     * Adds a child UI element to this expandable text box.
     *
     * @param child The child element to be added.
     */
    public void addChild(UiElement child) {
        children.add(child);
    }

    /**
     * Handles click interactions, expanding the box when pressed while not yet expanded.
     *
     * @param down Whether the button is pressed down.
     * @param x The x-coordinate of the click.
     * @param y The y-coordinate of the click.
     */
    @Override
    public void onClick(boolean down, float x, float y) {
        super.onClick(down, x, y);
        // A click only expands; collapsing needs an explicit setExpanded(false).
        if (down && !isSelected()) {
            setExpanded(true);
        }
    }

    /**
     * Expands or collapses the text box, updates the keyboard accordingly
     * and hides the children while expanded.
     *
     * @param expanded Whether the text box should be expanded or collapsed.
     */
    public void setExpanded(boolean expanded) {
        // Selection, keyboard and children are switched together. Children are hidden while
        // expanded and shown again on collapse.
        setSelected(expanded);
        style.setVisible(expanded);
        for (UiElement child : children) {
            child.setVisible(!expanded);
        }
    }

    /**
     * Returns the text paint used for styling the text input.
     *
     * @return The text paint.
     */
    public Paint getPaint() {
        // Returns the buffer text's paint, not the default text's paint.
        return textPaint;
    }
}
