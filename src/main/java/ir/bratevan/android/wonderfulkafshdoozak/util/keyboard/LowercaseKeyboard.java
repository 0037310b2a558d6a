/*
 * Lowercase English keyboard registered under ENGLISH_SML. It draws the lowercase image chosen
 * through the session's dbHelper and uses QwertyLayout without caps, so its case key switches to
 * ENGLISH_CAP.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import ir.bratevan.android.wonderfulkafshdoozak.assets.ImagePaths;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.ui.keyboard.KeyArea;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;

public class LowercaseKeyboard extends ImageKeyboard {
	public LowercaseKeyboard(AppSession context) {
		super(LayoutChangeKey.Layout.ENGLISH_SML, context);
	}

	@Override
	protected AssetPath getImageSource() {
		return ImagePaths.lowercase(context.dbHelper);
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
		return QwertyLayout.createKeys(false);
	}
}
