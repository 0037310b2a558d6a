/*
 * Draws a text string on top of a two-state toggle image. The toggle draws first and the text is
 * painted afterwards, at the element's position plus an offset.
 */
package ir.bratevan.frameroid.ui;

import android.graphics.Paint;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;

//a drawable toggle switch with a text on it
public class TextLabel2 extends ToggleImage{

	protected Paint paint;
	protected String text;
	/**
	 * These are added to x and y on every draw and start at zero.
	 */
	protected float offsetX, offsetY;

	public TextLabel2(AssetPath onBitmap, AssetPath offBitmap,
			String text, Paint paint, boolean on, AssetManager2 assets) {
		super(onBitmap, offBitmap, on,assets);
		this.text = text;
		this.paint = paint;
	}
	
	public float getTextX(){
		return x + this.offsetX;
	}

	@Override
	public void drawContent(Canvas2 canvas) {
		super.drawContent(canvas);
		// The text is drawn only while visible, whatever the parent drew.
		if (this.visible)
			canvas.drawText(this.text, this.getTextX(), this.getTextY(), this.paint);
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

}
