package ir.bratevan.android.wonderfulkafshdoozak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import backend.BackendServer;
import ir.bratevan.android.wonderfulkafshdoozak.navigation.ScreenId;
import ir.bratevan.android.wonderfulkafshdoozak.util.AbstractScreen;
import ir.bratevan.android.wonderfulkafshdoozak.util.AppSession;
import ir.bratevan.android.wonderfulkafshdoozak.util.remote.SyncManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Runs the app from LauncherActivity against the backend replacement (stubs/hosts points the
 * backend names at it) and drives it as a person would: presses at points of the 1000x600 design
 * space on the game's view, the back key, and frames drawn in between. What the screen shows can be
 * left in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1000dp-h600dp-land-mdpi", shadows = AppTest.GifMovie.class)
public abstract class AppTest {
    protected LauncherActivity activity;
    protected View view;

    @Before
    public void start() throws Exception {
        BackendServer.start(80);
        // Robolectric plays a sound only when it is told what the sound is
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        launch();
    }

    /** Starts the app, as a new process would. */
    protected void launch() {
        // the login and sync guards are static
        AppSession.isReady = AppSession.isUpdating = AppSession.isFirstLaunch = AppSession.isTrackingDisabled = false;
        AppSession.resetCounter();
        ReflectionHelpers.setStaticField(SyncManager.class, "isPackSyncing", false);
        ReflectionHelpers.setStaticField(SyncManager.class, "isArtworkSyncing", false);
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        view = activity.getDisplayManager();
    }

    @After
    public void stop() throws Exception {
        // a start-up sync left running would hold the next test's sync back
        for (int i = 0; i < 600 && AppSession.isUpdating; i++)
            frames(1);
        BackendServer.stop();
    }

    /** Presses the back key. */
    protected void back() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(2);
    }

    /** Accepts the terms and waits for the main menu, as on a first start. */
    protected void startAtMainMenu() throws Exception {
        acceptTerms();
        waitFor(ScreenId.LANPG);
    }

    /** Presses the agree button of the terms shown by the splash. */
    protected void acceptTerms() throws Exception {
        frames(2);
        assertEquals(ScreenId.SPLASH, screen());
        tap(640, 450);
        frames(2);
    }

    protected ScreenId screen() {
        return ((AbstractScreen) activity.getCurrentScreen()).getScreenType();
    }

    /** Presses and releases at a point of the 1000x600 design space, as a finger on the game's view. */
    protected void tap(float x, float y) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(1);
    }

    /** Runs frames until the screen shows and the start-up sync is over, for at most about 30 s each. */
    protected void waitFor(ScreenId id) throws Exception {
        for (int i = 0; i < 600 && screen() != id; i++)
            frames(1);
        assertEquals(id, screen());
        for (int i = 0; i < 600 && AppSession.isUpdating; i++)
            frames(1);
        assertFalse(AppSession.isUpdating);
    }

    /** Draws n frames of the game's view, letting background work and the main looper run after each. */
    protected Bitmap frames(int n) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            view.draw(new Canvas(bitmap));
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bitmap;
    }

    protected void save(String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            frames(1).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Stand-in for android.graphics.Movie, which Robolectric lacks: a GIF shows its first frame. */
    @Implements(Movie.class)
    public static class GifMovie {
        private Bitmap frame;

        @Implementation
        protected static Movie decodeStream(InputStream is) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (bitmap == null)
                return null;
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            ((GifMovie) Shadow.extract(movie)).frame = bitmap;
            return movie;
        }

        @Implementation
        protected int width() {
            return frame.getWidth();
        }

        @Implementation
        protected int height() {
            return frame.getHeight();
        }

        @Implementation
        protected int duration() {
            return 1000;
        }

        @Implementation
        protected boolean setTime(int relativeMilliseconds) {
            return true;
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
            canvas.drawBitmap(frame, x, y, null);
        }
    }
}
