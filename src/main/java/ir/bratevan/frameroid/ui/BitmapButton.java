/*
 * Loads two bitmaps of one asset the first time the layout changes: a normal one at the button's
 * width and height, and an enlarged one for the pressed state.
 */
package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;

public class BitmapButton extends ImageBase {

	public BitmapButton(AssetPath source, float width, float height) {
		super(source);
		this.width = width;
		this.height = height;
		super.autoScale = true;
	}

	@Override
	public void onLayoutChange(AssetManager2 assetManager) throws Exception {
		// Each bitmap is loaded only while its field is null, so later layout changes reuse the
		// first bitmaps and their first sizes.
		if (this.bitmap == null)
			this.bitmap = ImageLoader.load(this.source, assetManager,
					(int) this.width, (int) (this.height));
		if (this.pressedBitmap == null) {
			if (this.autoScale) {
				// With autoScale on, the pressed image grows by one eighth per side: a 160 by 80
				// button loads a 180 by 90 pressed bitmap.
				this.extraWidth = this.width / 8;
				this.extraHeight = this.height / 8;
			}
			this.pressedBitmap = ImageLoader.load(this.source, assetManager,
					(int) (this.width + this.extraWidth),
					(int) (this.height + this.extraHeight));
		}
	}

}
