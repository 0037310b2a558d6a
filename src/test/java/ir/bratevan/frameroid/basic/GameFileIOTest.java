/*
 * Uses the TestGame activity's FileIO to write a file in external storage and read it back, to
 * decode a bundled asset at a requested size, and to move a file with put. Each test builds its
 * own game in setUp, so storage paths come from that game's path provider, "/test/game/".
 */
package ir.bratevan.frameroid.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;

import ir.bratevan.frameroid.core.file.FileIO;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;
import ir.bratevan.frameroid.image.ImageLoader;
import ir.bratevan.frameroid.util.CacheFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
// The framework runs without the app's Application class.
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameFileIOTest {
    private AndroidGameTest.TestGame game;
    private FileIO storage;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AndroidGameTest.TestGame.class).setup().get();
        storage = game.getStorage();
    }

    private String read(CacheFile file) throws IOException {
        // Reads with a single call into a 64-byte buffer, so it fits only short, non-empty
        // contents like the ones these tests write.
        InputStream in = storage.openInput(file);
        byte[] bytes = new byte[64];
        int n = in.read(bytes);
        in.close();
        return new String(bytes, 0, n, StandardCharsets.UTF_8);
    }

    @Test
    public void writesALocalFileUnderTheBasePathAndReadsItBack() throws IOException {
        CacheFile file = new CacheFile("cache/note.txt", StorageType.EXT_FILE, true);

        OutputStream out = storage.openOutput(file);
        // Non-ASCII text checks that the bytes come back unchanged; this word takes 8 bytes in
        // UTF-8.
        out.write("سلام".getBytes(StandardCharsets.UTF_8));
        out.close();

        assertEquals("سلام", read(file));
        // The expected path joins the external storage directory, the provider's prefix and the
        // file's relative path.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "/test/game/cache/note.txt").getAbsolutePath(),
                storage.getPath(file));
    }

    @Test
    public void readsAnAssetAndDecodesItAtTheGivenSize() throws IOException {
        CacheFile asset = new CacheFile("images/background.png", StorageType.ASSET, false);

        // The last two arguments set the decoded bitmap's width and height, 20 by 12 here.
        Bitmap bitmap = ImageLoader.load(asset, game, 20, 12);

        assertEquals(20, bitmap.getWidth());
        assertEquals(12, bitmap.getHeight());
    }

    @Test
    public void putMovesTheFileAndAMissingSourceIsRefused() throws IOException {
        CacheFile from = new CacheFile("animations/a.kaf", StorageType.EXT_FILE, true);
        CacheFile to = new CacheFile("animations/b.kaf", StorageType.EXT_FILE, true);
        OutputStream out = storage.openOutput(from);
        out.write("kaf".getBytes(StandardCharsets.UTF_8));
        out.close();

        assertTrue(storage.put(from, to));
        assertEquals("kaf", read(to));
        // After a successful put the source no longer exists, which is why the second put, with
        // nothing to move, returns false.
        assertFalse(new File(storage.getPath(from)).exists());
        assertFalse(storage.put(from, to));
    }
}
