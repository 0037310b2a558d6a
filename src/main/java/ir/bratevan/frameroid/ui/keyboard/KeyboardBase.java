/*
 * Turns touches into text edits. A press inside the keyboard is stored per pointer in unscaled,
 * keyboard-local coordinates. On release, the stored point and the release point together pick one
 * KeyArea from getKeys. The chosen key appends a character or a space, deletes the last character,
 * reports done, or asks the listener for a layout change. Subclasses supply loading, unloading,
 * drawing and the key areas.
 */
package ir.bratevan.frameroid.ui.keyboard;

import android.graphics.Point;

import ir.bratevan.frameroid.engine.core.Theme;
import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.util.Dimens;
import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.util.sound.SoundPlayer;
import ir.bratevan.frameroid.ui.ClickableView;
import ir.bratevan.frameroid.ui.Loadable;

import java.util.HashMap;
import java.util.Map;

public abstract class KeyboardBase extends ClickableView implements TouchListener, Loadable {
	private static final String TAG = KeyboardBase.class.getName();

	protected StringBuffer buffer;
	protected Theme theme;
	/**
	 * Keys are pointer ids turned into strings, so each pointer has at most one pending press.
	 */
	protected Map<String, Point> touchPoints;
	protected LayoutChangeKey.Layout layout;
	protected KeyboardListener listener;
	/**
	 * A value of zero or below means no length limit.
	 */
	protected int maxLength = -1;

	public KeyboardBase(LayoutChangeKey.Layout name, Theme theme) {
		this(name, theme, 1000, 290);
	}

	public KeyboardBase(LayoutChangeKey.Layout name, Theme theme, int width, int height) {
		this.width = width;
		this.height = height;
		this.x = 0f;
		// place the keyboard at the bottom
		this.y = 600.0F - this.height;
		this.width = Dimens.scale(this.width);
		this.height = Dimens.scale(this.height);
		this.x = Dimens.scale(this.x);
		this.y = Dimens.scale(this.y);
		this.buffer = new StringBuffer();
		this.theme = theme;
		this.layout = name;
		this.touchPoints = new HashMap<String, Point>();
		// Hidden, and so not loaded, until setVisible(true).
		this.visible = false;
	}

	private void handleLayoutKey(Key key) {
		if (this.listener != null) {
			// The cast expects every CHANGE_LAYOUT key to be a LayoutChangeKey.
			LayoutChangeKey layoutKey = (LayoutChangeKey) key;
			this.listener.onLayoutChange(layoutKey.layout);
		}
	}

	private void appendCode(Key key) {
		// Only CODE keys reach here, and the code is narrowed to a single char.
		char toAppend = (char) ((CodedKey) key).getCode();
		// A full buffer drops the character without notice: with maxLength 3 and "abc", a fourth
		// key leaves the buffer unchanged.
		if (this.maxLength > 0) {
			if (this.buffer.length() < this.maxLength)
				this.buffer.append(toAppend);
		} else
			this.buffer.append(toAppend);
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	protected void dispatchKey(Point down, Point up) {
		Key key = this.findKey(down, up);
		if (key != null) {
			// The sound plays for any matched key, even when the length limit blocks the edit.
			SoundPlayer.getInstance().play(SoundPlayer.SoundEffect.KEYBOARD);
			switch (key.getKeyType()) {
			case CODE:
				this.appendCode(key);
				break;
			case BACKSPACE:
				this.handleBackspace();
				break;
			case SPACE:
				this.handleSpace();
				break;
			case DONE:
				this.handleDone();
				break;
			case CHANGE_LAYOUT:
				this.handleLayoutKey(key);
				break;
			}
		}
	}

	@Override
	public void onLayoutChange(AssetManager2 assetManager) throws Exception {
		// Only a shown keyboard reloads here, and a hidden one loads later in setVisible(true).
		if (this.visible)
			this.onLoad();
	}

	@Override
	public abstract void drawContent(Canvas2 canvas);

	public void setListener(KeyboardListener listener) {
		this.listener = listener;

	}

	public void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public boolean onTouchDown(int pointerId, float x, float y) {
		// Presses outside the keyboard are not recorded, so their release dispatches nothing.
		boolean contains = this.contains(x, y);
		if (contains) {
			// Converts to an unscaled offset from the keyboard's corner, which is the space that
			// findKey compares against the KeyArea bounds.
			x = x - this.x;
			y = y - this.y;
			x = Dimens.unscale(x);
			y = Dimens.unscale(y);
			this.touchPoints.put(pointerId + "", new Point((int) x, (int) y));
		}
		return contains;
	}

	protected Key findKey(Point down, Point up) {
		// The first matching area wins, so overlapping areas resolve by array order.
		for (KeyArea area : this.getKeys())
			if (area.containsBoth(down, up))
				return area.key;
		return null;
	}

	@Override
	public boolean onTouchUp(int pointerId, float x, float y) {
		boolean contains = this.contains(x, y);
		// Unlike onTouchDown, this converts even outside the keyboard, because a release there can
		// still end a recorded press, and findKey then decides.
		x = x - this.x;
		y = y - this.y;
		x = Dimens.unscale(x);
		y = Dimens.unscale(y);
		Point downPoint = this.touchPoints.get(pointerId + "");
		Point upPoint = new Point((int) x, (int) y);
		if (downPoint != null)
			this.dispatchKey(downPoint, upPoint);
		// Removed on every release, so a stale press cannot pair with a later release of the same
		// pointer id.
		this.touchPoints.remove(pointerId + "");
		// True only when a press was recorded and the release lands inside the keyboard, and a key
		// may fire even when this is false.
		return (contains && downPoint != null);
	}

	@Override
	public void release() {
		this.visible = false;
		this.onUnload();
	}

	public void setVisible(boolean active) {
		if (active) {
			this.onLoad();
			// Loading comes before showing and hiding comes before unloading, so while visible is
			// true the layout has been loaded.
			this.visible = true;// do load first.
		} else {
			this.visible = false;// do unload first.
			this.onUnload();
		}
	}

	protected abstract void onLoad();

	protected abstract void onUnload();

	protected abstract KeyArea[] getKeys();

	protected void handleDone() {
		if (this.listener != null)
			this.listener.onDone();
	}

	protected void handleSpace() {
		// A space obeys the same length limit as characters.
		if (this.maxLength <= 0 || this.buffer.length() < this.maxLength)
			this.buffer.append(' ');
	}

	protected void handleBackspace() {
		int length = this.buffer.length();
		// An empty buffer is left unchanged.
		if (length >= 1)
			this.buffer.deleteCharAt(length - 1);
	}
}
