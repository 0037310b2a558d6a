/*
 * Holds a fixed list of ten conversion server URLs and returns a random one on each call.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util;

import java.util.Random;

public final class ConvertServers {

    public static final String[] CONVERT_SERVER_URLS = new String[]{
            "http://convert1.converter.example","http://convert2.converter.example", "http://convert3.converter.example",
            "http://convert4.converter.example", "http://convert5.converter.example", "http://convert6.converter.example",
            "http://convert7.converter.example", "http://convert8.converter.example", "http://convert9.converter.example",
            "http://convert10.converter.example"
    };

    public static String randomConvertServer() {
        // Java's `%` keeps the sign of the random int, giving -9 to 9, and `abs` maps this to 0 to
        // 9. For example, -23 % 10 is -3, which gives index 3.
        int rnd = Math.abs(new Random().nextInt() % CONVERT_SERVER_URLS.length);
        return CONVERT_SERVER_URLS[rnd];
    }

}
