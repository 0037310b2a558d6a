/*
 * Swings a sprite back and forth between minus and plus the amplitude, moving the angle by one
 * rotationSpeedDegree step on each draw. When pressed and fixed, it shows the enlarged pressed
 * bitmap without rotation and without advancing the swing.
 */
package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.asset.AssetPath;

public class OscillatingSprite extends Sprite {
	
	protected float amplitudeDegree;
	protected float rotationSpeedDegree;
	protected boolean reversing;
	
	public OscillatingSprite(AssetPath assetPath, float amplitudeDegree,
			float rotationSpeedDegree) {
		super(assetPath, 0f);
		this.amplitudeDegree = amplitudeDegree;
		this.rotationSpeedDegree = rotationSpeedDegree;
	}
	
	/**
	 * At a limit the direction flips and the angle steps back. If the angle starts at 0 with
	 * amplitude 10 and speed 4, it goes -4, -8, -12, and since -12 is not above -10 it flips and
	 * returns to -8, so it can pass the limit by up to one step.
	 */
	private void oscillate(){
		if(this.reversing){//reversed rotation mode
			if(this.angle<this.amplitudeDegree)
				this.angle += this.rotationSpeedDegree;
			else{
				this.reversing = false;
				this.angle -= this.rotationSpeedDegree;
			}
		}else{//normal rotation mode
			if(this.angle>-this.amplitudeDegree)
				this.angle -= this.rotationSpeedDegree;
			else{
				this.reversing = true;
				this.angle += this.rotationSpeedDegree;
			}
		}
	}
	
	@Override
	public void drawContent(Canvas2 canvas) {
		if (this.isVisible()) {
			if (this.pressed) {
				if (this.fixed)
					canvas.drawBitmap(pressedBitmap, x - extraWidth / 2,
							y - extraHeight / 2);
				else {
					oscillate();
					canvas.drawBitmap(pressedBitmap, x - extraWidth / 2,
							y - extraHeight / 2,angle);
				}
			} else {
				oscillate();
				canvas.drawBitmap(bitmap, x, y,angle);
			}
		}
	}
}
