package ir.bratevan.frameroid.common;

import ir.bratevan.frameroid.core.input.Input;

/**
 * A listener registered with {@link Input}: gets the raw pointer events in pixels. Each hook does
 * nothing by default, so a listener implements only the events it handles.
 */
public interface TouchListener {

    /**
     * A pointer went down.
     *
     * @return true if this listener took the event; later listeners then don't get it
     */
    default boolean onTouchDown(int pointer, float x, float y) {
        return false;
    }

    /**
     * A pointer went up.
     *
     * @return true if this listener took the event
     */
    default boolean onTouchUp(int pointer, float x, float y) {
        return false;
    }

    /**
     * Pointers moved; read their positions from {@code input}.
     */
    default void onTouchMove(Input input) {
    }

    /**
     * A blocked listener gets no pointer events.
     */
    default boolean isTouchBlocked() {
        return false;
    }
}
