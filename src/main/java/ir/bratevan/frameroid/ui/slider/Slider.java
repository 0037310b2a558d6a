package ir.bratevan.frameroid.ui.slider;

import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.element.DragListener;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.gallery.Carousel;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling row or column of items placed edge to edge from its start. When items are
 * draggable, a drag across the axis takes the pressed item out of the slider: the slider
 * listeners follow it, and the drop targets get the press and release of that pointer.
 * When the last item comes into view the slider listeners are asked for more items.
 */
public class Slider<T extends Loadable> extends Carousel<T> {

    private final List<SliderListener<? super T>> sliderListeners = new ArrayList<SliderListener<? super T>>();
    private final List<TouchListener> targets = new ArrayList<TouchListener>();
    private boolean looping;
    /** The item that last asked for more items, so it asks only once. */
    private T requestedBy;

    /**
     * @param draggable  whether items can be dragged out across the axis
     * @param horizontal a row when true, a column otherwise
     * @param snapToItem whether it comes to rest with an item at its start
     */
    public Slider(float x, float y, float width, float height, float itemWidth, float itemHeight,
                  AssetManager2 assetManager, boolean draggable, boolean horizontal, boolean snapToItem) {
        super(x, y, width, height, itemWidth, itemHeight, assetManager, !horizontal, false, 0, 1, 1,
                snapToItem);
        // Items start at the edge, and the focus is there too.
        focusPoint = horizontal ? x : y;
        startPadding = 0;
        scrollOffset = 0;
        if (draggable) {
            addDragListener(new DragOut());
        }
    }

    public void addListener(SliderListener<? super T> listener) {
        sliderListeners.add(listener);
    }

    /**
     * Adds a drop target for dragged items.
     */
    public void addListener(TouchListener target) {
        targets.add(target);
    }

    /**
     * Space before the first item.
     */
    public void setStartOffset(float offset) {
        scrollOffset += offset - startPadding;
        startPadding = offset;
        refresh();
    }

    /**
     * When looping, the items repeat without end and the slider is never pulled back.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
        refresh();
    }

    @Override
    protected float maxOffset() {
        return looping ? Float.MAX_VALUE : super.maxOffset();
    }

    @Override
    protected float minOffset() {
        return looping ? -Float.MAX_VALUE : super.minOffset();
    }

    public int getRowCount() {
        return items.size();
    }

    @Override
    public void insertItem(int index, T item) {
        requestedBy = null;
        super.insertItem(index, item);
        for (SliderListener<? super T> l : new ArrayList<SliderListener<? super T>>(sliderListeners)) {
            l.onItemsChanged(item);
        }
    }

    @Override
    protected void layoutItems() {
        super.layoutItems();
        if (items.isEmpty()) {
            return;
        }
        float length = horizontal ? width : height;
        float step = horizontal ? itemWidth : itemHeight;
        if (looping) {
            // Each item is moved by whole rounds so that it lies within one round of the start.
            float round = items.size() * step;
            for (T item : items) {
                float pos = (horizontal ? item.getX() - x : item.getY() - y) % round;
                if (pos < -step) {
                    pos += round;
                }
                if (horizontal) {
                    item.setX(x + pos);
                } else {
                    item.setY(y + pos);
                }
            }
            return;
        }
        T last = items.get(items.size() - 1);
        float lastStart = horizontal ? last.getX() - x : last.getY() - y;
        if (lastStart < length && last != requestedBy) {
            requestedBy = last;
            for (SliderListener<? super T> l : new ArrayList<SliderListener<? super T>>(sliderListeners)) {
                l.onItemsRequested(last);
            }
        }
    }

    /**
     * Hands a drag across the axis to the slider listeners and the drop targets.
     */
    private class DragOut implements DragListener {

        @Override
        public void onDragStart(Clickable item, float x, float y) {
            if (item == null) {
                return;
            }
            for (TouchListener t : new ArrayList<TouchListener>(targets)) {
                t.onTouchDown(pointerId, x, y);
            }
            for (SliderListener<? super T> l : new ArrayList<SliderListener<? super T>>(sliderListeners)) {
                l.onDragStarted(item, x, y);
            }
        }

        @Override
        public void onDrag(Clickable item, float x, float y) {
            if (item == null) {
                return;
            }
            for (SliderListener<? super T> l : new ArrayList<SliderListener<? super T>>(sliderListeners)) {
                l.onDragMoved(item, x, y);
            }
        }

        @Override
        public void onDragEnd(Clickable item, float x, float y) {
            if (item == null) {
                return;
            }
            for (TouchListener t : new ArrayList<TouchListener>(targets)) {
                t.onTouchUp(pointerId, x, y);
            }
            for (SliderListener<? super T> l : new ArrayList<SliderListener<? super T>>(sliderListeners)) {
                l.onDragEnded(item, x, y);
            }
        }
    }
}
