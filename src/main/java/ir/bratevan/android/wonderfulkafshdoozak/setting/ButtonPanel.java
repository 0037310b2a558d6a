package ir.bratevan.android.wonderfulkafshdoozak.setting;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.ui.gallery.Carousel;

/**
 *         a carousel which avoid rendering background image of itself.
 * 
 * @param <T>
 *            implementer of {@link Loadable} interface.
 */
public class ButtonPanel<T extends Loadable> extends Carousel<T> {

	/**
	 * Always passes the trailing Carousel arguments 0, 7.0F and true, so every panel built here
	 * shares them.
	 */
	public ButtonPanel(float x, float y, float width, float height, float paneWidth, float paneHeight,
			AssetManager2 graphics, boolean isHorizontal, boolean isCircular, float padding) {
		super(x, y, width, height, paneWidth, paneHeight, graphics, !isHorizontal, isCircular, padding,
				0, 7.0F, true);
	}

	/**
	 * Left empty so only the children are drawn and the panel has no backdrop of its own.
	 */
	@Override
	protected void drawBackground(Canvas2 canvas) {

	}
}
