package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.ElementCallback;
import ir.bratevan.frameroid.core.input.Input;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of elements that share one listener. A press goes to the first added visible child
 * under the pointer, so a full-screen catch-all added last takes only the presses that no other
 * child takes; its release goes to the same child, whether or not the
 * pointer is still on it. Children are drawn in the order they were added, hidden ones skipped.
 */
public class TouchGroup<T extends Clickable> implements TouchListener, ElementCallback<T> {

    /** The children, in drawing order. */
    protected final List<T> children = new ArrayList<T>();
    /** The child pressed by each pointer, by pointer id. */
    protected Map<Integer, T> items = new HashMap<Integer, T>();
    /** Told about every press and release of a child. */
    protected Callback<? super T> listener;

    /**
     * Adds a child on top of the others. A child already in the group is not added twice.
     */
    @Override
    public void add(T element) {
        if (!children.contains(element)) {
            children.add(element);
        }
    }

    /**
     * Adds a child at {@code index} in the drawing order. A child already in the group is not
     * added twice.
     */
    @Override
    public void add(int index, T element) {
        if (!children.contains(element)) {
            children.add(index, element);
        }
    }

    public List<T> getChildren() {
        return children;
    }

    public void setListener(Callback<? super T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchDown(int pointerId, float x, float y) {
        // A copy, because listeners may add or remove children while handling the press.
        List<T> snapshot = new ArrayList<T>(children);
        for (T child : snapshot) {
            if (child.isVisible() && child.contains(x, y)) {
                child.onClick(true, x, y);
                items.put(pointerId, child);
                onTouchAdded(pointerId, child, x, y);
                if (listener != null) {
                    listener.onTouchDown(child, x, y, pointerId);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchUp(int pointerId, float x, float y) {
        T child = items.remove(pointerId);
        if (child == null) {
            return false;
        }
        onTouchRemoved(pointerId, x, y, child);
        child.onClick(false, x, y);
        if (listener != null) {
            listener.onTouchUp(child, child.contains(x, y), x, y);
        }
        return true;
    }

    /**
     * Pointer moves. Nothing here; subclasses move the pressed children.
     */
    @Override
    public void onTouchMove(Input input) {
    }

    /**
     * Called when a pointer presses a child.
     */
    protected void onTouchAdded(int pointerId, T touch, float x, float y) {
    }

    /**
     * Called when the pointer that pressed a child is released.
     */
    protected void onTouchRemoved(int pointerId, float x, float y, T touch) {
    }

    /**
     * Draws the visible children in the order they were added.
     */
    public void drawContent(Canvas2 canvas) {
        for (T child : new ArrayList<T>(children)) {
            if (child.isVisible()) {
                child.drawContent(canvas);
            }
        }
    }
}
