/*
 * Gives the app one entry point, open(), which returns a writable database and builds the six
 * tables from SCHEMA when the file is first created. The constructor is private, so each open()
 * call makes a new helper. SQLiteOpenHelper calls onCreate when the file has no schema yet, and
 * onUpgrade when VERSION is greater than the stored version.
 */
package ir.bratevan.android.wonderfulkafshdoozak.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database and creates its tables. Rows of the image catalog (artwork) come from the
 * raw script that LauncherActivity runs after opening.
 */
public class DatabaseFactory extends SQLiteOpenHelper {

    /**
     * The file name under the app's database directory; changing it starts a new, empty database.
     */
    private static final String NAME = "kafshdoozak.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int VERSION = 1;

    /**
     * onCreate runs these statements in this order. Boolean flags are INTEGER columns holding 0 or
     * 1. Items link to their pack only through the pack_id text column, with no foreign key, so
     * PackInstaller.delete removes them itself.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE IF NOT EXISTS pack (id TEXT PRIMARY KEY, name TEXT, title TEXT, description TEXT,"
                    + " price INTEGER, original_price INTEGER, price_label TEXT, sort_order INTEGER, version INTEGER,"
                    + " rev INTEGER, has_detail INTEGER, purchased INTEGER, purchase_token TEXT, deleted INTEGER,"
                    + " active INTEGER, hidden INTEGER, available INTEGER, bundled INTEGER, needs_download INTEGER,"
                    + " update_pending INTEGER, storage_type TEXT, properties TEXT)",
            "CREATE TABLE IF NOT EXISTS actor (id TEXT PRIMARY KEY, pack_id TEXT, name TEXT, version INTEGER,"
                    + " image_path TEXT, image_url TEXT, storage_type TEXT, active INTEGER, locked INTEGER,"
                    + " needs_download INTEGER, update_pending INTEGER, cached INTEGER)",
            "CREATE TABLE IF NOT EXISTS background (id TEXT PRIMARY KEY, pack_id TEXT, name TEXT, version INTEGER,"
                    + " image_path TEXT, image_url TEXT, storage_type TEXT, active INTEGER,"
                    + " needs_download INTEGER, update_pending INTEGER, cached INTEGER)",
            "CREATE TABLE IF NOT EXISTS card_item (id TEXT PRIMARY KEY, pack_id TEXT, name TEXT, version INTEGER,"
                    + " storage_type TEXT, active INTEGER, needs_download INTEGER, update_pending INTEGER, cached INTEGER)",
            "CREATE TABLE IF NOT EXISTS artwork (id TEXT PRIMARY KEY, name TEXT UNIQUE NOT NULL, path TEXT NOT NULL,"
                    + " storage_type TEXT NOT NULL, version INTEGER NOT NULL, update_pending INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY AUTOINCREMENT, server_key TEXT, email TEXT,"
                    + " password TEXT, name TEXT, birthday TEXT, male INTEGER, level INTEGER, verified INTEGER, active INTEGER)"
    };

    private DatabaseFactory(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static SQLiteDatabase open(Context context) {
        return new DatabaseFactory(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Running the IF NOT EXISTS statements again creates only the tables that are missing.
        // Existing tables and their rows are left as they are.
        onCreate(db);
    }
}
