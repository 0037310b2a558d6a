/*
 * Shows one asset as a bitmap loaded at the view's width and height, cast to whole pixels.
 */
package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.image.ImageLoader;

public class BitmapView extends ImageSprite {

	public BitmapView(AssetPath source, float width, float height) {
		super(source);
		this.width = width;
		this.height = height;
	}
	
	@Override
	public void onLayoutChange(AssetManager2 assetManager) throws Exception {
		// Loads only while no bitmap is held, so repeated layout changes keep the first bitmap at
		// its first size.
		if(this.bitmap == null)
			this.bitmap = ImageLoader.load(this.source, assetManager, (int)this.width, (int)this.height);
	}

}
