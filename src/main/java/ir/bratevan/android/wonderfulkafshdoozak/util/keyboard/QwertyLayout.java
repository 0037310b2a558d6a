/*
 * Builds the key table shared by the uppercase and lowercase English keyboards. It holds three
 * staggered letter rows, fixed @ and . keys, backspace, done, space, keys to PERSIAN and
 * ENGLISH_SYM, and a case key. Each createKeys call returns a fresh array, and caps decides which
 * layout the case key opens.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.KeyType;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;
import ir.bratevan.frameroid.ui.keyboard.Key.SimpleKey;

public class QwertyLayout {
	private static KeyArea charKey(char code, int row, int col, boolean caps) {
		float x = 0, y = 0, w = 0, h = 0;

		w = 83;  // defined keys width
		h = 72;  // defined keys height
		// Rows are placed at y = row*70 + 6 with 72-high keys. Rows 0, 1 and 2 start at x 7, 57
		// and 207 and step 100. So 'm' (row 2, col 6) lands at x 807, y 146 and ends at 890,
		// before backspace at 905.
		y = row * 70 + 6;
		switch (row) {
			case 0:  // Q..P
				x = col * 100 + 7;
				break;
			case 1:  // A..L
				x = col * 100 + 57;
				break;
			case 2:  // Z..M
				x = col * 100 + 207;
				break;
			// Rows 3 and 4 are single keys at fixed points: @ at (726, 215) and . at (637, 211).
			// Both sit right of the space key, which ends at 625.
			case 3:  // @
				x = 726;
				y = 215;
				break;
			case 4:  // .
				x = 637;
				y = 211;
				break;
		}

		return new KeyArea(new CodeKey(code), x, y, w, h);
	}

	private static KeyArea caseKey(int x, int y, int w, int h, boolean caps) {
		// caps true leads to ENGLISH_SML and false to ENGLISH_CAP, so the key at (15, 155) toggles
		// between the two English keyboards in KeyboardSet.
		LayoutChangeKey key = caps ?
				new LayoutChangeKey(LayoutChangeKey.Layout.ENGLISH_SML)
				: new LayoutChangeKey(LayoutChangeKey.Layout.ENGLISH_CAP);
		return new KeyArea(key, x, y, w, h);
	}

	private static KeyArea actionKey(KeyType key, int x, int y, int w, int h) {
		final SimpleKey k = new SimpleKey(key);
		return new KeyArea(k, x, y, w, h);
	}

	private static KeyArea layoutKey(LayoutChangeKey.Layout layout, int x, int y, int w, int h) {
		LayoutChangeKey key = new LayoutChangeKey(layout);
		return new KeyArea(key, x, y, w, h);
	}

	public static KeyArea[] createKeys(boolean caps) {
		return new KeyArea[]{
				// Q..P
				charKey('q', 0, 0, caps),
				charKey('w', 0, 1, caps),
				charKey('e', 0, 2, caps),
				charKey('r', 0, 3, caps),
				charKey('t', 0, 4, caps),
				charKey('y', 0, 5, caps),
				charKey('u', 0, 6, caps),
				charKey('i', 0, 7, caps),
				charKey('o', 0, 8, caps),
				charKey('p', 0, 9, caps),

				// A..L
				charKey('a', 1, 0, caps),
				charKey('s', 1, 1, caps),
				charKey('d', 1, 2, caps),
				charKey('f', 1, 3, caps),
				charKey('g', 1, 4, caps),
				charKey('h', 1, 5, caps),
				charKey('j', 1, 6, caps),
				charKey('k', 1, 7, caps),
				charKey('l', 1, 8, caps),

				// Z..M
				charKey('z', 2, 0, caps),
				charKey('x', 2, 1, caps),
				charKey('c', 2, 2, caps),
				charKey('v', 2, 3, caps),
				charKey('b', 2, 4, caps),
				charKey('n', 2, 5, caps),
				charKey('m', 2, 6, caps),

				// @ .
				charKey('@', 3, 0, false),
				charKey('.', 4, 0, false),

				actionKey(KeyType.BACKSPACE, 905, 146, 83, 72),
				actionKey(KeyType.DONE, 825, 225, 160, 60),
				actionKey(KeyType.SPACE, 285, 225, 340, 60),
				layoutKey(LayoutChangeKey.Layout.PERSIAN, 190, 220, 80, 68),
				layoutKey(LayoutChangeKey.Layout.ENGLISH_SYM, 15, 220, 160, 60),
				caseKey(15, 155, 170, 60, caps)
		};
	}
}
