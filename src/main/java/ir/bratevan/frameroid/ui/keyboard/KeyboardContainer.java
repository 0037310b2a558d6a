/*
 * Holds several keyboard layouts keyed by layout name and shows one at a time, passing touches and
 * drawing to the active one. Every added layout shares the container's StringBuffer and reports
 * back to the container. The container switches layouts on request and passes layout and done
 * events on to its own listener. The layout field names the layout that setVisible(true) will
 * show.
 */
package ir.bratevan.frameroid.ui.keyboard;

import ir.bratevan.frameroid.core.graphics.AssetManager2;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.ui.ClickableView;

import java.util.HashMap;
import java.util.Map;

public class KeyboardContainer extends ClickableView implements KeyboardListener, SwitchableKeyboard {
	protected KeyboardListener listener;
	protected LayoutChangeKey.Layout layout;
	protected Map<LayoutChangeKey.Layout, KeyboardBase> layouts;
	/**
	 * Reported by isEmpty: true after construction or release, and false after a layout change.
	 */
	protected boolean loaded = true;
	protected KeyboardBase activeChild = null;
	protected StringBuffer buffer;

	public KeyboardContainer(LayoutChangeKey.Layout name) {
		super();
		this.layout = name;
		this.layouts = new HashMap<LayoutChangeKey.Layout, KeyboardBase>();
		this.buffer = new StringBuffer("");
		// Hidden until setVisible(true) shows a layout.
		this.visible = false;
	}

	public void switchLayout(LayoutChangeKey.Layout name) {
		// The old layout is hidden, and so unloaded, before the new one is shown.
		if (this.activeChild != null && this.activeChild.isVisible())
			this.activeChild.setVisible(false);
		// An unknown name leaves no active child, so nothing is drawn and touches are ignored.
		this.activeChild = this.layouts.get(name);

		if (this.activeChild != null) {
			this.visible = true;
			this.activeChild.setVisible(true);
		}
	}

	public StringBuffer getBuffer() {
		return this.buffer;
	}

	@Override
	public void onMove(float x, float y) {
		super.onMove(x, y);
	}

	/**
	 * Applies only to layouts already added, and ones added later keep their own limit.
	 */
	public void setMaxLength(int maxLength) {
		for (KeyboardBase layout : this.layouts.values())
			layout.setMaxLength(maxLength);
	}
	
	@Override
	public void onLayoutChange(AssetManager2 assetManager) throws Exception {
		for (KeyboardBase layout : this.layouts.values())
			layout.onLayoutChange(assetManager);
		this.loaded = false;
	}

	@Override
	public void drawContent(Canvas2 canvas) {
		if (this.activeChild != null)
			this.activeChild.drawContent(canvas);
	}

	public void setListener(KeyboardListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLayoutChange(LayoutChangeKey.Layout name) {
		this.setLayout(name);
		if (this.listener != null)
			this.listener.onLayoutChange(name);
	}

	public void addLayout(LayoutChangeKey.Layout layoutKey, KeyboardBase layoutInstance) {
		this.layouts.put(layoutKey, layoutInstance);
		// Sharing one buffer keeps the typed text across layout switches.
		layoutInstance.setBuffer(this.buffer);//same buffer
		// The container receives layout-key and done events, which lets it switch layouts.
		layoutInstance.setListener(this);// for keyboard switching
	}

	/**
	 * Replaces the buffer in every added layout so that all of them keep writing to the same
	 * object.
	 */
	public void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
		for (KeyboardBase layout : this.layouts.values())
			layout.setBuffer(buffer);
	}

	@Override
	public void onClick(boolean up, float x, float y) {
		super.onClick(up, x, y);
	}

	@Override
	public boolean onTouchDown(int pointerId, float x, float y) {
		// Touches pass through only while the container is visible and has an active child.
		return (this.activeChild != null && this.visible) ? this.activeChild
				.onTouchDown(pointerId, x, y) : false;
	}

	/**
	 * Switches immediately only when a child is showing. Otherwise the name is stored for the next
	 * setVisible(true).
	 */
	public void setLayout(LayoutChangeKey.Layout name) {
		this.layout = name;
		if (this.activeChild != null && this.activeChild.isVisible())
			this.switchLayout(name);
	}

	@Override
	public void setVisible(boolean active) {
		// Cleared first, and switchLayout sets it back to true only when the stored layout exists.
		this.visible = false;
		if (active)
			this.switchLayout(layout);
		else if (this.activeChild != null)
			this.activeChild.setVisible(false);
	}

	@Override
	public boolean onTouchUp(int pointerId, float x, float y) {
		return (this.activeChild != null && this.visible) ? this.activeChild
				.onTouchUp(pointerId, x, y) : false;
	}

	@Override
	public void release() {
		for (KeyboardBase layout : this.layouts.values())
			layout.release();
		this.loaded = true;
	}

	@Override
	public boolean isEmpty() {
		return this.loaded;
	}

	@Override
	public boolean isTouchable() {
		return false;
	}

	@Override
	public void onDone() {
		if (this.listener != null)
			this.listener.onDone();
	}
}
