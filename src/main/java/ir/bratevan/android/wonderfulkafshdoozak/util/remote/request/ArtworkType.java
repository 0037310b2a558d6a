package ir.bratevan.android.wonderfulkafshdoozak.util.remote.request;

/**
 * Image category, put into the image URL as "{type}_V2".
 */
public enum ArtworkType {

    ARTWORK("artwork");

    private final String type;

    ArtworkType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
