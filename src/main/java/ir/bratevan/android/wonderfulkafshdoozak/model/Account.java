package ir.bratevan.android.wonderfulkafshdoozak.model;

/**
 * Marker of a payload carried by a TaskResult (a user, a pack list, a cached file...).
 */
public interface Account {
}
