package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.element.DragListener;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.ui.gallery.Carousel;
import ir.bratevan.frameroid.ui.gallery.FocusListener;
import ir.bratevan.frameroid.util.Dimens;

/**
 * A scrollable gallery UI component that extends {@link Carousel}.
 *
 * <p>This gallery handles touch input and decides whether a drag scrolls the gallery along its own axis
 * or is handed on to its drag listeners. When not touched it keeps scrolling with the remaining velocity.
 *
 * @param <T> The type of elements contained in the gallery, must implement {@link Loadable}.
 */
public class ScrollableGallery<T extends Loadable> extends Carousel<T> {

    /**
     * Constructs a new ScrollableGallery instance. All arguments are passed on to {@link Carousel},
     * except that the flag is inverted: a gallery is the row of a {@link PairedGallery} built with
     * the same flag, and must lie across it.
     *
     * @param flipped horizontal when true, vertical otherwise
     */
    public ScrollableGallery(float x, float y, float width, float height, float topLeftX, float topLeftY, AssetManager2 assetManager, boolean flipped, boolean isSquare, float gap, float placeholderScale, float columns, boolean snapToItem) {
        super(x, y, width, height, topLeftX, topLeftY, assetManager, !flipped, isSquare, gap, placeholderScale, columns, snapToItem);
    }

    /**
     * Adjusts each gallery item's position based on the current scroll position.
     * The item closest to the focus point becomes the focused item.
     */
    @Override
    protected void layoutItems() {
        // Starting at two item widths means an item can take focus only when its leading edge lies
        // within 2 * itemWidth of the focus point. If no item is that close, the focus stays
        // unchanged.
        float minV = itemWidth * 2f;
        Loadable focusItem = null;

        for (int i = 0; i < items.size(); i++) {
            float X, Y;
            if (horizontal) {
                // Example: itemWidth 100, gap 10, scrollOffset -50, x 0 puts item 2 at -50 + 2
                // * 110 + 10 = 180.
                X = scrollOffset + i * (gap + itemWidth) + gap + x;
                Y = y + (height - itemHeight) / 2;
                items.get(i).setX(X);
                items.get(i).setY(Y);
                // Distance is measured from the item's leading edge, not its centre.
                float dist = Math.abs(X - focusPoint);
                // The strict comparison means the earlier item wins a tie.
                if (minV > dist) {
                    minV = dist;
                    focusItem = items.get(i);
                }
            } else {
                X = x + (width - itemWidth) / 2;
                Y = y + scrollOffset + i * (gap + itemHeight) + gap;
                items.get(i).setX(X);
                items.get(i).setY(Y);
                float dist = Math.abs(Y - focusPoint);
                if (minV > dist) {
                    minV = dist;
                    focusItem = items.get(i);
                }
            }
        }

        // Fires only when the focus changes, so repeated layouts don't notify again. Only a
        // FocusListener is told; the showcase rows' touch listeners are not.
        if (focusItem != null && listener instanceof FocusListener && focusItem != focusedItem) {
            ((FocusListener) listener).onItemFocused(focusItem);
            focusedItem = focusItem;
        }
    }

    /**
     * Hands the drag on from the given start point the first time a step goes across the axis.
     * Returns whether this call started it.
     */
    private boolean startForwarding(float startX, float startY) {
        if (forwardingDrag) {
            return false;
        }
        forwardingDrag = true;
        if (forwardDrags) {
            for (DragListener listener : dragListeners) {
                listener.onDragStart(dragSource, startX, startY);
            }
        }
        return true;
    }

    /**
     * Updates the scroll position from touch input. While touched, a drag across the gallery's axis is
     * handed on to the drag listeners; otherwise the gallery keeps scrolling with the remaining velocity.
     *
     * @param input The input event containing touch data.
     */
    @Override
    public synchronized void onTouchMove(Input input) {
        if (visible) {
            if (touching) {
                float currentX = input.getX(pointerId);
                float currentY = input.getY(pointerId);
                float deltaX = currentX - lastX;
                float deltaY = currentY - lastY;
                boolean dragStartedNow = false;

                if (horizontal) {
                    // Holds the size of the latest step along the axis; its sign is set further
                    // down.
                    velocity = Math.abs(deltaX);
                    // A step that moves more across the axis than along it ends scrolling for this
                    // touch and hands the drag on. The start point passed is the previous touch
                    // point.
                    if (Math.abs(deltaY) > Math.abs(deltaX)) {
                        velocity = 0;
                        gestureDecided = true;
                        crossAxisDrag = true;
                        dragStartedNow = startForwarding(currentX - deltaX, currentY - deltaY);
                    }
                } else {
                    velocity = Math.abs(deltaY);
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        velocity = 0;
                        gestureDecided = true;
                        crossAxisDrag = true;
                        dragStartedNow = startForwarding(currentX - deltaX, currentY - deltaY);
                    }
                }

                // Once a cross-axis drag is handed on, the gallery stops scrolling until the touch
                // ends.
                if (crossAxisDrag && forwardingDrag) {
                    velocity = 0;
                } else {
                    if (horizontal) {
                        // The sign follows the step direction, so the fling after release
                        // continues the same way.
                        if (deltaX < 0) {
                            velocity *= -1;
                        }
                    } else {
                        if (deltaY < 0) {
                            velocity *= -1;
                        }
                    }
                    scrollOffset += horizontal ? deltaX : deltaY;
                }

                // Updated before forwarding, so the next step is measured from this event.
                lastX = currentX;
                lastY = currentY;

                if (forwardDrags) {
                    if (!gestureDecided) {
                        // The gesture is decided once, after the pointer has moved 1 dp from where
                        // it started.
                        if (distanceFromStart(currentX, currentY) >= Dimens.scale(1)) {
                            gestureDecided = true;
                            forwardingDrag = horizontal ? (Math.abs(currentY - startY) > Math.abs(currentX - startX)) : (Math.abs(currentX - startX) > Math.abs(currentY - startY));
                            if (forwardingDrag) {
                                for (DragListener listener : dragListeners) {
                                    listener.onDragStart(dragSource, currentX, currentY);
                                }
                            }
                        }
                    } else {
                        if (forwardingDrag && !dragStartedNow) {
                            for (DragListener listener : dragListeners) {
                                listener.onDrag(dragSource, currentX, currentY);
                            }
                        }
                    }
                }
                refresh();
            } else {
                // Without a touch, each call advances one step of inertial scroll and decays the
                // velocity by friction.
                scrollOffset += velocity;
                velocity = velocity * friction;

                // Pull back once scrolled past either end.
                if (scrollOffset > startPadding) {
                    // Caps the speed before the pull-back, so a fast fling cannot run far past the
                    // start.
                    if (velocity > maxBounceVelocity) {
                        velocity = maxBounceVelocity;
                    }
                    // The pull-back grows with the offset: scrollOffset 256 subtracts 2 per step.
                    velocity -= (scrollOffset / 128);
                }

                if (horizontal) {
                    // This is the lowest offset that keeps the last item at the far edge. Example:
                    // startPadding 0, 5 items, width 100, gap 10, view width 300 gives -(550 -
                    // 300) = -250.
                    float limit = -1 * (startPadding + (items.size() * (itemWidth + gap)) - width);
                    if (scrollOffset < limit) {
                        if (velocity < -1 * maxBounceVelocity) {
                            velocity = -1 * maxBounceVelocity;
                        }
                        velocity += (limit - scrollOffset) / 128;
                    }
                } else {
                    float limit = -1 * (startPadding + (items.size() * (gap + itemHeight)) - height);
                    if (scrollOffset < limit) {
                        if (velocity < -1 * maxBounceVelocity) {
                            velocity = -1 * maxBounceVelocity;
                        }
                        // The vertical pull-back divides by 256, half as strong as the horizontal
                        // one.
                        velocity += (limit - scrollOffset) / 256;
                    }
                }

                // Below minVelocity the scroll counts as finished, and onSettled runs instead of
                // another refresh.
                if (Math.abs(velocity) < minVelocity) {
                    onSettled();
                } else {
                    refresh();
                }
            }
        }
    }
}
