/*
 * Maps one key to a rectangle in unscaled, keyboard-local coordinates.
 */
package ir.bratevan.frameroid.ui.keyboard;

import android.graphics.Point;

public class KeyArea {
	protected float left, top, width, height;
	protected Key key;

	public KeyArea(Key key, float left, float top, float width, float height) {
		this.key = key;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public static KeyArea create(Key key, float left, float top, float width, float height) {
		return new KeyArea(key, left, top, width, height);
	}

	/**
	 * Bounds are strict, so a point on an edge is outside: with left 10 and width 20, x values 10
	 * and 30 miss and 11 hits.
	 */
	public boolean contains(Point point) {
		return point.x > this.left && point.x < (this.left + this.width)
				&& point.y > this.top && point.y < (this.top + this.height);
	}

	/**
	 * A key fires only when both the press and the release fall inside its rectangle.
	 */
	public boolean containsBoth(Point down, Point up) {
		return this.contains(down) && this.contains(up);
	}
}
