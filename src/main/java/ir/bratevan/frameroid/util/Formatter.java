package ir.bratevan.frameroid.util;

/**
 * Formats numbers for display.
 */
public class Formatter {

    /**
     * The number written with Persian digits, e.g. 1375 as "۱۳۷۵".
     */
    public static String format(int number) {
        String digits = Integer.toString(number);
        StringBuilder text = new StringBuilder(digits.length());
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            text.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return text.toString();
    }
}
