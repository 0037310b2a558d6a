/*
 * Checks that Formatter.format writes 1370 with Persian digits instead of ASCII ones.
 */
package ir.bratevan.frameroid.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FormatterTest {

    @Test
    public void writesTheNumberInPersianDigits() {
        assertEquals("۱۳۷۰", Formatter.format(1370));
    }
}
