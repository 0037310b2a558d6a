package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;

/**
 * An image drawn rotated by {@link #angle} degrees about its centre; while pressed, the larger
 * pressed copy is drawn instead.
 */
public class Sprite extends ImageBase {

    /** Rotation in degrees. */
    protected float angle;

    public Sprite(AssetPath source) {
        this(source, 0f);
    }

    public Sprite(AssetPath source, float angle) {
        super(source);
        this.angle = angle;
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible) {
            if (pressed && pressedBitmap != null) {
                canvas.drawBitmap(pressedBitmap, x - extraWidth / 2, y - extraHeight / 2, angle);
            } else if (bitmap != null) {
                canvas.drawBitmap(bitmap, x, y, angle);
            }
        }
    }
}
