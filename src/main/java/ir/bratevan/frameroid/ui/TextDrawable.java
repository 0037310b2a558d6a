/*
 * Draws a text string over an optional background bitmap. The text sits at the sprite's position
 * plus an adjustable offset. setText changes what the next draw shows, and the paint is fixed at
 * construction and exposed through getPaint.
 */
package ir.bratevan.frameroid.ui;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;

public class TextDrawable extends ImageSprite {

	protected final Paint paint;
	protected String text;
	/**
	 * Both offsets start at zero, so the text is drawn at x and y until setOffset is called.
	 */
	private float offsetX, offsetY;

	public TextDrawable(AssetPath source, String text, Paint paint) {
		super(source);
		this.text = text;
		this.paint = paint;
	}
	
	public float getTextX(){
		return x + this.offsetX;
	}

	@Override
	public void drawContent(Canvas2 canvas) {
		if (this.visible) {
			// Skips the bitmap when isEmpty reports true, but still draws the text.
			if (!this.isEmpty())
				canvas.drawBitmap(this.bitmap, x, y);
			canvas.drawText(this.text, this.getTextX(), this.getTextY(), this.paint);
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setOffset(float offsetX, float offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public float getTextY(){
		return y + this.offsetY;
	}

	public String getText() {
		return this.text;
	}
	
	public Paint getPaint(){
		return this.paint;
	}

}
