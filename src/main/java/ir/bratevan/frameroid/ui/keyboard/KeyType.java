/*
 * Kinds of key that KeyboardBase's dispatch switches on to choose how a key edits the buffer.
 */
package ir.bratevan.frameroid.ui.keyboard;

public enum KeyType {
	CODE(/* CodedKey */), CHANGE_LAYOUT(/* LayoutChangeKey */), DONE, BACKSPACE, SPACE;
}
