package ir.bratevan.frameroid.core.element;

/**
 * Told when an element is dragged: start, each move, and release.
 */
public interface DragListener {

    void onDragStart(Clickable source, float x, float y);

    void onDrag(Clickable source, float x, float y);

    void onDragEnd(Clickable source, float x, float y);
}
