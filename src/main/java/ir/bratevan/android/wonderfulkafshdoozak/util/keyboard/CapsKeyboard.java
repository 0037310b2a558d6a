/*
 * Uppercase English keyboard registered under ENGLISH_CAP. It draws the uppercase image chosen
 * through the session's dbHelper and takes its key areas from QwertyLayout with caps set, which
 * makes its case key switch to ENGLISH_SML.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import ir.bratevan.android.wonderfulkafshdoozak.assets.ImagePaths;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;

public class CapsKeyboard extends ImageKeyboard {
	public CapsKeyboard(AppSession context) {
		super(LayoutChangeKey.Layout.ENGLISH_CAP, context);
	}

	@Override
	protected AssetPath getImageSource() {
		return ImagePaths.uppercase(context.dbHelper);
	}

	/**
	 * Pointer moves are ignored here, so only clicks reach the inherited key handling.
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
		return QwertyLayout.createKeys(true);
	}
}
