package ir.bratevan.frameroid.ui.slider;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.ui.BitmapView;

/**
 * An image, loaded at a given size, that stands for {@link #entity} and can be dragged out of a
 * slider.
 */
public class DragItem<T> extends BitmapView {

    /** What the image stands for. */
    public final T entity;
    private final AssetPath original;

    public DragItem(AssetPath original, float width, float height, T entity) {
        super(original, width, height);
        this.original = original;
        this.entity = entity;
    }

    /**
     * The image the item was made from, to make a copy of another size.
     */
    public AssetPath getOriginal() {
        return original;
    }
}
