/*
 * Maps rows of the artwork table to Artwork objects and writes back the fields of an artwork that
 * can change. getAll reads every row in one query, and AssetCatalog keys the result by name.
 * update writes only the version, storage type and pending flag, so id, name and path keep their
 * stored values.
 */
package ir.bratevan.android.wonderfulkafshdoozak.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Artwork;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates the rows of the image catalog (table "artwork").
 */
public class ArtworkRepository {

    private static final String TAG = ArtworkRepository.class.getName();

    public List<Artwork> getAll(SQLiteDatabase database) {
        List<Artwork> artworks = new ArrayList<Artwork>();
        // The query has no filter and no ORDER BY, so callers must not rely on the order of the
        // list.
        Cursor c = database.query("artwork", null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // storage_type holds a StorageType constant name, as update writes it, and valueOf
                // throws on any other text. The finally block still closes the cursor in that
                // case. update_pending is stored as 0 or 1, and any non-zero value reads as true.
                artworks.add(new Artwork(
                        c.getString(c.getColumnIndexOrThrow("id")),
                        c.getString(c.getColumnIndexOrThrow("name")),
                        c.getString(c.getColumnIndexOrThrow("path")),
                        c.getInt(c.getColumnIndexOrThrow("version")),
                        StorageType.valueOf(c.getString(c.getColumnIndexOrThrow("storage_type"))),
                        c.getInt(c.getColumnIndexOrThrow("update_pending")) != 0));
            }
        } finally {
            c.close();
        }
        return artworks;
    }

    /**
     * Saves the version, storage type and pending flag of a stored artwork. Returns 0 on success,
     * 1 when no row has its id or the update failed.
     */
    public int update(Artwork artwork, SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put("version", artwork.getVersion());
        values.put("storage_type", artwork.getStorageType().name());
        values.put("update_pending", artwork.isUpdatePending() ? 1 : 0);
        try {
            // update returns the number of rows changed. Because id is the primary key, that
            // number is 0 or 1, and only 1 maps to success (0).
            return database.update("artwork", values, "id = ?", new String[]{artwork.getId()}) == 1 ? 0 : 1;
        } catch (SQLException e) {
            Log.e(TAG, "cannot update artwork " + artwork.getName(), e);
            return 1;
        }
    }
}
