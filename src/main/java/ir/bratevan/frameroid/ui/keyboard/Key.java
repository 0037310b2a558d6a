/*
 * Describes a keyboard key by its KeyType, and SimpleKey carries just that fixed type for keys
 * that need no other data.
 */
package ir.bratevan.frameroid.ui.keyboard;

public interface Key {
	KeyType getKeyType();

	static class SimpleKey implements Key {
		private final KeyType type;

		public SimpleKey(KeyType type) {
			this.type = type;
		}

		@Override
		public KeyType getKeyType() {
			return this.type;
		}
	}
}
