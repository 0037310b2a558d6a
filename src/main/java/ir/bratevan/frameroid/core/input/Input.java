package ir.bratevan.frameroid.core.input;

import ir.bratevan.frameroid.common.TouchListener;

/**
 * The pointer state of the game view and the listeners that receive its events.
 */
public interface Input {

    /**
     * Current x of the pointer, or its last x after it went up (0 if it never went down).
     */
    float getX(int pointer);

    /**
     * Current y of the pointer, or its last y after it went up (0 if it never went down).
     */
    float getY(int pointer);

    /**
     * Registers a listener; adding one that is already registered does nothing.
     */
    void add(TouchListener listener);

    void remove(TouchListener listener);
}
