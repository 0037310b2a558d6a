/*
 * A key of type CHANGE_LAYOUT that carries the Layout to switch to when pressed, and Layout lists
 * the available keyboard layouts.
 */
package ir.bratevan.frameroid.ui.keyboard;

public class LayoutChangeKey extends Key.SimpleKey {
	public final Layout layout;

	public LayoutChangeKey(Layout layout) {
		super(KeyType.CHANGE_LAYOUT);
		this.layout = layout;
	}

	public enum Layout {
		PERSIAN, PERSIAN_SYM, ENGLISH_CAP, ENGLISH_SML, ENGLISH_SYM
	}

}
