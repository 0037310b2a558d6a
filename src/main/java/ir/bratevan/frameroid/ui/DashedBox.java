package ir.bratevan.frameroid.ui;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Debug;
import ir.bratevan.frameroid.util.Dimens;

/**
 * A UI component that represents a rectangular box, outlined with a dashed line when
 * bounds debugging is enabled.
 */
public class DashedBox extends Widget implements Clickable {

    /** Paint object used to draw the dashed rectangle. */
    private static final Paint DASH_PAINT = new Paint();

    /** Paint of the area of a filled box: translucent blue. */
    private static final Paint FILL_PAINT = new Paint();

    static {
        // One paint is shared by every box. It is stroke-only, with 10 px dashes and 20 px gaps,
        // not scaled by density.
        DASH_PAINT.setStyle(Paint.Style.STROKE);
        DASH_PAINT.setColor(Color.BLUE);
        DASH_PAINT.setPathEffect(new DashPathEffect(new float[]{10.0F, 20.0F}, 0));
        FILL_PAINT.setStyle(Paint.Style.FILL);
        FILL_PAINT.setColor(0x330000FF);
    }

    /** Whether the bounds outline is drawn dashed while bounds debugging is on. */
    protected boolean dashed = true;

    /** Whether the area is filled while bounds debugging is on. */
    protected boolean filled = false;

    /**
     * Constructs a DashedBox with a specified position and size.
     *
     * @param x       X-coordinate of the box.
     * @param y       Y-coordinate of the box.
     * @param width   Width of the box.
     * @param height  Height of the box.
     * @param visible Initial visibility state.
     */
    public DashedBox(float x, float y, float width, float height, boolean visible) {
        // setSize is overridable, so a subclass override runs here before that subclass's own
        // field initialisers.
        setPosition(x, y);
        setSize(width, height);
        this.visible = visible;
    }

    /**
     * Constructs a DashedBox with a specified position, size, visibility, and click functionality.
     *
     * @param x      X-coordinate of the box.
     * @param y      Y-coordinate of the box.
     * @param width  Width of the box.
     * @param height Height of the box.
     * @param visible Initial visibility state.
     * @param clickable Whether the box responds to clicks.
     */
    public DashedBox(float x, float y, float width, float height, boolean visible, boolean clickable) {
        setPosition(x, y);
        setSize(width, height);
        this.visible = visible;
        // The first constructor leaves clickable at the default inherited from Widget.
        this.clickable = clickable;
    }

    /**
     * Does nothing for this box.
     *
     * @param x X-coordinate.
     * @param y Y-coordinate.
     */
    @Override
    public void onMove(float x, float y) {
        // Empty implementation, can be overridden by subclasses.
    }

    /**
     * Draws the dashed rectangle if bounds debugging is enabled.
     *
     * @param canvas The Canvas2 object used for drawing.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        // The outline is drawn only while Debug.showBounds is on; otherwise the box draws nothing,
        // whatever visible says.
        if (Debug.showBounds) {
            if (filled) {
                canvas.drawRect(x, y, getRight(), getBottom(), FILL_PAINT);
            }
            if (dashed) {
                canvas.drawRect(x, y, getRight(), getBottom(), DASH_PAINT);
            }
        }
    }

    /**
     * Handles click events on the DashedBox.
     *
     * @param eventDown  Whether the event was a touch-down action.
     * @param touchX     X-coordinate of the touch event.
     * @param touchY     Y-coordinate of the touch event.
     */
    @Override
    public void onClick(boolean eventDown, float touchX, float touchY) {
        super.onClick(eventDown, touchX, touchY);
    }

    /**
     * Returns the visibility state of the DashedBox.
     *
     * @return {@code true} if visible, {@code false} otherwise.
     */
    @Override
    public boolean isVisible() {
        return visible;
    }

    /**
     * Manually sets the width and height of the DashedBox.
     *
     * @param width  New width.
     * @param height New height.
     */
    @Override
    public void setSize(float width, float height) {
        // Stores the values as given, with no dp conversion.
        this.width = width;
        this.height = height;
    }

    /**
     * Builder class for constructing a DashedBox instance.
     */
    public static class Builder {
        /** Default X-coordinate of the box. */
        float x = 0;
        /** Default Y-coordinate of the box. */
        float y = 0;
        /** Default width of the box. */
        float width = 1;
        /** Default height of the box. */
        float height = 1;
        /** Default visibility state. */
        boolean visible = false;
        /** Default clickable state. */
        boolean clickable = false;
        /** Default: outlined. */
        boolean dashed = true;
        /** Default: not filled. */
        boolean filled = false;

        /**
         * Sets the position of the DashedBox.
         *
         * @param x X-coordinate of the box.
         * @param y Y-coordinate of the box.
         * @return The Builder instance for chaining.
         */
        public Builder setPosition(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /**
         * Sets the visibility state of the DashedBox.
         *
         * @param visible {@code true} if visible, {@code false} otherwise.
         * @return The Builder instance for chaining.
         */
        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        /**
         * Sets the size of the DashedBox.
         *
         * @param width  Width of the box.
         * @param height Height of the box.
         * @return The Builder instance for chaining.
         */
        public Builder setSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Sets whether the DashedBox is clickable.
         *
         * @param clickable {@code true} if clickable, {@code false} otherwise.
         * @return The Builder instance for chaining.
         */
        public Builder setDashed(boolean dashed) {
            this.dashed = dashed;
            return this;
        }

        public Builder setFilled(boolean filled) {
            this.filled = filled;
            return this;
        }

        public Builder setClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        /**
         * Builds and returns a DashedBox instance with the configured properties.
         *
         * @return The constructed DashedBox instance.
         */
        public DashedBox build() {
            // Builder values are converted with Dimens.scale, so the builder takes dp while the
            // constructors take pixels. The builder's default visible is false, unlike the field's
            // default of true.
            DashedBox box = new DashedBox(Dimens.scale(x), Dimens.scale(y), Dimens.scale(width), Dimens.scale(height), visible, clickable);
            box.dashed = dashed;
            box.filled = filled;
            return box;
        }
    }
}
