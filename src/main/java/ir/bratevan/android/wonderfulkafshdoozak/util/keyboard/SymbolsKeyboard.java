/*
 * English symbols keyboard registered under ENGLISH_SYM. It maps digits, punctuation and @ to code
 * keys, with backspace, done, space and keys to PERSIAN and ENGLISH_SML. getKeys rebuilds the
 * table through createKeys on every call, giving new KeyArea objects each time.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import ir.bratevan.android.wonderfulkafshdoozak.assets.ImagePaths;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.ui.keyboard.Key.SimpleKey;

public class SymbolsKeyboard extends ImageKeyboard {
	public SymbolsKeyboard(AppSession context) {
		super(LayoutChangeKey.Layout.ENGLISH_SYM, context);
	}

	private static KeyArea symbolKey(char code, int row, int col) {
		// Cells step 100 across and 70 down from y 4. The 84x71 keys leave 16 pixels between
		// horizontal neighbours. A row outside 0..3 keeps x at 0.
		float x = 0, y = 0, w = 0, h = 0;

		w = 84;  // defined keys width
		h = 71;  // defined keys height
		y = row * 70 + 4;
		switch (row) {
			case 0:  // 1..0
			case 2:  // . , ? ! '  " _ + =
				x = col * 100 + 4;
				break;
			// Row 1 is shifted to start at 55, so '*' (col 8) sits at x 855, y 74.
			case 1:  // - / : ; ( ) $ & *
				x = col * 100 + 55;
				break;
			// Row 3 ignores col: @ sits at (724, 213), right of the space key, which ends at 714.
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
	 * Row 0, col 9 ('0') lands at x 904, y 4. Row 2 ends at x 888, before backspace at 900.
	 */
	public static KeyArea[] createKeys() {
		return new KeyArea[]{
				// 1..0
				symbolKey('1', 0, 0),
				symbolKey('2', 0, 1),
				symbolKey('3', 0, 2),
				symbolKey('4', 0, 3),
				symbolKey('5', 0, 4),
				symbolKey('6', 0, 5),
				symbolKey('7', 0, 6),
				symbolKey('8', 0, 7),
				symbolKey('9', 0, 8),
				symbolKey('0', 0, 9),

				// - / : ; ( ) $ & *
				symbolKey('-', 1, 0),
				symbolKey('/', 1, 1),
				symbolKey(':', 1, 2),
				symbolKey(';', 1, 3),
				symbolKey('(', 1, 4),
				symbolKey(')', 1, 5),
				symbolKey('$', 1, 6),
				symbolKey('&', 1, 7),
				symbolKey('*', 1, 8),

				// . , ? ! ' " _ + =
				symbolKey('.', 2, 0),
				symbolKey(',', 2, 1),
				symbolKey('?', 2, 2),
				symbolKey('!', 2, 3),
				symbolKey('\'', 2, 4),
				symbolKey('"', 2, 5),
				symbolKey('_', 2, 6),
				symbolKey('+', 2, 7),
				symbolKey('=', 2, 8),

				// @
				symbolKey('@', 3, 0),

				actionKey(KeyType.BACKSPACE, 900, 149, 82, 68),
				actionKey(KeyType.DONE, 825, 225, 160, 60),
				actionKey(KeyType.SPACE, 285, 225, 429, 60),
				layoutKey(LayoutChangeKey.Layout.PERSIAN, 190, 220, 80, 68),
				layoutKey(LayoutChangeKey.Layout.ENGLISH_SML, 15, 225, 160, 60),
		};
	}

	@Override
	protected AssetPath getImageSource() {
		return ImagePaths.symbols(context.dbHelper);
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

	@Override
	protected KeyArea[] getKeys() {
		return createKeys();
	}
}
