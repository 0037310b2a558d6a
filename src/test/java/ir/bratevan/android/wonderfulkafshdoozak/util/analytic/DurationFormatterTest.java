/*
 * Checks that millisecond durations are grouped into half-minute ranges printed without zero
 * padding; 150000 ms, exactly 2:30, is expected in the range ending there, and 600000 ms is
 * expected as "10<".
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.analytic;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DurationFormatterTest {

    @Test
    public void durationsFallIntoHalfMinuteRanges() {
        assertEquals("2:0 - 2:30", DurationFormatter.formatDuration(150000));
        assertEquals("2:30 - 3:0", DurationFormatter.formatDuration(155000));
        assertEquals("9:30 - 10:0", DurationFormatter.formatDuration(599999));
        assertEquals("10<", DurationFormatter.formatDuration(600000));
    }
}
