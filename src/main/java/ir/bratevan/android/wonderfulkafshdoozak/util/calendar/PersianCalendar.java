package ir.bratevan.android.wonderfulkafshdoozak.util.calendar;

import java.util.Calendar;

/**
 * Today in the Persian (Jalali) calendar.
 */
public class PersianCalendar {

    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private final int year;

    public PersianCalendar() {
        this(Calendar.getInstance());
    }

    /**
     * The Jalali year of the given Gregorian day.
     */
    PersianCalendar(Calendar gregorian) {
        int gy = gregorian.get(Calendar.YEAR);
        int gm = gregorian.get(Calendar.MONTH) + 1;
        int gd = gregorian.get(Calendar.DAY_OF_MONTH);
        // A day count from which whole 33-year and 4-year cycles of the arithmetic calendar give
        // the Jalali year.
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        int jy = -1595 + 33 * (int) (days / 12053);
        days %= 12053;
        jy += 4 * (int) (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (int) ((days - 1) / 365);
        }
        year = jy;
    }

    public int getYear() {
        return year;
    }
}
