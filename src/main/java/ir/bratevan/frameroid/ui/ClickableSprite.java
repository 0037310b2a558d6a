package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;

/**
 * An image button that, when dimmed, is drawn darker while pressed.
 */
public class ClickableSprite extends ImageButton {

    /** Colour laid over the image while pressed: black at 40% opacity. */
    private static final int DIM_COLOR = 0x66000000;

    public ClickableSprite(AssetPath source) {
        super(source);
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        if (visible && dimmed && pressed) {
            canvas.fillRect(x, y, width, height, DIM_COLOR);
        }
    }
}
