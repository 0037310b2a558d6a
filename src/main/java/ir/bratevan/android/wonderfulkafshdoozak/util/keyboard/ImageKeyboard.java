/*
 * Base for keyboards drawn as one prebuilt bitmap: a subclass names the image asset, onLoad
 * decodes it, drawContent paints it at the keyboard's x, y, and onUnload recycles it. Before
 * loading, after unloading or after a failed load, isEmpty reports true and nothing is drawn.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import android.graphics.Bitmap;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.ui.keyboard.KeyboardBase;
import ir.bratevan.frameroid.ui.keyboard.LayoutChangeKey;

import java.io.IOException;

public abstract class ImageKeyboard extends KeyboardBase {
	private static final String TAG = ImageKeyboard.class.getName();
	private Bitmap image = null;
	protected AppSession context;
	private AssetPath imageSource;

	public ImageKeyboard(LayoutChangeKey.Layout layout, AppSession context) {
		super(layout, context.game.getGraphics());
		// context has to be set before getImageSource runs, because subclasses read
		// context.dbHelper there. The call happens during super construction, so subclass instance
		// fields are not yet initialized and must not be used in it.
		this.context = context;
		imageSource = getImageSource();
	}

	protected abstract AssetPath getImageSource();

	@Override
	public void drawContent(Canvas2 canvas) {
		if (image != null)
			canvas.drawBitmap(image, x, y);
	}

	@Override
	public boolean isEmpty() {
		return image == null;
	}

	@Override
	protected void onLoad() {
		try {
			// Decodes only when no bitmap is held, so repeated onLoad calls keep the existing one.
			if (image == null) {
				image = ImageLoader.load(imageSource, context.game);
			}
		} catch (IOException e) {
			// On IOException, image stays null, so isEmpty reports true and drawContent draws
			// nothing.
			Log.e(TAG, "Could not load keyboard image", e);
		}
	}

	@Override
	protected void onUnload() {
		if (image != null) {
			image.recycle();
			// Clearing the field lets a later onLoad decode the image again instead of drawing a
			// recycled bitmap.
			image = null;
		}
	}
}
