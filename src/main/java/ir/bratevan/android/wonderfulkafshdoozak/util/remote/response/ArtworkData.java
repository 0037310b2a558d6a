/*
 * Holds a byte array: setData stores the given array and getData returns that same array, not a
 * copy.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.remote.response;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;

/**
 * Decoded image bytes of an artwork.
 */
public class ArtworkData implements Account {

    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
