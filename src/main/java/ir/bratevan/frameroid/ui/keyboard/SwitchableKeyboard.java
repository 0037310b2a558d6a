package ir.bratevan.frameroid.ui.keyboard;

import ir.bratevan.frameroid.common.TouchHandler;
import ir.bratevan.frameroid.ui.Loadable;

public interface SwitchableKeyboard extends TouchHandler, Loadable {
	/**
	 * Activation loads the keyboard's resources and deactivation unloads them.
	 */
	void setActive(boolean active);
}
