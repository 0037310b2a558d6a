/*
 * A ViewController that forwards show, hide, attach and destroy to the current controller and
 * keeps a reference to the one before it. navigateTo moves current into previous and runs the show
 * and hide forwards on the new controller. It then notifies the listener, if one is set.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import ir.bratevan.frameroid.core.graphics.Canvas2;

public class ControllerStack implements ViewController {

	private ViewController current;
	private ViewController previous;
	private ControllerListener listener;

	@Override
	public void show() {
		// Every forward dereferences current, so calling any of them before the first navigateTo
		// throws NullPointerException.
		current.show();
	}

	public void navigateTo(ViewController controller) {
		this.previous = current;
		this.current = controller;
		show();
		hide();

		if (listener != null) {
			listener.onChanged(previous, controller);
		}
	}

	public void setListener(ControllerListener listener) {
		this.listener = listener;
	}

	@Override
	public void attach(Canvas2 canvas) {
		current.attach(canvas);
	}

	@Override
	public void hide() {
		current.hide();
	}

	@Override
	public void destroy() {
		current.destroy();
	}

	public ViewController getCurrent() {
		return current;
	}

	public ViewController getPrevious() {
		return previous;
	}

}
