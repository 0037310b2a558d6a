/*
 * A two-image button: the on flag chooses which bitmap drawContent paints. The flag flips on every
 * onClick and can be set directly with setOn. onLayoutChange loads each missing bitmap, and
 * release recycles both, so the next layout loads them again.
 */
package ir.bratevan.android.wonderfulkafshdoozak.setting;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;

/**
 * defines a button which is toggle between one to other state in each click
 */
public class ToggleButton extends ClickableView implements Loadable {

	private boolean on;

	private AssetPath onImage;
	private AssetPath offImage;

	private Bitmap onBitmap;
	private Bitmap offBitmap;

	public ToggleButton(AssetPath onImage, AssetPath offImage, boolean offset) {
		super();

		this.onImage = onImage;
		this.offImage = offImage;
		// The third argument is the starting on state.
		this.on = offset;
	}

	@Override
	public void onLayoutChange(AssetManager2 graphics) throws Exception {

		// When both bitmaps load in the same call, width and height end up taken from the off
		// bitmap, because it loads second.
		if (onBitmap == null) {
			onBitmap = ImageLoader.load(onImage, graphics);
			width = onBitmap.getWidth();
			height = onBitmap.getHeight();
		}

		if (offBitmap == null) {
			offBitmap = ImageLoader.load(offImage, graphics);
			width = offBitmap.getWidth();
			height = offBitmap.getHeight();
		}
	}

	@Override
	public void drawContent(Canvas2 canvas) {

		if (visible) {
			if (on) {
				canvas.drawBitmap(onBitmap, x, y);
			} else {
				canvas.drawBitmap(offBitmap, x, y);
			}
		}
	}

	public void setOn(boolean on) {
		this.on = on;

	}

	@Override
	public void onClick(boolean isTouchUp, float x, float y) {
		super.onClick(isTouchUp, x, y);
		// Flips on every call, whatever the coordinates; SoundOptions calls it only on touch-up.
		on = !on;
	}

	@Override
	public void release() {
		if (onBitmap != null) {
			onBitmap.recycle();
			onBitmap = null;
		}
		if (offBitmap != null) {
			offBitmap.recycle();
			offBitmap = null;
		}
	}

	@Override
	public boolean isEmpty() {
		// Unlike SoundOptions, this checks for missing asset paths, not for bitmaps that are not
		// yet loaded.
		return (onImage == null || offImage == null);
	}
}
