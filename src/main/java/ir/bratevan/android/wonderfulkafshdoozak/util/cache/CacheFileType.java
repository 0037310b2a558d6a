/*
 * Kinds of cached file. fetchCachedFile maps each kind to its own cache subdirectory.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.cache;

public enum CacheFileType {
    EVENT_IMAGE,
    CARTOON_IMAGE,
    CARTOON_ZIP,
}
