package ir.bratevan.android.wonderfulkafshdoozak.showcase;

/**
 * An image placed on a showcase row: the resource names the image, and the offsets place it
 * relative to the row's top-left corner.
 */
public class ShowcaseTag {

    private final NamedResource resource;
    private final float offsetX;
    private final float offsetY;

    public ShowcaseTag(NamedResource resource, float offsetX, float offsetY) {
        this.resource = resource;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public NamedResource getResource() {
        return resource;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
