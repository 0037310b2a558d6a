/*
 * Mutable box for one Bitmap; PackItem reads its image on each selected draw.
 */
package ir.bratevan.android.wonderfulkafshdoozak.stage;

import android.graphics.Bitmap;

class BitmapHolder {
    public Bitmap image;

    BitmapHolder() {
    }
}
