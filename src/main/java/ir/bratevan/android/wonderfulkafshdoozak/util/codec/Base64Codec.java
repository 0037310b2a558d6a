package ir.bratevan.android.wonderfulkafshdoozak.util.codec;

import android.util.Base64;

/**
 * Decodes the base64 image data the server sends.
 */
public class Base64Codec {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
