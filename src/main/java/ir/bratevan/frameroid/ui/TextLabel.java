package ir.bratevan.frameroid.ui;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import ir.bratevan.frameroid.core.graphics.Canvas2;

/**
 * A line of text whose baseline starts at (x, y). Its touch bounds cover the measured text.
 */
public class TextLabel extends UiElement {

    protected String text;
    protected Paint paint;
    /** Touch bounds; recomputed when the text or position changes, and open to adjustment. */
    private final RectF bounds = new RectF();

    public TextLabel(float x, float y, boolean fontAntialiased, String text, Paint paint) {
        this.paint = paint;
        if (fontAntialiased && !paint.isAntiAlias()) {
            // A copy, so the shared paint of other labels keeps its setting.
            this.paint = new Paint(paint);
            this.paint.setAntiAlias(true);
        }
        this.text = text;
        this.x = x;
        this.y = y;
        measure();
    }

    private void measure() {
        Rect r = new Rect();
        String s = text == null ? "" : text;
        paint.getTextBounds(s, 0, s.length(), r);
        width = paint.measureText(s);
        height = r.height();
        bounds.set(x, y - height, x + width, y + r.bottom);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        measure();
    }

    public float getTextWidth() {
        return width;
    }

    public float getTextHeight() {
        return height;
    }

    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        measure();
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        measure();
    }

    @Override
    public boolean contains(float px, float py) {
        return bounds.contains(px, py);
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        if (visible && text != null) {
            canvas.drawText(text, x, y, paint);
        }
    }
}
