/*
 * Supplies the key BaseShowcaseView passes to dbHelper.getAsset when loading images.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

public interface NamedResource {
    String getName();
}
