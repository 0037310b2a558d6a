/*
 * Lays out an array of strings as stacked text lines inside a dashed box and draws only the lines
 * that fall within a fixed vertical band. The box height and each line's absolute y come from the
 * same formula, one spacing plus one text height per item. Lines cache their y, so a caller that
 * moves the box must call updateLines before drawing, or the text stays at the old position. The
 * top and bottom bounds are absolute and do not move with the box.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.terms;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.ui.DashedBox;

import java.util.ArrayList;
import java.util.List;

public class TermsList extends DashedBox {

    private float itemSpacing = Dimens.scale(5);
    private float topPadding = Dimens.scale(25);

    private String[] items;
    private List<Line> lines;
    private Paint paint;
    private float textX;

    private float top;
    private float bottom;

    protected TermsList(float posX, float posY, float width, String[] items, Paint paint, float textX, float top, float bottom) {
        super(posX, posY, width, 0, true);
        this.textX = textX;
        this.top = top;
        this.bottom = bottom;
        this.paint = paint;
        this.items = items;
        // measure reads items and paint, so both must be assigned first, and the list must exist
        // before buildLines fills it.
        measure();
        this.lines = new ArrayList<>();
        buildLines();
    }

    private float lineY(int index) {
        // Example: with a spacing of 5, a text size of 22 and a box y of 0, the lines sit at 25,
        // 52 and 79.
        return topPadding + getY() + itemSpacing * index + index * paint.getTextSize();
    }

    private void drawLines(Canvas2 surface) {
        for (int i = 0; i < lines.size(); i++) {
            Line item = lines.get(i);
            // The bounds are exclusive, so a line exactly on top or bottom is skipped; this clips
            // the text to the visible window as the box scrolls.
            if (item.getY() > top && item.getY() < bottom) {
                surface.drawText(item.getText(), textX, item.getY(), paint);
            }
        }
    }

    private void buildLines() {
        for (int i = 0; i < items.length; i++) {
            Line line = new Line(items[i], lineY(i));
            lines.add(line);
        }
    }

    private void measure() {
        // Height excludes topPadding, so it equals n times (spacing plus text size); for example,
        // 20 items at 5 plus 22 give 540.
        height = itemSpacing * items.length + items.length * paint.getTextSize();
    }

    /**
     * Lines store absolute y, so this must run after every y change.
     */
    public void updateLines() {
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            line.setY(lineY(i));
        }
    }

    @Override
    public void drawContent(Canvas2 canvas) {
        drawLines(canvas);
    }

    public float getBottom() {
        return bottom;
    }

    public float getTop() {
        return top;
    }

    class Line {
        private String text;
        private float y;

        Line(String text, float y) {
            this.text = text;
            this.y = y;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public String getText() {

            return text;
        }


    }
}
