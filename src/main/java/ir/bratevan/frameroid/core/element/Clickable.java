package ir.bratevan.frameroid.core.element;

import ir.bratevan.frameroid.core.graphics.Canvas2;

/**
 * A drawn element that pointers can hit. All coordinates are pixels.
 */
public interface Clickable {

    boolean contains(float x, float y);

    void drawContent(Canvas2 canvas);

    float getX();

    float getY();

    void setX(float x);

    void setY(float y);

    void setPosition(float x, float y);

    boolean isVisible();

    /**
     * Whether a container may drag this element.
     */
    boolean isTouchable();

    /**
     * A pointer went down ({@code down} true) or up on this element.
     */
    void onClick(boolean down, float x, float y);

    /**
     * The element was grabbed by a pointer at (x, y).
     */
    void onMove(float x, float y);
}
