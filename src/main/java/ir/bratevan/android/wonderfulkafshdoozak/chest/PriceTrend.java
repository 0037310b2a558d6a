/*
 * Names three price movement directions and an INVISIBLE state.
 */
package ir.bratevan.android.wonderfulkafshdoozak.chest;

enum PriceTrend {
    GOING_DOWN, STABLE, GOING_UP, INVISIBLE
}
