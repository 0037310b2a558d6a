/*
 * Lists the animation codec versions, each with a string key that appears in the saved file
 * header.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.animation2;

public enum CodecVersion {
    /**
     * Base animation codec in kafshdoozak v2
     */
    V_2_0_0("2.0.0", "Base animation codec in kafshdoozak v2"),

    /**
     * Adds Dummy actors to prevent bugs in actor ordering
     */
    V_2_1_0("2.1.0", "Adds Dummy actors to prevent bugs in actor ordering");

    private final String key;
    private final String description;

    private CodecVersion(String key, String description) {
        this.key = key;
        this.description = description;
    }

    /**
     * Linear scan over the values; "2.1.0" returns V_2_1_0, and an unknown key, including null,
     * returns null.
     */
    public static CodecVersion fromKey(String key) {
        for (CodecVersion version : CodecVersion.values()) {
            if (version.key.equals(key)) return version;
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the key, so string concatenation yields e.g. "2.1.0".
     */
    @Override public String toString() {
        return key;
    }
}
