/*
 * Opens the app database and replays the raw script resource line by line through ScriptRunner.
 * The tests check that one pass fails no line and leaves as many artwork rows as the script has
 * lines, that a second pass also fails no line and adds no rows, and that a broken statement gives
 * a nonzero result rather than an exception. setUp gives each test its own context and database.
 */
package ir.bratevan.android.wonderfulkafshdoozak.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import ir.bratevan.android.wonderfulkafshdoozak.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseFactoryTest {
    private Application context;
    private SQLiteDatabase database;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        database = DatabaseFactory.open(context);
    }

    /** Runs every line of the raw script as LauncherActivity does; returns how many failed. */
    private int runScript() {
        ScriptRunner runner = new ScriptRunner();
        int failed = 0;
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.script));
        while (scanner.hasNextLine()) {
            // ScriptRunner signals success with zero; any other value counts as one failed line.
            if (runner.run(database, scanner.nextLine()) != 0) {
                failed++;
            }
        }
        return failed;
    }

    /**
     * Counts lines with the same Scanner loop that runScript uses, so the two counts match line
     * for line.
     */
    private int lineCount() {
        Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.script));
        int lines = 0;
        while (scanner.hasNextLine()) {
            scanner.nextLine();
            lines++;
        }
        return lines;
    }

    @Test
    public void theScriptSeedsOneCatalogRowPerLineAndASecondRunChangesNothing() {
        assertEquals(0, runScript());
        long rows = DatabaseUtils.queryNumEntries(database, "artwork");
        // The assertion expects one artwork row per script line: a ten-line script must leave ten
        // rows.
        assertEquals(lineCount(), rows);

        assertEquals(0, runScript());
        // The second pass must succeed on every line yet add nothing, so the statements have to
        // tolerate rows that already exist.
        assertEquals(rows, DatabaseUtils.queryNumEntries(database, "artwork"));
    }

    @Test
    public void aFailingLineIsReportedWithoutThrowing() {
        assertNotEquals(0, new ScriptRunner().run(database, "INSERT INTO no_such_table VALUES (1);"));
        // A comment-only line is not treated as an error and returns zero.
        assertEquals(0, new ScriptRunner().run(database, "-- a comment"));
    }
}
