/*
 * Lifecycle of a controller: show, hide, destroy, and attach to a Canvas2.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

import ir.bratevan.frameroid.core.graphics.Canvas2;

public interface ViewController {

	void show();

	void hide();
	
	void destroy();
	
	void attach(Canvas2 canvas);
}
