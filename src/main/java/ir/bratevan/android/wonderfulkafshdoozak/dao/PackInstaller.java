package ir.bratevan.android.wonderfulkafshdoozak.dao;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and reads the rows of the "pack" table. Items are written by their own savers.
 */
public class PackInstaller {

    private static final String TAG = PackInstaller.class.getName();

    private final SQLiteDatabase database;

    public PackInstaller(SQLiteDatabase database) {
        this.database = database;
    }

    public void insert(Pack pack, SQLiteDatabase database) {
        database.insertWithOnConflict("pack", null, pack.toValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns 0 when the pack's row was updated, 1 when no row has its id or the update failed.
     */
    public int update(Pack pack, SQLiteDatabase database) {
        try {
            return database.update("pack", pack.toValues(), "id = ?", new String[]{pack.getId()}) == 1 ? 0 : 1;
        } catch (SQLException e) {
            Log.e(TAG, "cannot update pack " + pack.getName(), e);
            return 1;
        }
    }

    /**
     * Deletes the pack and its actors, backgrounds and card items.
     */
    public void delete(Pack pack, SQLiteDatabase database) {
        String[] id = {pack.getId()};
        database.delete("actor", "pack_id = ?", id);
        database.delete("background", "pack_id = ?", id);
        database.delete("card_item", "pack_id = ?", id);
        database.delete("pack", "id = ?", id);
    }

    /**
     * The stored packs without their items.
     */
    public List<Pack> getAll(SQLiteDatabase database) {
        List<Pack> packs = new ArrayList<Pack>();
        Cursor c = database.query("pack", null, null, null, null, null, "sort_order");
        try {
            while (c.moveToNext()) {
                Pack pack = new Pack();
                pack.readCursor(c);
                packs.add(pack);
            }
        } finally {
            c.close();
        }
        return packs;
    }
}
