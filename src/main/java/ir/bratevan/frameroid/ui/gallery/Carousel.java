package ir.bratevan.frameroid.ui.gallery;

import android.util.Log;

import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.element.DragListener;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.Widget;
import ir.bratevan.frameroid.util.Dimens;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of items that scrolls along one axis: it follows the pointer while dragged, keeps the
 * speed of the last step after release and slows down by {@link #friction}, and is pulled back
 * when scrolled past either end. The item nearest the focus point is the selected one; with
 * snapping, the strip comes to rest with that item on the focus point.
 * <p>
 * {@link #onTouchMove(Input)} is the step: it is called on every pointer move and once a frame.
 * A release counts as a click on the item that was pressed only when it lands on that item and
 * the pointer has not moved further than a tap allows.
 */
public class Carousel<T extends Loadable> extends Widget implements Loadable, TouchListener {

    private static final String TAG = Carousel.class.getName();

    protected final List<T> items = new ArrayList<T>();
    protected final List<DragListener> dragListeners = new ArrayList<DragListener>();
    /** Element listener; ScrollableGallery also casts it to {@link FocusListener}. */
    protected Object listener;

    protected float itemWidth, itemHeight, gap;
    protected boolean horizontal;
    protected boolean snapToItem;

    /** Offset along the axis added to every item position. */
    protected float scrollOffset;
    /** Largest scroll offset; the strip is pulled back beyond it. */
    protected float startPadding;
    protected float velocity;
    /** Share of the velocity kept at each step. */
    protected float friction = .9f;
    protected float minVelocity = .5f;
    protected float maxBounceVelocity = Dimens.scale(20);
    /** Place along the axis where the leading edge of the focused item rests. */
    protected float focusPoint;
    protected Loadable focusedItem;

    protected boolean touching;
    protected int pointerId;
    protected float startX, startY, lastX, lastY;
    /** The item under the pointer when the touch began, handed to the drag listeners. */
    protected Clickable dragSource;
    /** Whether drags are offered to the drag listeners. */
    protected boolean forwardDrags;
    protected boolean gestureDecided, forwardingDrag, crossAxisDrag;
    /** Whether the previous step while touched saw no movement. */
    private boolean stillStep;

    private final AssetManager2 assetManager;
    protected boolean loaded;
    private boolean settled;
    private int backgroundColor;
    private T pressedItem;

    /**
     * @param itemWidth  width of each item
     * @param itemHeight height of each item
     * @param flipped    vertical when true, horizontal otherwise
     * @param isSquare   not used
     * @param gap        space before each item
     * @param placeholderScale not used
     * @param columns    not used
     * @param snapToItem whether the strip comes to rest with an item on the focus point
     */
    public Carousel(float x, float y, float width, float height, float itemWidth, float itemHeight,
                    AssetManager2 assetManager, boolean flipped, boolean isSquare, float gap,
                    float placeholderScale, float columns, boolean snapToItem) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.assetManager = assetManager;
        this.horizontal = !flipped;
        this.gap = gap;
        this.snapToItem = snapToItem;
        // The focused item is centred in the view.
        focusPoint = horizontal ? x + (width - itemWidth) / 2 : y + (height - itemHeight) / 2;
        // With snapping the first item may come to the focus point; otherwise it stays at the start.
        startPadding = snapToItem ? offsetOf(0) : 0;
        scrollOffset = startPadding;
    }

    /** Length of one item plus its gap along the axis. */
    private float step() {
        return (horizontal ? itemWidth : itemHeight) + gap;
    }

    /** The scroll offset that puts item {@code index} on the focus point. */
    protected float offsetOf(int index) {
        return focusPoint - index * step() - gap - (horizontal ? x : y);
    }

    /** Largest scroll offset: the first item at the start, or on the focus point. */
    protected float maxOffset() {
        return startPadding;
    }

    /** Smallest scroll offset: the last item on the focus point, or at the far end. */
    protected float minOffset() {
        if (items.isEmpty()) {
            return startPadding;
        }
        if (snapToItem) {
            return offsetOf(items.size() - 1);
        }
        return Math.min(startPadding, (horizontal ? width : height) - items.size() * step() - gap);
    }

    private int nearestIndex() {
        int index = Math.round((offsetOf(0) - scrollOffset) / step());
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    /**
     * Places the items along the axis and marks the one nearest the focus point as focused.
     */
    protected void layoutItems() {
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            if (horizontal) {
                item.setPosition(x + scrollOffset + i * step() + gap, y + (height - itemHeight) / 2);
            } else {
                item.setPosition(x + (width - itemWidth) / 2, y + scrollOffset + i * step() + gap);
            }
        }
        if (!items.isEmpty()) {
            focusedItem = items.get(nearestIndex());
        }
    }

    /**
     * Lays the items out again after the scroll offset changed.
     */
    public void refresh() {
        layoutItems();
    }

    /**
     * Called at each step once the strip is at rest.
     */
    protected void onSettled() {
        velocity = 0;
        settled = true;
        refresh();
    }

    public boolean isSettled() {
        return settled && !touching;
    }

    protected float distanceFromStart(float px, float py) {
        return (float) Math.hypot(px - startX, py - startY);
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void addItem(T item) {
        insertItem(items.size(), item);
    }

    public void insertItem(int index, T item) {
        items.add(index, item);
        // Items added after loading are loaded at once.
        if (loaded && item.isEmpty()) {
            try {
                item.onLayoutChange(assetManager);
            } catch (Exception e) {
                Log.e(TAG, "error in loading an item " + e.getMessage(), e);
            }
        }
        settled = false;
        refresh();
    }

    public void remove(T item) {
        items.remove(item);
        if (focusedItem == item) {
            focusedItem = null;
        }
        settled = false;
        refresh();
    }

    public void clear() {
        items.clear();
        focusedItem = null;
        scrollOffset = startPadding;
        velocity = 0;
    }

    public List<T> getChildren() {
        return items;
    }

    /**
     * The focused item, or null while there are no items.
     */
    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        return (T) focusedItem;
    }

    /**
     * Scrolls at once so that item {@code index} is on the focus point.
     */
    public void scrollTo(int index) {
        scrollOffset = offsetOf(index);
        velocity = 0;
        settled = false;
        refresh();
    }

    /**
     * Scrolls at once so that {@code item} is on the focus point. An item not in the strip is
     * ignored.
     */
    public void scrollTo(T item) {
        int index = items.indexOf(item);
        if (index >= 0) {
            scrollTo(index);
        }
    }

    /**
     * Back to the first item, at rest.
     */
    public void reset() {
        touching = false;
        scrollTo(0);
    }

    public float getCenterX() {
        return x + width / 2;
    }

    public void setListener(Callback<? super T> listener) {
        this.listener = listener;
    }

    public void addDragListener(DragListener listener) {
        dragListeners.add(listener);
        forwardDrags = true;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean onTouchDown(int pointer, float px, float py) {
        if (touching) {
            // Forwarded drags repeat the press of the pointer already followed.
            return pointer == pointerId;
        }
        if (!visible || !contains(px, py)) {
            return false;
        }
        touching = true;
        settled = false;
        pointerId = pointer;
        startX = lastX = px;
        startY = lastY = py;
        velocity = 0;
        gestureDecided = false;
        forwardingDrag = false;
        crossAxisDrag = false;
        pressedItem = null;
        dragSource = null;
        for (int i = items.size() - 1; i >= 0; i--) {
            T item = items.get(i);
            if (item.isVisible() && item.contains(px, py)) {
                pressedItem = item;
                dragSource = item;
                break;
            }
        }
        if (pressedItem != null) {
            // The item hears of a tap through the listener, which hands it on where the item acts
            // on it (the settings' switches); a press handed here as well would act twice.
            if (listener instanceof Callback) {
                callback().onTouchDown(pressedItem, px, py, pointer);
            }
        }
        // A press between items scrolls the strip too, but is left to the listeners behind it.
        return pressedItem != null;
    }

    @Override
    public boolean onTouchUp(int pointer, float px, float py) {
        if (!touching || pointer != pointerId) {
            return false;
        }
        touching = false;
        if (forwardingDrag) {
            for (DragListener l : new ArrayList<DragListener>(dragListeners)) {
                l.onDragEnd(dragSource, px, py);
            }
        }
        T item = pressedItem;
        pressedItem = null;
        if (item != null) {
            item.onClick(false, px, py);
            boolean tap = item.contains(px, py) && distanceFromStart(px, py) < Dimens.scale(10);
            if (listener instanceof Callback) {
                callback().onTouchUp(item, tap, px, py);
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private Callback<? super T> callback() {
        return (Callback<? super T>) listener;
    }

    /**
     * One step: follows the pointer while touched, otherwise coasts, is pulled back inside the
     * ends and, with snapping, to the nearest item.
     */
    @Override
    public synchronized void onTouchMove(Input input) {
        if (!visible) {
            return;
        }
        if (touching) {
            float currentX = input.getX(pointerId);
            float currentY = input.getY(pointerId);
            float delta = horizontal ? currentX - lastX : currentY - lastY;
            float across = horizontal ? currentY - lastY : currentX - lastX;
            lastX = currentX;
            lastY = currentY;
            if (forwardDrags && !gestureDecided && distanceFromStart(currentX, currentY) >= Dimens.scale(1)) {
                gestureDecided = true;
                forwardingDrag = Math.abs(across) > Math.abs(delta);
                crossAxisDrag = forwardingDrag;
                if (forwardingDrag) {
                    for (DragListener l : new ArrayList<DragListener>(dragListeners)) {
                        l.onDragStart(dragSource, currentX, currentY);
                    }
                }
            } else if (forwardingDrag) {
                for (DragListener l : new ArrayList<DragListener>(dragListeners)) {
                    l.onDrag(dragSource, currentX, currentY);
                }
            }
            if (!forwardingDrag) {
                scrollOffset += delta;
                // A second call in the same frame sees no movement and keeps the speed; a further
                // call without movement means the pointer has stopped.
                if (delta != 0) {
                    velocity = delta;
                    stillStep = false;
                } else if (stillStep) {
                    velocity = 0;
                } else {
                    stillStep = true;
                }
            }
            refresh();
            return;
        }
        scrollOffset += velocity;
        velocity *= friction;
        float max = maxOffset();
        float min = minOffset();
        // Beyond an end, or near rest when snapping, the strip eases towards its place, a quarter
        // of the way at each step.
        float target = scrollOffset;
        if (scrollOffset > max) {
            target = max;
        } else if (scrollOffset < min) {
            target = min;
        } else if (snapToItem && !items.isEmpty() && Math.abs(velocity) < maxBounceVelocity / 4) {
            target = offsetOf(nearestIndex());
        }
        if (target != scrollOffset) {
            velocity = (target - scrollOffset) / 4;
            if (Math.abs(target - scrollOffset) < minVelocity) {
                scrollOffset = target;
                velocity = 0;
            }
        }
        if (Math.abs(velocity) < minVelocity && scrollOffset == target) {
            onSettled();
        } else {
            settled = false;
            refresh();
        }
    }

    /**
     * Fills the bounds with the background colour, if one is set.
     */
    protected void drawBackground(Canvas2 canvas) {
        if (backgroundColor != 0) {
            canvas.fillRect(x, y, width, height, backgroundColor);
        }
    }

    /**
     * Draws the background and the visible items that overlap the bounds.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        if (!visible) {
            return;
        }
        drawBackground(canvas);
        for (T item : new ArrayList<T>(items)) {
            if (item.isVisible() && overlaps(item)) {
                item.drawContent(canvas);
            }
        }
    }

    private boolean overlaps(T item) {
        float ix = item.getX();
        float iy = item.getY();
        return ix < x + width && ix + itemWidth > x && iy < y + height && iy + itemHeight > y;
    }

    /**
     * Loads every item that is not loaded yet and lays them out.
     */
    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        for (T item : new ArrayList<T>(items)) {
            if (item.isEmpty()) {
                item.onLayoutChange(assetManager);
            }
        }
        loaded = true;
        refresh();
    }

    @Override
    public void release() {
        for (T item : items) {
            item.release();
        }
        loaded = false;
    }

    @Override
    public boolean isEmpty() {
        for (T item : items) {
            if (!item.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
