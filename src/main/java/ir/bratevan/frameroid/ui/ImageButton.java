package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.image.ImageLoader;

/**
 * An image that works as a button. With a given size, the image is loaded at that size;
 * otherwise the size comes from the image.
 */
public class ImageButton extends ImageSprite {

    /** Whether the size was given and the image is loaded at it. */
    private final boolean sized;

    public ImageButton(AssetPath source) {
        super(source);
        sized = false;
    }

    public ImageButton(AssetPath source, float width, float height) {
        super(source);
        this.width = width;
        this.height = height;
        sized = true;
    }

    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        if (!sized) {
            super.onLayoutChange(assetManager);
        } else if (bitmap == null) {
            bitmap = ImageLoader.load(source, assetManager, (int) width, (int) height);
        }
    }
}
