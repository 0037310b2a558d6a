package ir.bratevan.android.wonderfulkafshdoozak.db;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Runs one line of the raw "script" resource as one SQL statement.
 */
public class ScriptRunner {

    private static final String TAG = ScriptRunner.class.getName();

    /**
     * Returns 0 when the line ran, or is blank or a "--" comment, and 1 when the statement failed.
     * Never throws, so the caller can go on with the next line.
     */
    public int run(SQLiteDatabase database, String line) {
        String statement = line.trim();
        if (statement.isEmpty() || statement.startsWith("--")) {
            return 0;
        }
        try {
            database.execSQL(statement);
            return 0;
        } catch (SQLException e) {
            Log.e(TAG, "script line failed: " + statement, e);
            return 1;
        }
    }
}
