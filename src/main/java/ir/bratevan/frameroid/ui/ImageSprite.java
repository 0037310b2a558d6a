package ir.bratevan.frameroid.ui;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;

/**
 * {@code ImageSprite} represents a static image in the UI. It implements
 * {@link Loadable} to support lazy loading of images.
 */
public class ImageSprite extends Widget implements Loadable {
    /** Tag used for logging purposes. */
    private static final String TAG = ImageSprite.class.getName();

    /** The source path of the image. */
    protected AssetPath source;

    /** The bitmap representing the loaded image. */
    protected Bitmap bitmap = null;

    /**
     * Constructs an {@code ImageSprite} with the specified source path.
     *
     * @param source The {@link AssetPath} of the image.
     */
    public ImageSprite(AssetPath source) {
        // Defaults to not fixed and not clickable.
        this(source, false, false);
    }

    /**
     * Constructs an {@code ImageSprite} with the specified source path and clickability.
     *
     * @param source The {@link AssetPath} of the image.
     * @param clickable Whether the sprite can be clicked.
     */
    public ImageSprite(AssetPath source, boolean clickable) {
        this(source, false, clickable);
    }

    /**
     * Constructs an {@code ImageSprite} with the specified source path, fixed state,
     * and clickability.
     *
     * @param source The {@link AssetPath} of the image.
     * @param fixed Whether the sprite is fixed in place.
     * @param clickable Whether the sprite can be clicked.
     */
    public ImageSprite(AssetPath source, boolean fixed, boolean clickable) {
        this.source = source;
        this.fixed = fixed;
        this.clickable = clickable;
    }

    /**
     * This method is overridden but does nothing in this class.
     *
     * @param x The X position.
     * @param y The Y position.
     */
    @Override
    public void onMove(float x, float y) {
    }

    /**
     * Loads the image from the asset manager if it is not loaded yet.
     *
     * @param assetManager The {@link AssetManager2} used to load assets.
     * @throws Exception If the image fails to load.
     */
    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        // Loads only once. A changed source takes effect only after release clears the bitmap.
        if (bitmap == null) {
            bitmap = ImageLoader.load(source, assetManager);
            // Size becomes the bitmap's pixel size and replaces any size set earlier.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /**
     * Draws the image onto the canvas if it is visible.
     *
     * @param canvas The {@link Canvas2} object used for drawing.
     */
    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible) {
            // load must have run before the sprite is visible; the bitmap field is drawn as is.
            canvas.drawBitmap(bitmap, x, y);
        }
    }

    /**
     * Handles click events. Calls the parent class's implementation.
     *
     * @param isDown Indicates if the touch is pressed down.
     * @param x The X position of the touch event.
     * @param y The Y position of the touch event.
     */
    @Override
    public void onClick(boolean isDown, float x, float y) {
        super.onClick(isDown, x, y);
    }

    /**
     * Releases resources held by this sprite.
     */
    @Override
    public void release() {
        if (bitmap != null) {
            // Clearing the field afterwards makes isEmpty true and lets the next load read the
            // source again.
            bitmap.recycle();
        }
        bitmap = null;
    }

    /**
     * Sets a new source path for the image.
     *
     * @param source The new {@link AssetPath} of the image.
     */
    public void setSource(AssetPath source) {
        // Takes effect only at the next load after release.
        this.source = source;
    }

    /**
     * Checks if the sprite is empty (i.e., no image is loaded).
     *
     * @return {@code true} if no bitmap is loaded, {@code false} otherwise.
     */
    @Override
    public boolean isEmpty() {
        return bitmap == null;
    }

    /**
     * Gets the current source path of the image.
     *
     * @return The {@link AssetPath} of the image.
     */
    public AssetPath getSource() {
        return source;
    }
}
