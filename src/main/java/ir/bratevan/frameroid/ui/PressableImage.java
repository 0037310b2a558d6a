package ir.bratevan.frameroid.ui;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;

/**
 * An image loaded at a given size. When it grows on press, a copy an eighth larger is loaded too
 * and drawn, centred on the same spot, while pressed.
 */
public class PressableImage extends ImageSprite {

    /** The larger copy drawn while pressed. */
    protected Bitmap scaledBitmap;
    /** How much wider and higher the larger copy is. */
    protected float extraWidth, extraHeight;
    /** Whether the image grows while pressed. */
    protected boolean growOnPress;

    public PressableImage(AssetPath source, float width, float height) {
        super(source);
        this.width = width;
        this.height = height;
    }

    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        if (bitmap == null) {
            bitmap = ImageLoader.load(source, assetManager, (int) width, (int) height);
        }
        if (growOnPress && scaledBitmap == null) {
            extraWidth = width / 8;
            extraHeight = height / 8;
            scaledBitmap = ImageLoader.load(source, assetManager,
                    (int) (width + extraWidth), (int) (height + extraHeight));
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible && pressed && growOnPress && scaledBitmap != null) {
            canvas.drawBitmap(scaledBitmap, x - extraWidth / 2, y - extraHeight / 2);
        } else {
            super.drawContent(canvas);
        }
    }

    @Override
    public void release() {
        super.release();
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
        scaledBitmap = null;
    }
}
