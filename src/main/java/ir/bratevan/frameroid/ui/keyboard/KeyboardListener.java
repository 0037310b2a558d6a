/*
 * Callbacks from a keyboard: a layout-change key asks for another layout, and the done key ends
 * input.
 */
package ir.bratevan.frameroid.ui.keyboard;

public interface KeyboardListener {
	void onLayoutChange(LayoutChangeKey.Layout name);
	void onDone();
}
