/*
 * Draws a background image with three ToggleButtons in a row on it, and records which toggle a tap
 * hit. onLayoutChange loads the background once, loads each toggle and places the toggles left to
 * right. drawContent recomputes their positions on every draw using the same gap rule. onClick
 * flips the toggle under a touch-up and keeps it for getSelected. release frees the background and
 * all toggles.
 */
package ir.bratevan.android.wonderfulkafshdoozak.setting;

import android.graphics.Bitmap;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;
import ir.bratevan.frameroid.util.Dimens;

import java.util.ArrayList;
import java.util.List;

/**
 *         contains a set of {@link ToggleButton}s which represents different
 *         settings.
 */
public class SoundOptions extends ClickableView implements Loadable {

	AssetPath imageRes;

	Bitmap background;

	private List<ToggleButton> options;

	/**
	 * The toggle hit by the last touch-up, or null if that touch-up missed them all.
	 */
	private ToggleButton selected;

	public SoundOptions(AssetPath imageRes, ToggleButton musicBtn, ToggleButton soundBtn, ToggleButton narrBtn) {
		this.imageRes = imageRes;

		options = new ArrayList<ToggleButton>();

		options.add(musicBtn);
		options.add(soundBtn);
		options.add(narrBtn);
	}

	public ToggleButton getSelected() {
		return selected;
	}

	@Override
	public void onLayoutChange(AssetManager2 graphics) throws Exception {

		// The null check makes repeated layout calls cheap; after release clears the background,
		// the next call loads everything again.
		if (background == null) {
			background = ImageLoader.load(imageRes, graphics);
			width = background.getWidth();
			height = background.getHeight();

			for (int i = 0; i < options.size(); i++) {
				options.get(i).onLayoutChange(graphics);
				options.get(i).setY(y + Dimens.scale(4));

				float posX = 0;
				if (i == 0) {
					posX = x + Dimens.scale(66);
				} else {
					// Each toggle starts 53 scaled units past the right edge of the previous one.
					// For example, with the first at x+66 and 100 units wide, the second goes at
					// x+66+100+53 = x+219.
					posX = options.get(i - 1).getX() + options.get(i - 1).getWidth() + Dimens.scale(53);
				}
				options.get(i).setX(posX);
			}
		}
	}

	@Override
	public void drawContent(Canvas2 canvas) {
		if (isVisible()) {
			canvas.drawBitmap(background, x, y);

			float posX = 0;
			int i = 0;
			for (ToggleButton option : options) {
				if (i == 0) {
					posX = x + Dimens.scale(62);
				} else {
					float width = options.get(i - 1).getWidth();
					posX = options.get(i - 1).getX() + width + Dimens.scale(53);
				}
				i++;
				option.setPosition(posX, y + Dimens.scale(8));

				option.drawContent(canvas);
			}
		}
	}

	@Override
	public void onClick(boolean isTouchUp, float x, float y) {
		super.onClick(isTouchUp, x, y);

		// Only touch-up toggles. selected is cleared first, so a miss leaves no button selected.
		if (isTouchUp) {

			selected = null;
			for (ToggleButton option : options) {
				if (option.contains(x, y)) {
					super.onClick(true, x, y);
					// The toggle flips itself here; SettingScreen then reads selected to apply the
					// change.
					option.onClick(true, option.getWidth(), option.getHeight());
					selected = option;
				}
			}
		}
	}

	@Override
	public void release() {

		// The toggles are released only when the background was loaded, which matches how
		// onLayoutChange loads them together.
		if (background != null) {
			background.recycle();
			background = null;

			for (ToggleButton option : options) {
				option.release();
			}
		}
	}

	@Override
	public boolean isEmpty() {
		// True until onLayoutChange has loaded the background, and again after release.
		return background == null;
	}
}
