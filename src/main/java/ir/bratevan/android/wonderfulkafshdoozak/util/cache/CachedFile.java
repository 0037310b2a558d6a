/*
 * Wraps an AssetPath as an Account, so a cached file's location can be carried in a TaskResult's
 * account field, as fetchCachedFile does.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.cache;

import ir.bratevan.android.wonderfulkafshdoozak.model.Account;
import ir.bratevan.frameroid.core.asset.AssetPath;

public class CachedFile implements Account {
    AssetPath cacheFile = null;

    public CachedFile(AssetPath cacheFile) {
        super();
        this.cacheFile = cacheFile;
    }

    public AssetPath getCacheFile() {
        return cacheFile;
    }


}
