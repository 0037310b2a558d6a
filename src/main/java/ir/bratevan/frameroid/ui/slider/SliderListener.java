package ir.bratevan.frameroid.ui.slider;

import ir.bratevan.frameroid.core.element.Clickable;

/**
 * Told by a {@link Slider} when it needs more items, when an item was added, and while an item is
 * dragged out of it. Each method does nothing unless overridden.
 */
public interface SliderListener<T> {

    /**
     * The last item came into view; {@code originator} is that item.
     */
    default void onItemsRequested(Object originator) {
    }

    /**
     * {@code newValue} was added to the slider.
     */
    default void onItemsChanged(Object newValue) {
    }

    default void onDragStarted(Clickable item, float x, float y) {
    }

    default void onDragMoved(Clickable item, float x, float y) {
    }

    default void onDragEnded(Clickable item, float x, float y) {
    }
}
