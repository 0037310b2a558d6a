package ir.bratevan.frameroid.ui.keyboard;

/**
 * The code becomes a char when appended, so only values up to 0xFFFF map one-to-one.
 */
public interface CodedKey extends Key {
	//ONLY FOR CHARACTERS!
	public int getCode();
}
