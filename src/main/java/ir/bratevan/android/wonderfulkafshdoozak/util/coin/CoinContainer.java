package ir.bratevan.android.wonderfulkafshdoozak.util.coin;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ImageSprite;

import java.util.Locale;

/**
 * The coin count at the top of the screens: the container image with the user's coins written in
 * its middle. A change of the count is counted up or down over a few frames.
 */
public class CoinContainer extends ImageSprite {

    private final Paint paint;
    private final Counter counter = new Counter();

    public CoinContainer(AssetPath image, Paint paint) {
        super(image);
        this.paint = paint;
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public Counter getCounter() {
        return counter;
    }

    /**
     * Moves the shown count one frame towards its target.
     */
    public void update() {
        counter.step();
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        super.drawContent(canvas);
        if (visible) {
            float textY = y + height / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.format(new Locale("fa"), "%d", counter.shown), x + width / 2, textY, paint);
        }
    }

    /**
     * The coin count: the value, and the count currently shown while it moves to the value.
     */
    public static class Counter {

        private static final int FRAMES = 30;

        private long value;
        private long shown;
        private long step;

        public long getValue() {
            return value;
        }

        /**
         * Sets the count at once.
         */
        public void setValue(long value) {
            this.value = value;
            this.shown = value;
        }

        /**
         * Counts from one value to another over about FRAMES frames.
         */
        public void animate(long from, long to) {
            value = to;
            shown = from;
            step = Math.max(1, Math.abs(to - from) / FRAMES);
        }

        void step() {
            if (shown < value) {
                shown = Math.min(value, shown + step);
            } else if (shown > value) {
                shown = Math.max(value, shown - step);
            }
        }
    }
}
