/*
 * Writes minimal cartoon files into a Robolectric game's storage and checks that AnimationStore
 * lists them and reports taken names, along with the static rules a name must pass. The store is
 * built before anything is saved and still counts both cartoons afterwards, so its listing
 * reflects files written after construction.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import ir.bratevan.android.wonderfulkafshdoozak.util.account.Account;
import ir.bratevan.frameroid.basic.AndroidGameTest;
import ir.bratevan.frameroid.core.file.FileIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationStoreTest {

    /**
     * Each saved cartoon gets an animation file holding only a header that ends with
     * --END-HEADERS-- and an empty first sound file.
     */
    private static void save(FileIO storage, Account cartoon) throws IOException {
        OutputStream out = storage.openOutput(cartoon.getAnimationPath());
        out.write("version:2.1.0\ntotal:3800\ntimes:1500@2300\n--END-HEADERS--\n".getBytes("UTF-8"));
        out.close();
        storage.openOutput(cartoon.getSoundPath(0)).close();
    }

    @Test
    public void listsEverySavedCartoonOnceByName() throws IOException {
        FileIO storage = Robolectric.buildActivity(AndroidGameTest.TestGame.class).setup().get().getStorage();
        AnimationStore store = new AnimationStore(storage);
        assertEquals(0, store.getAll().size());

        save(storage, new Account("کارتون۱"));
        save(storage, new Account("جنگل"));

        assertEquals(2, store.getAll().size());
        assertTrue(store.isNameTaken("جنگل"));
        assertFalse(store.isNameTaken("دریا"));
    }

    @Test
    public void aNameMustFitAFileNameAndNotLookLikeASoundPart() {
        // A space inside a name is allowed, while a blank name, a slash, and a name ending in a
        // double underscore and a number are all refused.
        assertTrue(AnimationStore.isValidName("جنگل سبز"));
        assertFalse(AnimationStore.isValidName("  "));
        assertFalse(AnimationStore.isValidName("a/b"));
        assertFalse(AnimationStore.isValidName("name__1"));
    }
}
