/*
 * Three movement modes, MOVE_TRIANGLE, NONE and EVENT, carrying no data.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

public enum MoveMode {
    MOVE_TRIANGLE, NONE, EVENT
}
