package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;

/**
 * An image tab that shows whether it is the selected one: it starts selected, and while not
 * selected it is drawn darker.
 */
public class Indicator extends ImageButton {

    /** Colour laid over the image while not selected: black at 40% opacity. */
    private static final int UNSELECTED_COLOR = 0x66000000;

    public Indicator(AssetPath source) {
        super(source);
        selected = true;
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        if (visible && !selected) {
            canvas.fillRect(x, y, width, height, UNSELECTED_COLOR);
        }
    }
}
