package ir.bratevan.android.wonderfulkafshdoozak.dao;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ir.bratevan.android.wonderfulkafshdoozak.model.Accessory;
import ir.bratevan.android.wonderfulkafshdoozak.model.Pack;

/**
 * Writes the rows of one kind of pack item. The row's pack is the item's own pack, or the
 * saver's pack when the item has none.
 */
abstract class EntitySaver<T extends Accessory> {

    private static final String TAG = EntitySaver.class.getName();

    private final Pack pack;
    private final String table;

    EntitySaver(Pack pack, String table) {
        this.pack = pack;
        this.table = table;
    }

    private ContentValues valuesOf(T entity) {
        ContentValues values = entity.toValues();
        Pack owner = entity.getPack() != null ? entity.getPack() : pack;
        values.put("pack_id", owner == null ? null : owner.getId());
        return values;
    }

    /**
     * Inserts or replaces the item's row. Returns 0 on success, 1 on failure.
     */
    public int save(T entity, SQLiteDatabase database) {
        try {
            return database.insertWithOnConflict(table, null, valuesOf(entity),
                    SQLiteDatabase.CONFLICT_REPLACE) == -1 ? 1 : 0;
        } catch (SQLException e) {
            Log.e(TAG, "cannot save " + table + " " + entity.getName(), e);
            return 1;
        }
    }

    /**
     * Updates the item's row. Returns the number of rows changed, or -1 on failure.
     */
    public long update(T entity, SQLiteDatabase database) {
        try {
            return database.update(table, valuesOf(entity), "id = ?", new String[]{entity.getId()});
        } catch (SQLException e) {
            Log.e(TAG, "cannot update " + table + " " + entity.getName(), e);
            return -1;
        }
    }
}
