/*
 * Notified with the previous and the new controller when ControllerStack switches controllers.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.recommend;

public interface ControllerListener {
	
	void onChanged(ViewController oldScreen, ViewController newScreen);
}
