/*
 * Persian symbols keyboard registered under PERSIAN_SYM. It maps a fixed set of code keys
 * (Arabic-Indic digits, punctuation and @) plus backspace, done, space and keys to ENGLISH_SML and
 * PERSIAN. getKeys calls createKeys, so each call yields a fresh array of new KeyArea objects.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import ir.bratevan.android.wonderfulkafshdoozak.assets.ImagePaths;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.ui.keyboard.Key.SimpleKey;

public class PersianSymbolsKeyboard extends ImageKeyboard {
	public PersianSymbolsKeyboard(AppSession context) {
		super(LayoutChangeKey.Layout.PERSIAN_SYM, context);
	}

	@Override
	protected AssetPath getImageSource() {
		return ImagePaths.persianSymbols(context.dbHelper);
	}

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

	private static KeyArea symbolKey(char code, int row, int col) {
		// Cells repeat every 100 pixels across and 70 down, starting at y 4. The 84x71 keys leave
		// a 16-pixel gap between horizontal neighbours. A row outside 0..3 keeps x at 0.
		float x = 0, y = 0, w = 0, h = 0;

		w = 84;  // defined keys width
		h = 71;  // defined keys height
		y = row * 70 + 4;
		switch (row) {
			case 0:  // digits
			case 2:  // third row
				x = col * 100 + 4;
				break;
			// Offset by 55 instead of 4, so row 1, column 8 lands at x 855, y 74.
			case 1:  // second row, shifted right
				x = col * 100 + 55;
				break;
			// Row 3 ignores col and is fixed at (724, 213), between the space key ending at 714
			// and done starting at 825.
			case 3:  // @
				x = 724;
				y = 213;
				break;
		}

		return new KeyArea(new CodeKey(code), x, y, w, h);
	}

	private static KeyArea actionKey(KeyType key, int x, int y, int w, int h) {
		final SimpleKey k = new SimpleKey(key);
		return new KeyArea(k, x, y, w, h);
	}

	private static KeyArea layoutKey(LayoutChangeKey.Layout layout, int x, int y, int w, int h) {
		LayoutChangeKey key = new LayoutChangeKey(layout);
		return new KeyArea(key, x, y, w, h);
	}

	/**
	 * Row 2, column 8 spans x 804 to 888, just left of backspace at 900, which sits in row 2's
	 * vertical band.
	 */
	public static KeyArea[] createKeys() {
		return new KeyArea[]{
				// Arabic-Indic digits 1..0
				symbolKey('\u0661', 0, 0),
				symbolKey('\u0662', 0, 1),
				symbolKey('\u0663', 0, 2),
				symbolKey('\u0664', 0, 3),
				symbolKey('\u0665', 0, 4),
				symbolKey('\u0666', 0, 5),
				symbolKey('\u0667', 0, 6),
				symbolKey('\u0668', 0, 7),
				symbolKey('\u0669', 0, 8),
				symbolKey('\u0660', 0, 9),

				// kashideh / : ; ) ( $ & *
				symbolKey('\u0640', 1, 0),  // kashideh
				symbolKey('/', 1, 1),
				symbolKey(':', 1, 2),
				symbolKey('\u061b', 1, 3),  // Arabic semicolon
				symbolKey(')', 1, 4),
				symbolKey('(', 1, 5),
				symbolKey('$', 1, 6),
				symbolKey('&', 1, 7),
				symbolKey('*', 1, 8),

				// . separator ? ! geresh gershayim _ + =
				symbolKey('.', 2, 0),
				symbolKey('\u066c', 2, 1), //  Arabic number separator
				symbolKey('\u061f', 2, 2),  // Arabic/Persian question mark
				symbolKey('!', 2, 3),
				symbolKey('\u05f3', 2, 4),  // Hebrew geresh
				symbolKey('\u05f4', 2, 5),  // Hebrew gershayim
				symbolKey('_', 2, 6),
				symbolKey('+', 2, 7),
				symbolKey('=', 2, 8),

				// @
				symbolKey('@', 3, 0),

				actionKey(KeyType.BACKSPACE, 900, 149, 82, 68),
				actionKey(KeyType.DONE, 825, 225, 160, 60),
				actionKey(KeyType.SPACE, 285, 225, 429, 60),
				layoutKey(LayoutChangeKey.Layout.ENGLISH_SML, 190, 220, 80, 68),
				layoutKey(LayoutChangeKey.Layout.PERSIAN, 15, 225, 160, 60),
		};
	}

	@Override
	protected KeyArea[] getKeys() {
		return createKeys();
	}
}
