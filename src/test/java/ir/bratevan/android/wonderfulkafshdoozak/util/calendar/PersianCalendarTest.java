/*
 * Checks that PersianCalendar's year rolls over at Nowruz, converting Gregorian dates on both
 * sides of the March boundaries of 2024 and 2025.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.calendar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.GregorianCalendar;

public class PersianCalendarTest {

    /**
     * Takes a 1-based month and subtracts one, because GregorianCalendar counts months from zero.
     */
    private static int jalaliYear(int year, int month, int day) {
        return new PersianCalendar(new GregorianCalendar(year, month - 1, day)).getYear();
    }

    @Test
    public void theYearChangesAtNowruz() {
        assertEquals(1402, jalaliYear(2024, 3, 19));
        assertEquals(1403, jalaliYear(2024, 3, 20));
        assertEquals(1403, jalaliYear(2024, 12, 31));
        // 1403 is a leap year: its Esfand has 30 days, so 1404 starts on 21 March 2025.
        assertEquals(1403, jalaliYear(2025, 3, 20));
        assertEquals(1404, jalaliYear(2025, 3, 21));
    }
}
