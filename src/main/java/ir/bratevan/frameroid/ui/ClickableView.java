/*
 * Base for touch elements that draw nothing and ignore moves, and that play a click sound on
 * release once setClickable(true) has been called.
 */
package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.util.sound.SoundPlayer;

public abstract class ClickableView extends UiElement implements Clickable {

	protected SoundPlayer.SoundEffect clickType = SoundPlayer.SoundEffect.CLICK_DEFAULT;
	/**
	 * Starts false, so a new view stays silent until it is enabled.
	 */
	protected boolean clickable = false;

	@Override
	public void onMove(float x, float y) {
	}

	@Override
	public void drawContent(Canvas2 canvas) {
	}

	@Override
	public void onClick(boolean up, float x, float y) {
		// Plays on the up event only, so one press and release gives one sound.
		if (up && this.clickable)
			SoundPlayer.getInstance().play(this.clickType);
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
}
