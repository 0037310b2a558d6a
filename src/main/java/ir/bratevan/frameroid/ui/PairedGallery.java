package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.element.DragListener;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.ui.gallery.Carousel;
import ir.bratevan.frameroid.util.Dimens;

import java.util.List;

/**
 * A gallery whose items are child galleries, allowing for two-level gallery navigation.
 *
 * <p>A child gallery must not have the same orientation as this gallery. Drags that a child
 * hands on are forwarded to this gallery as pointer events.</p>
 */
public class PairedGallery extends Carousel {

    /** Tag used for logging purposes. */
    private static final String TAG = PairedGallery.class.getName();

    /** Whether the focus point has been shifted once after settling. */
    boolean linked = false;

    /**
     * Constructs a new PairedGallery. The last two arguments are not used.
     */
    public PairedGallery(float x, float y, float width, float height, float topLeftX,
                         float topLeftY, AssetManager2 assetManager, boolean flipped, boolean isSquare,
                         boolean snapItems, float templateWidth) {
        // Gap 20 dp, placeholder scale 2, 20 columns and no snapping are fixed here in place of
        // the unused arguments.
        super(x, y, width, height, topLeftX, topLeftY, assetManager, flipped, isSquare,
                Dimens.scale(20), 2, 20, false);
        // Velocity keeps 85% each step, e.g. 20, 17, 14.45.
        friction = .85f; // Friction coefficient
    }

    /**
     * Validates that the child gallery is oriented differently from the parent.
     *
     * @param galley The child gallery to check.
     */
    private void checkOrientation(ScrollableGallery galley) {
        // Parent and child must differ in orientation; otherwise this throws.
        if (isHorizontal() == galley.isHorizontal()) {
            throw new RuntimeException("Both parent and child can't be horizontal or vertical at the same time");
        }
    }

    public void insertElement(int pos, Clickable element) {
        // Every add and insert path casts to ScrollableGallery, so any other element throws
        // ClassCastException.
        addChildGallery(pos, (ScrollableGallery) element);
    }

    /**
     * Adds a child gallery at a specified index.
     *
     * @param pos The position where the child gallery should be added.
     * @param child The child gallery to be added.
     */
    public void addChildGallery(int pos, ScrollableGallery child) {
        super.insertItem(pos, child);
        // Each call attaches a new ParentLink, so adding the same child twice forwards its drags
        // twice.
        child.addDragListener(new ParentLink());
        // The check runs after insertion and linking, so the child is already in place when it
        // throws.
        checkOrientation(child);
    }

    @Override
    public void insertItem(int pos, Loadable item) {
        addChildGallery(pos, (ScrollableGallery) item);
    }

    public void addElement(Clickable element) {
        addGallery((ScrollableGallery) element);
    }

    /**
     * Adds a child gallery to this parent gallery.
     *
     * @param child The child gallery to be added.
     */
    public void addGallery(ScrollableGallery child) {
        super.addItem(child);
        child.addDragListener(new ParentLink());
        checkOrientation(child);
    }

    @Override
    public void addItem(Loadable item) {
        addGallery((ScrollableGallery) item);
    }

    /**
     * The child galleries, in order.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<ScrollableGallery> getChildren() {
        return super.getChildren();
    }

    /**
     * Called when the gallery has settled into its final position.
     * The first time, the focus point is shifted.
     */
    @Override
    protected void onSettled() {
        super.onSettled();
        if (!linked) {
            // The focus point moves 90 dp only on the first settle; later settles leave it.
            focusPoint = focusPoint - Dimens.scale(90);
            linked = true;
        }
    }

    /**
     * Forwards drags handed on by a child gallery to this gallery as pointer events.
     */
    private class ParentLink implements DragListener {

        @Override
        public void onDragEnd(Clickable element, float offsetX, float offsetY) {
            endDrag((Loadable) element, offsetX, offsetY);
        }

        public void followDrag(Loadable loadable, float offsetX, float offsetY) {
            // All forwarded events use pointer id 0, with the child's coordinates passed
            // unchanged.
            PairedGallery.this.onTouchDown(0, offsetX, offsetY);
        }

        @Override
        public void onDragStart(Clickable element, float offsetX, float offsetY) {
            // Start and move both arrive here as pointer-down; only the end is sent as pointer-up.
            startDrag((Loadable) element, offsetX, offsetY);
        }

        public void startDrag(Loadable loadable, float offsetX, float offsetY) {
            PairedGallery.this.onTouchDown(0, offsetX, offsetY);
        }

        @Override
        public void onDrag(Clickable element, float offsetX, float offsetY) {
            followDrag((Loadable) element, offsetX, offsetY);
        }

        public void endDrag(Loadable loadable, float offsetX, float offsetY) {
            PairedGallery.this.onTouchUp(0, offsetX, offsetY);
        }
    }
}
