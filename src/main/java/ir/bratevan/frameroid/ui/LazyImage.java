package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;

/**
 * An image that draws a {@link Loadable} in its place unless told to draw its own image.
 */
public class LazyImage extends PressableImage {

    /** Whether the size is taken from the loaded image instead of being given. */
    protected boolean placeholder;

    /** Whether the own image is drawn instead of the loadable. */
    protected boolean fallbackShown;

    /** The {@link Loadable} drawn in place of this image. */
    protected Loadable loadable;

    /**
     * Constructs a {@code LazyImage} with specified dimensions and a loadable resource.
     *
     * @param width    The width of the image.
     * @param height   The height of the image.
     * @param loadable The loadable drawn in place of this image.
     */
    public LazyImage(float width, float height, Loadable loadable) {
        // The null source means only the loadable is shown until a source is set.
        super(null, 0, 0);
        this.loadable = loadable;
        this.width = width;
        this.height = height;
        placeholder = false;
    }

    /**
     * Constructs a {@code LazyImage} with only a loadable resource.
     *
     * @param loadable The loadable drawn in place of this image.
     */
    public LazyImage(Loadable loadable) {
        this(0, 0, loadable);
        // Set after this(...), which had set it to false; the size then comes from the loaded
        // image.
        placeholder = true;
    }

    /**
     * Loads the own image, if there is a source, and the loadable if it is still empty.
     *
     * @param assetManager The {@link AssetManager2} responsible for loading assets.
     * @throws Exception If an error occurs during image loading.
     */
    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        if (source != null) {
            // With a given size the parent's load is used; otherwise the size is taken from the
            // bitmap first.
            if (!placeholder) {
                super.onLayoutChange(assetManager);
            } else {
                if (bitmap == null) {
                    bitmap = ImageLoader.load(source, assetManager);
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();
                }
                if (scaledBitmap == null) {
                    if (growOnPress) {
                        // Growing on press adds an eighth in each direction. Example: 160 x 80
                        // loads a 180 x 90 scaled copy.
                        extraHeight = height / 8;
                        extraWidth = width / 8;
                    }
                    scaledBitmap = ImageLoader.load(source, assetManager, (int) (width + extraWidth), (int) (height + extraHeight));
                }
            }
        }
        // The loadable is loaded only while empty, so repeated load calls do not reload it.
        if (loadable.isEmpty()) {
            loadable.onLayoutChange(assetManager);
        }
    }

    /**
     * Draws the own image or the loadable.
     *
     * @param canvas The {@link Canvas2} used for drawing.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        // The own image takes precedence. The loadable is drawn only while visible and loaded.
        if (fallbackShown) {
            super.drawContent(canvas);
        } else if (visible && !loadable.isEmpty()) {
            loadable.drawContent(canvas);
        }
    }

    /**
     * Releases resources of this image and of the loadable instance.
     */
    @Override
    public void release() {
        super.release();
        // The loadable is released only when it holds something.
        if (!loadable.isEmpty()) {
            loadable.release();
        }
    }

    /**
     * Enables or disables drawing the own image.
     *
     * @param fallbackShown {@code true} to draw the own image, {@code false} to draw the loadable.
     */
    public void setFallback(boolean fallbackShown) {
        this.fallbackShown = fallbackShown;
    }

    /**
     * Sets the X position of both this object and the associated loadable instance.
     *
     * @param x The new X position.
     */
    @Override
    public void setX(float x) {
        // Keeps the loadable at this image's position, since it is drawn in its place.
        super.setX(x);
        loadable.setX(x);
    }

    /**
     * Sets the Y position of both this object and the associated loadable instance.
     *
     * @param y The new Y position.
     */
    @Override
    public void setY(float y) {
        super.setY(y);
        loadable.setY(y);
    }

    /**
     * Sets the X and Y position of both this object and the associated loadable instance.
     *
     * @param x The new X position.
     * @param y The new Y position.
     */
    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        loadable.setPosition(x, y);
    }

    /**
     * Sets the size of this object; the size is no longer taken from the image.
     *
     * @param width The new width.
     * @param height The new height.
     */
    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // After an explicit size, load no longer takes the size from the image.
        placeholder = false;
    }

    /**
     * Checks whether the image or its associated loadable instance is empty.
     *
     * @return {@code true} if empty, {@code false} otherwise.
     */
    @Override
    public boolean isEmpty() {
        // With a source, emptiness tracks the own image; without one, it tracks the loadable.
        return (source != null ? super.isEmpty() : loadable.isEmpty());
    }
}
