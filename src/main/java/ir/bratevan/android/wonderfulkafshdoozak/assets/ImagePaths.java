/*
 * Maps each keyboard layout to a catalog lookup of its fixed image name. Every method is a single
 * AssetCatalog.getAsset call, so each returns null when the catalog has no row with that name.
 */
package ir.bratevan.android.wonderfulkafshdoozak.assets;

import ir.bratevan.android.wonderfulkafshdoozak.data.AssetCatalog;
import ir.bratevan.frameroid.core.asset.AssetPath;

/**
 * The layout images of the on-screen keyboards.
 */
public class ImagePaths {

    /**
     * The catalog fills its map only in refresh(), so calls made before the first refresh return
     * null.
     */
    public static AssetPath persian(AssetCatalog catalog) {
        return catalog.getAsset("keyboard_persian");
    }

    public static AssetPath persianSymbols(AssetCatalog catalog) {
        return catalog.getAsset("keyboard_persian_symbols");
    }

    public static AssetPath symbols(AssetCatalog catalog) {
        return catalog.getAsset("keyboard_symbols");
    }

    public static AssetPath uppercase(AssetCatalog catalog) {
        return catalog.getAsset("keyboard_uppercase");
    }

    public static AssetPath lowercase(AssetCatalog catalog) {
        return catalog.getAsset("keyboard_lowercase");
    }
}
