package ir.bratevan.android.wonderfulkafshdoozak.data;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.dao.ArtworkRepository;
import ir.bratevan.android.wonderfulkafshdoozak.model.Artwork;
import ir.bratevan.frameroid.core.asset.AssetPath;

import java.util.HashMap;
import java.util.Map;

/**
 * The UI images by name, read from the "artwork" table. The rows are read by refresh(), first after
 * the raw script has seeded them and again after a sync may have replaced images.
 */
public class AssetCatalog {

    private static final String TAG = AssetCatalog.class.getName();

    private final SQLiteDatabase database;
    private final Map<String, Artwork> artworks = new HashMap<String, Artwork>();

    public AssetCatalog(SQLiteDatabase database) {
        this.database = database;
    }

    public void refresh() {
        Map<String, Artwork> loaded = new HashMap<String, Artwork>();
        for (Artwork artwork : new ArtworkRepository().getAll(database)) {
            loaded.put(artwork.getName(), artwork);
        }
        synchronized (artworks) {
            artworks.clear();
            artworks.putAll(loaded);
        }
    }

    /**
     * The image with this name (an Artwork), or null when the catalog has none.
     */
    public AssetPath getAsset(String name) {
        Artwork artwork;
        synchronized (artworks) {
            artwork = artworks.get(name);
        }
        if (artwork == null) {
            Log.e(TAG, "no image named " + name);
        }
        return artwork;
    }
}
