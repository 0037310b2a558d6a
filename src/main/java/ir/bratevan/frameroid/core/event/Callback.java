package ir.bratevan.frameroid.core.event;

/**
 * Listener of the elements of a container: told when a pointer goes down on an element and when
 * it is released again.
 *
 * @param <T> the element type of the container
 */
public interface Callback<T> {

    /**
     * A pointer went down on {@code element}.
     */
    void onTouchDown(T element, float x, float y, int pointer);

    /**
     * The pointer that went down on {@code element} was released; {@code inside} tells whether the
     * release landed on that element.
     */
    void onTouchUp(T element, boolean inside, float x, float y);
}
