/*
 * A text label whose bounds reach past its text, with layout and release hooks that do nothing and
 * an isEmpty that always reports true.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.TextLabel;

public class TriangleShape extends TextLabel implements Loadable {

    public TriangleShape(float x, float y, boolean fontAntialiased, String text, Paint paint) {
	super(x, y, fontAntialiased, text, paint);
    }

    public void updateBounds() {
	// Example: at x 100, y 200 with text 60 wide and 30 high, left is 90, right 175, top 170 and
	// bottom 200 + 15 + 6 = 221.
	float left = x - getTextWidth() / 6f;
	float right = x + getTextWidth() + getTextWidth() / 4f;
	float bottom = y + getTextHeight() / 2f + getTextHeight() / 5f;
	float top = y - getTextHeight();
	getBounds().set(left, top, right, bottom);
    }

    @Override
    public void onLayoutChange(AssetManager2 am) throws Exception {
    }

    @Override
    public void drawContent(Canvas2 cnvs) {
	super.drawContent(cnvs);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isEmpty() {
	return true;
    }
}
