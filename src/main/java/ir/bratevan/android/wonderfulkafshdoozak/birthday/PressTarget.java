/*
 * Tells adjustDate which date column a held box steps.
 */
package ir.bratevan.android.wonderfulkafshdoozak.birthday;

enum PressTarget {
    DAY,
    MONTH,
    YEAR
}
