package ir.bratevan.android.wonderfulkafshdoozak.model;

/**
 * A pack utility image to fetch from the server into the file its CardItem uses. Frames are
 * collected in sets, so two frames of the same pack, name and version are equal.
 */
public class CardFrame extends Accessory {

    private static final String URL = "http://www.game-server.example/api/image/packUtils/{PACK_NAME}/{NAME}?rev={REV}";

    private boolean downloadable;

    public CardFrame() {
        super(null);
    }

    public String getUrl() {
        return URL.replace("{PACK_NAME}", getPack() == null ? "" : getPack().getName())
                .replace("{NAME}", getName())
                .replace("{REV}", String.valueOf(getVersion()));
    }

    public void setDownloadable(boolean downloadable) {
        this.downloadable = downloadable;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CardFrame)) {
            return false;
        }
        CardFrame other = (CardFrame) o;
        return getPath().equals(other.getPath()) && getVersion() == other.getVersion();
    }

    @Override
    public int hashCode() {
        return getPath().hashCode() * 31 + getVersion();
    }
}
