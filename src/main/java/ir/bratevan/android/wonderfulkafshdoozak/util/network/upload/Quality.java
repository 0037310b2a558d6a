/*
 * Upload quality levels; each holds a string equal to its constant name, returned by getQuality.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.network.upload;

public enum Quality {
    HIGH("HIGH"), LOW("LOW");

    Quality(String high) {
        quality = high;
    }

    String quality;

    public String getQuality() {
        return quality;
    }
}
