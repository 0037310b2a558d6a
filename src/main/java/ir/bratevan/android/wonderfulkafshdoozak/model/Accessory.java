package ir.bratevan.android.wonderfulkafshdoozak.model;

/**
 * An image that belongs to a pack. Its file lives in the pack's directory, so images of
 * different packs never collide.
 */
public abstract class Accessory extends ImageEntity {

    private Pack pack;

    protected Accessory(Pack pack) {
        this.pack = pack;
    }

    @Override
    protected String getFileName() {
        return "packs/" + (pack == null ? "" : pack.getName() + "/") + getName() + ".png";
    }

    public Pack getPack() {
        return pack;
    }

    public void setPack(Pack pack) {
        this.pack = pack;
    }
}
