/*
 * Key that reports one char as its integer code, typed as KeyType.CODE, so the char's UTF-16 value
 * becomes the key code.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.keyboard;

import ir.bratevan.frameroid.ui.keyboard.CodedKey;
import ir.bratevan.frameroid.ui.keyboard.KeyType;

class CodeKey implements CodedKey {
	final char code;

	CodeKey(char code) {
		this.code = code;
	}

	@Override
	public int getCode() {
		return code;
	}

	@Override
	public KeyType getKeyType() {
		return KeyType.CODE;
	}
}
