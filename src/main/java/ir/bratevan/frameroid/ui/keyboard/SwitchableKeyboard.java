/*
 * A keyboard that takes touches, can be loaded and unloaded, and can be shown or hidden.
 */
package ir.bratevan.frameroid.ui.keyboard;

import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.ui.Loadable;

public interface SwitchableKeyboard extends TouchListener, Loadable {
	void setVisible(boolean active);
}
