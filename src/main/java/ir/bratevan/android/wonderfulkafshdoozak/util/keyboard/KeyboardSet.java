/*
 * Container holding the five image keyboards and starting on PERSIAN. Each keyboard is registered
 * under the same layout value it was constructed with. Every layout that a layout-change key in
 * these keyboards targets is registered here, so a new target layout also needs its keyboard added
 * in addKeyboards.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.ui.keyboard.KeyboardBase;
import ir.bratevan.frameroid.ui.keyboard.KeyboardContainer;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;

public class KeyboardSet extends KeyboardContainer {
	public KeyboardSet(AppSession context) {
		super(LayoutChangeKey.Layout.PERSIAN);

		addKeyboards(context);
	}

	private void addKeyboards(AppSession context) {
		final KeyboardBase pers = new PersianKeyboard(context);
		addLayout(LayoutChangeKey.Layout.PERSIAN, pers);

		final KeyboardBase upper = new CapsKeyboard(context);
		addLayout(LayoutChangeKey.Layout.ENGLISH_CAP, upper);

		final KeyboardBase syms = new SymbolsKeyboard(context);
		addLayout(LayoutChangeKey.Layout.ENGLISH_SYM, syms);

		final KeyboardBase persSym = new PersianSymbolsKeyboard(context);
		addLayout(LayoutChangeKey.Layout.PERSIAN_SYM, persSym);

		final KeyboardBase lower = new LowercaseKeyboard(context);
		addLayout(LayoutChangeKey.Layout.ENGLISH_SML, lower);
	}
}
