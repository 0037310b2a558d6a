package ir.bratevan.android.wonderfulkafshdoozak.model;

/**
 * An actor named by an animation file but not installed: its image is fetched by name into the
 * actor cache.
 */
public class ExternalSprite extends Actor {

    private static final String URL = "http://www.game-server.example/api/image/actors/{NAME}";

    private boolean external;

    public ExternalSprite() {
        super(null);
    }

    @Override
    protected String getFileName() {
        return external ? "cache/actors/" + getName() + ".png" : super.getFileName();
    }

    public String getUrl() {
        return URL.replace("{NAME}", getName());
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExternalSprite && getPath().equals(((ExternalSprite) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
