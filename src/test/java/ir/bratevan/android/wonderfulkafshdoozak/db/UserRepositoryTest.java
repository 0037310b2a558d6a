/*
 * Saves a user twice through UserRepository, changing the level in between, and checks that
 * loading returns a record with the second level and every other field intact. Saving sets a
 * positive rank on the user object itself, and the loaded copy carries that same rank. After the
 * loaded user is deleted, load still returns an object, now with rank zero.
 */
package ir.bratevan.android.wonderfulkafshdoozak.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserRepositoryTest {

    @Test
    public void aSavedUserLoadsBackAndAResaveUpdatesTheSameRow() {
        SQLiteDatabase database = DatabaseFactory.open(RuntimeEnvironment.getApplication());
        User user = new User();
        user.setName("سارا");
        user.setEmail("sara@example.com");
        user.setBirthday("1385-4-12");
        user.setMale(false);
        user.setLevel(2);
        user.setVerified(true);
        user.setActive(true);

        UserRepository.save(user, database);
        user.setLevel(3);
        // The second save must update the stored record: load returns level 3, the value set last.
        UserRepository.save(user, database);
        User loaded = UserRepository.load(database);

        assertTrue(loaded.getRank() > 0);
        assertEquals(user.getRank(), loaded.getRank());
        assertEquals("سارا", loaded.getName());
        assertEquals("sara@example.com", loaded.getEmail());
        assertEquals("1385-4-12", loaded.getBirthday());
        assertFalse(loaded.isMale());
        assertEquals(3, loaded.getLevel());
        assertTrue(loaded.isVerified());
        assertTrue(loaded.isActive());

        new UserRepository().delete(loaded, database);
        // After delete, load returns an object rather than null, and a rank of zero marks that no
        // user is stored.
        assertEquals(0, UserRepository.load(database).getRank());
    }
}
