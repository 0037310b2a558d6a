package ir.bratevan.android.wonderfulkafshdoozak.model;

/**
 * A background named by an animation file but not installed: its image is fetched by name into
 * the scene cache.
 */
public class ExternalBackground extends Background {

    private static final String URL = "http://www.game-server.example/api/image/scenes/{NAME}";

    private boolean external;

    public ExternalBackground() {
        super(null);
    }

    @Override
    protected String getFileName() {
        return external ? "cache/scenes/" + getName() + ".png" : super.getFileName();
    }

    public String getUrl() {
        return URL.replace("{NAME}", getName());
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExternalBackground && getPath().equals(((ExternalBackground) o).getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }
}
