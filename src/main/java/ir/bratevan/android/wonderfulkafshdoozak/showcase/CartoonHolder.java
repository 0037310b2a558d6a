/*
 * Pairs a remote cartoon model with two values that other code fills in later: the asset path of
 * its local file and a resources flag.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.model.Cartoon;
import ir.bratevan.frameroid.core.asset.AssetPath;

public class CartoonHolder {

    private Cartoon model;
    private AssetPath file;
    /**
     * Null means not yet known; ShowcaseHelper then asks the server for it before opening the
     * cartoon.
     */
    private Boolean hasResources;

    public CartoonHolder(Cartoon model) {
        this.model = model;
    }

    public Cartoon getModel() {
        return model;
    }

    public void setFile(AssetPath file) {
        this.file = file;
    }

    public void setHasResources(Boolean hasResources) {
        this.hasResources = hasResources;
    }

    public AssetPath getFile() {
        return file;
    }

    public Boolean hasResources() {
        return hasResources;
    }
}
