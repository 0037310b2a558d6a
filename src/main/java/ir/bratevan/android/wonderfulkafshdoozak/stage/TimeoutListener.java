/*
 * Callback that CountdownTimer calls when its remaining time reaches zero.
 */
package ir.bratevan.android.wonderfulkafshdoozak.stage;

public interface TimeoutListener {
    void onTimeout();
}
