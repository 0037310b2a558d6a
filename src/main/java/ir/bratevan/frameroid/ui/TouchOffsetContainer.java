/*
 * Lets pointers drag the items they touch while keeping the point where each item was grabbed. On
 * touch down it stores the item's position minus the pointer position. On each move it places the
 * item at that offset plus the pointer's new position. On release it drops the pointer's offsets.
 */
package ir.bratevan.frameroid.ui;

import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.core.element.Clickable;

import java.util.HashMap;
import java.util.Map;

public class TouchOffsetContainer<T extends Clickable> extends TouchGroup<T> {

	// X Offsets from each pointer
	Map<Integer, Float> xOffsets = new HashMap<Integer, Float>();
	// Y Offsets from each pointer
	Map<Integer, Float> yOffsets = new HashMap<Integer, Float>();

	@Override
	protected void onTouchRemoved(int pointerId, float x, float y, T touch) {
		super.onTouchRemoved(pointerId, x, y, touch);
		this.xOffsets.remove(pointerId);
		this.yOffsets.remove(pointerId);
	}

	@Override
	protected void onTouchAdded(int pointerId, T touch, float x, float y) {
		super.onTouchAdded(pointerId, touch, x, y);
		// calculate offset
		xOffsets.put(pointerId, touch.getX() - x);
		// Example: an item at 100,50 grabbed at 120,60 stores -20,-10, and moving the pointer to
		// 150,90 places the item at 130,80.
		yOffsets.put(pointerId, touch.getY() - y);
	}

	@Override
	public void onTouchMove(Input input) {
		// Every pointer in items needs offsets stored by onTouchAdded before a move arrives,
		// because the lookups below are unboxed directly.
		for (Integer pointerId : this.items.keySet()) {
			T touchedItem = this.items.get(pointerId);
			// Items that are not touchable stay where they are while their pointer moves.
			if (touchedItem.isTouchable()) {
				float dX = input.getX(pointerId);
				// The new position is the stored offset plus this pointer's current position.
				float absoluteX = xOffsets.get(pointerId) + dX;
				float dY = input.getY(pointerId);
				float absoluteY = yOffsets.get(pointerId) + dY;
				touchedItem.setPosition(absoluteX, absoluteY);
			}
		}
	}

}
