package ir.bratevan.frameroid.ui;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;

/**
 * An image with a second, larger copy that is drawn while pressed, centred on the same spot.
 */
public class ImageBase extends ImageSprite {

    /** The larger copy drawn while pressed. */
    protected Bitmap pressedBitmap;
    /** How much wider and higher the pressed copy is. */
    protected float extraWidth, extraHeight;
    /** Whether the extra size is an eighth of the size, set at load. */
    protected boolean autoScale = true;

    public ImageBase(AssetPath source) {
        super(source);
    }

    @Override
    public void onLayoutChange(AssetManager2 assetManager) throws Exception {
        super.onLayoutChange(assetManager);
        if (pressedBitmap == null) {
            if (autoScale) {
                extraWidth = width / 8;
                extraHeight = height / 8;
            }
            pressedBitmap = ImageLoader.load(source, assetManager,
                    (int) (width + extraWidth), (int) (height + extraHeight));
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible && pressed && pressedBitmap != null) {
            canvas.drawBitmap(pressedBitmap, x - extraWidth / 2, y - extraHeight / 2);
        } else {
            super.drawContent(canvas);
        }
    }

    @Override
    public void release() {
        super.release();
        if (pressedBitmap != null) {
            pressedBitmap.recycle();
        }
        pressedBitmap = null;
    }
}
