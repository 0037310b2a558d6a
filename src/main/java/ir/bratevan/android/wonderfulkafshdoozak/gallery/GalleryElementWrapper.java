/*
 * An AssetPath that passes getPath, getStorageType and isLocal straight to the AssetPath given at
 * construction and adds nothing of its own.
 */
package ir.bratevan.android.wonderfulkafshdoozak.gallery;

import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.core.asset.AssetPath;

/**
 * Forwards every call to the wrapped asset path.
 */
class GalleryElementWrapper implements AssetPath {

    /**
     * Package-visible and not final, so code in this package can point the wrapper at another path
     * after construction.
     */
    AssetPath delegate;

    GalleryElementWrapper(AssetPath delegate) {
        this.delegate = delegate;
    }

    @Override
    public String getPath() {
        return delegate.getPath();
    }

    @Override
    public StorageType getStorageType() {
        return delegate.getStorageType();
    }

    @Override
    public boolean isLocal() {
        return delegate.isLocal();
    }
}
