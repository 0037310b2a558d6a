/*
 * Persian keyboard registered under PERSIAN, drawn from the Persian image and hit-tested against a
 * fixed key table. Letter keys sit on a grid of 11, 11 and 10 keys per row. Backspace, done and
 * space are placed by pixel, along with keys that switch to ENGLISH_SML and PERSIAN_SYM.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import static ir.bratevan.frameroid.ui.keyboard.PersianLetter.*;

import ir.bratevan.android.wonderfulkafshdoozak.assets.ImagePaths;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.ui.keyboard.PersianLetter;
import ir.bratevan.frameroid.ui.keyboard.Key.SimpleKey;

public class PersianKeyboard extends ImageKeyboard {
	public PersianKeyboard(AppSession context) {
		super(LayoutChangeKey.Layout.PERSIAN, context);
	}

	@Override
	protected AssetPath getImageSource() {
		return ImagePaths.persian(context.dbHelper);
	}

	/**
	 * Pointer moves are ignored, so only clicks reach the inherited key handling.
	 */
	@Override
	public void onMove(float x, float y) {

	}

	@Override
	public void onClick(boolean state, float x, float y) {
		super.onClick(state, x, y);
	}

	@Override
	public boolean isSticky() {
		return false;
	}

	/**
	 * Grid cell at x = 5 + col*90 and y = 9 + row*70, 90 wide and 69 high. Keys touch side by side
	 * and leave a 1-pixel gap between rows. For col 10, row 1 this gives x 905, y 79, ending at x
	 * 995.
	 */
	private static KeyArea letterKey(int col, int row, PersianLetter key) {
		return KeyArea.create(key, 5 + col * 90, 9 + row * 70, 90, 69);
	}

	/**
	 * Wraps a non-character action in a SimpleKey covering the given pixel rectangle.
	 */
	private static KeyArea actionKey(KeyType key, int x, int y, int w, int h) {
		final SimpleKey k = new SimpleKey(key);
		return new KeyArea(k, x, y, w, h);
	}

	private static KeyArea layoutKey(LayoutChangeKey.Layout layout, int x, int y, int w, int h) {
		LayoutChangeKey key = new LayoutChangeKey(layout);
		return new KeyArea(key, x, y, w, h);
	}

	/**
	 * Built once per instance and returned as-is by getKeys, unlike the symbol keyboards, which
	 * build a new array on each call. Row 2 ends at x 905, just left of backspace at 914. The
	 * PERSIAN_SYM key (15 to 175) and the ENGLISH_SML key (190 to 270) sit left of the space bar,
	 * which starts at 285.
	 */
	public final KeyArea[] keys = new KeyArea[]{
			letterKey(0, 0, Zad),
			letterKey(1, 0, Sad),
			letterKey(2, 0, Se),
			letterKey(3, 0, Ghaf),
			letterKey(4, 0, Fe),
			letterKey(5, 0, Ghein),
			letterKey(6, 0, Ein),
			letterKey(7, 0, He2),
			letterKey(8, 0, Khe),
			letterKey(9, 0, He),
			letterKey(10, 0, Jim),

			letterKey(0, 1, Shin),
			letterKey(1, 1, Sin),
			letterKey(2, 1, Ye),
			letterKey(3, 1, Be),
			letterKey(4, 1, Lam),
			letterKey(5, 1, Alef),
			letterKey(6, 1, Te),
			letterKey(7, 1, Nun),
			letterKey(8, 1, Mim),
			letterKey(9, 1, Kaf),
			letterKey(10, 1, Gaf),


			letterKey(0, 2, Za),
			letterKey(1, 2, Ta),
			letterKey(2, 2, Je),
			letterKey(3, 2, Ze),
			letterKey(4, 2, Re),
			letterKey(5, 2, Zal),
			letterKey(6, 2, Dal),
			letterKey(7, 2, Pe),
			letterKey(8, 2, Vav),
			letterKey(9, 2, Che),

			actionKey(KeyType.BACKSPACE, 914, 153, 71, 62),
			actionKey(KeyType.DONE, 825, 225, 160, 60),
			actionKey(KeyType.SPACE, 285, 225, 520, 60),

			layoutKey(LayoutChangeKey.Layout.ENGLISH_SML, 190, 220, 80, 68),
			layoutKey(LayoutChangeKey.Layout.PERSIAN_SYM, 15, 225, 160, 60)
	};

	@Override
	protected KeyArea[] getKeys() {
		return keys;
	}
}
