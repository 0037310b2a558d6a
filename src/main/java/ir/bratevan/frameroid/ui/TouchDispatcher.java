package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.common.TouchListener;

import java.lang.reflect.Array;

/**
 * Dispatches touch events to a collection of {@link Clickable} elements.
 * Supports multi-touch interactions for UI components.
 *
 * @param <T> the type of clickable elements managed by this dispatcher
 */
public class TouchDispatcher<T extends Clickable> implements TouchListener {

    /** Collection of clickable UI elements. */
    private final T[] items;

    /** Flags marking items that are kept at the front of the order. */
    public final boolean[] pressedFlags;

    /** Pointer IDs associated with each item for touch tracking. */
    private final int[] pointerIds;

    /** Capacity of the touch dispatcher. */
    public final int capacity;

    /** X-offsets for handling item positioning during touch movement. */
    private final float[] offsetsX;

    /** Y-offsets for handling item positioning during touch movement. */
    private final float[] offsetsY;

    /** Order of rendering for overlapping items. */
    public final int[] order;

    /**
     * Constructs a new TouchDispatcher with the specified capacity, class type, and rendering order.
     *
     * @param capacity Maximum number of items that can be managed.
     * @param clazz    Class type of items to be dispatched.
     * @param order    Array representing the rendering order of items.
     */
    @SuppressWarnings("unchecked")
    public TouchDispatcher(int capacity, Class<T> clazz, int[] order) {
        // Array.newInstance is needed because Java cannot create a generic array directly.
        items = (T[]) Array.newInstance(clazz, capacity);
        pressedFlags = new boolean[capacity];
        pointerIds = new int[capacity];
        this.capacity = capacity;
        offsetsX = new float[capacity];
        offsetsY = new float[capacity];
        // The caller's array is shared and overwritten. Its length must be at least capacity.
        this.order = order;
        for (int i = 0; i < capacity; i++) {
            pointerIds[i] = -1;
            offsetsX[i] = 0;
            offsetsY[i] = 0;
            order[i] = i; // Initial default order is based on index.
        }
    }

    /**
     * Moves flagged items to the front of the rendering order.
     */
    private void moveActiveToFront() {
        // Flagged items move to the front in their existing relative order, with the rest kept
        // behind in order. Example: order [0,1,2,3] with 2 and 3 flagged becomes [2,3,0,1].
        int itemsToMoveToTop = 0;
        for (int i = 0; i < capacity; i++) {
            if (pressedFlags[order[i]]) {
                int temp = order[i];
                for (int j = i; j >= itemsToMoveToTop + 1; j--) {
                    order[j] = order[j - 1];
                }
                order[itemsToMoveToTop] = temp;
                itemsToMoveToTop++;
            }
        }
    }

    /**
     * Updates the positions of all dragged items based on input data.
     *
     * @param input The input object containing touch data.
     */
    public void updatePositions(Input input) {
        for (int i = 0; i < capacity; i++) {
            // -1 means the item is not being dragged. The stored offsets keep the grab point fixed
            // relative to the item.
            if (pointerIds[i] != -1) {
                items[i].setPosition(
                        input.getX(pointerIds[i]) + offsetsX[i],
                        input.getY(pointerIds[i]) + offsetsY[i]
                );
            }
        }
    }

    /**
     * Draws all items on the canvas in reverse order (so the first item appears on top).
     *
     * @param canvas The Canvas2 object used for rendering.
     */
    public void drawAll(Canvas2 canvas) {
        // Walks the order backwards, so order[0] is drawn last and appears on top.
        for (int i = capacity - 1; i >= 0; i--) {
            Clickable item = items[order[i]];
            if (item != null) {
                item.drawContent(canvas);
            }
        }
    }

    /**
     * Removes an item from the dispatcher.
     *
     * @param item The item to remove.
     */
    public void removeItem(T item) {
        for (int i = 0; i < capacity; i++) {
            if (items[i] == item) {
                // Locks the items array, as addItem does.
                synchronized (items) {
                    items[i] = null;
                    pressedFlags[i] = false;
                    pointerIds[i] = -1;
                }
                break;
            }
        }
    }

    /**
     * Adds an item to the dispatcher.
     *
     * @param item       The item to add.
     * @param index      The index in the dispatcher.
     * @param isPressed  Whether the item is kept at the front.
     */
    public void addItem(T item, int index, boolean isPressed) {
        synchronized (items) {
            // index must be below capacity; any item already in that slot is replaced.
            items[index] = item;
            pressedFlags[index] = isPressed;
            moveActiveToFront();
        }
    }

    /**
     * Handles touch events when a new pointer is pressed.
     *
     * @param pointer Pointer ID.
     * @param x       X-coordinate of the touch event.
     * @param y       Y-coordinate of the touch event.
     * @return `true` if an item was grabbed, `false` otherwise.
     */
    @Override
    public boolean onTouchDown(int pointer, float x, float y) {
        for (int i = 0; i < capacity; i++) {
            // Items are checked front to back, so the top-most item under the touch is taken.
            int index = order[i];
            Clickable item = items[index];
            if (item == null) {
                continue;
            }
            if (item.contains(x, y)) {
                // An item already held by another pointer is skipped, and the search goes on to
                // items behind it.
                if (pointerIds[index] == -1) {
                    item.onMove(x, y);
                    // Moves the touched index to the front and shifts the entries before it back
                    // by one. Example: [2,0,1,3] touching 1 gives [1,2,0,3].
                    int targetIndex = order[0];
                    for (int j = 1; j < capacity && targetIndex != index; j++) {
                        int tmp = order[j];
                        order[j] = targetIndex;
                        targetIndex = tmp;
                    }
                    order[0] = targetIndex;
                    // Flagged items still end up ahead of the touched one.
                    moveActiveToFront();
                    pointerIds[index] = pointer;
                    // Example: item at 100 touched at 130 stores -30, so the item keeps that
                    // distance from the pointer while dragged.
                    offsetsX[index] = item.getX() - x;
                    offsetsY[index] = item.getY() - y;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Handles touch events when a pointer is released.
     *
     * @param pointer Pointer ID.
     * @param x       X-coordinate of the touch event.
     * @param y       Y-coordinate of the touch event.
     * @return `false` indicating the event was not consumed.
     */
    @Override
    public boolean onTouchUp(int pointer, float x, float y) {
        for (int i = 0; i < capacity; i++) {
            if (pointerIds[i] == pointer) {
                // Every item held by this pointer is released. Returning false leaves the event to
                // other handlers.
                pointerIds[i] = -1;
            }
        }
        return false;
    }
}
