/*
 * Builds a TestGame activity with Robolectric and checks the order of startup, one drawn frame,
 * touch dispatch and a screen switch, using a shared static log. TestGame records a scaled width
 * during initialize and makes a LogScreen its start screen. Each LogScreen appends its lifecycle
 * calls to the log and registers with the game's input only while it is current. setUp clears the
 * log before building the game, and some tests clear it again so only the events they trigger
 * remain.
 */
package ir.bratevan.frameroid.basic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.core.element.Clickable;
import ir.bratevan.frameroid.core.game.Dialog;
import ir.bratevan.frameroid.core.graphics.Canvas2;
import ir.bratevan.frameroid.engine.path.BasePathProvider;
import ir.bratevan.frameroid.ui.TouchGroup;
import ir.bratevan.frameroid.util.Dimens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The framework runs without the app's Application class.
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AndroidGameTest {
    /**
     * Static so TestGame, LogScreen and the tests all append to one list; it outlives each test,
     * which is why setUp clears it first.
     */
    static final List<String> log = new ArrayList<String>();

    public static class TestGame extends AndroidGame {
        float designWidthAtInitialize;
        LogScreen start;

        @Override
        public void initialize() {
            // Read during initialize so the first test can show Dimens is already scaled by then;
            // on an 800x480 display this gives min(800/1000, 480/600) * 1000 = 800.
            designWidthAtInitialize = Dimens.scale(1000);
            log.add("initialize");
        }

        @Override
        public BasePathProvider getAssetPathProvider() {
            // GameFileIOTest expects local files under the external storage directory joined with
            // this prefix.
            return () -> "/test/game/";
        }

        @Override
        public Dialog getStartScreen() {
            start = new LogScreen(this, "start");
            return start;
        }
    }

    /** Logs its lifecycle, paints a red square and listens to pointers while current. */
    static class LogScreen implements Dialog, TouchListener {
        final AndroidGame game;
        final String name;
        /**
         * Stays -1 until a press arrives, so tests can assert that a listener was never reached.
         */
        float downX = -1;

        LogScreen(AndroidGame game, String name) {
            this.game = game;
            this.name = name;
        }

        @Override
        public void onTick(float deltaTime) {
            log.add(name + ".tick");
        }

        @Override
        public void repositionNotices() {
            log.add(name + ".paint");
            game.getCanvas().fillRect(0, 0, 10, 10, Color.RED);
        }

        @Override
        public void onResume() {
            log.add(name + ".resume");
            // Registered on resume and removed on pause, so only the current screen receives
            // touches.
            game.getInput().add(this);
        }

        @Override
        public void onPause() {
            // Reading the current screen here shows whether the game had already switched when it
            // paused this one; the cast expects every screen to be a LogScreen.
            log.add(name + ".pause, current " + ((LogScreen) game.getCurrentScreen()).name);
            game.getInput().remove(this);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onBackPressed() {
        }

        @Override
        public boolean onTouchDown(int pointer, float x, float y) {
            downX = x;
            // Returning true claims the press, which the dispatch test relies on to stop at this
            // listener.
            return true;
        }
    }

    private TestGame game;

    @Before
    public void setUp() {
        log.clear();
        // setup() takes the activity through create, start and resume, which runs initialize and
        // resumes the start screen.
        game = Robolectric.buildActivity(TestGame.class).setup().get();
    }

    private void touch(int action, float x, float y) {
        game.getDisplayManager().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void startsTheStartScreenAfterInitializeWithDimensAlreadySet() {
        DisplayMetrics metrics = game.getResources().getDisplayMetrics();
        // The longer side is taken as width and the shorter as height, whatever the reported
        // orientation.
        float width = Math.max(metrics.widthPixels, metrics.heightPixels);
        float height = Math.min(metrics.widthPixels, metrics.heightPixels);
        assertEquals(Math.min(width / 1000f, height / 600f) * 1000f, game.designWidthAtInitialize, 0.01f);
        assertSame(game.start, game.getCurrentScreen());
        assertArrayEquals(new String[]{"initialize", "start.resume"}, log.toArray());
    }

    @Test
    public void frameTicksThenPaintsThenDrawsTheOverlay() {
        game.getOverlay().attach(new TouchGroup<Clickable>() {
            @Override
            public void drawContent(Canvas2 canvas) {
                log.add("overlay");
            }
        });
        // Drops entries logged before the frame so the assertion sees only this frame's calls.
        log.clear();
        Bitmap frame = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);

        game.getDisplayManager().draw(new Canvas(frame));

        assertArrayEquals(new String[]{"start.tick", "start.paint", "overlay"}, log.toArray());
        assertEquals(Color.RED, frame.getPixel(5, 5));
        // (20, 20) lies outside the 10-pixel red square, so black there is what the frame holds
        // outside the screen's painting.
        assertEquals(Color.BLACK, frame.getPixel(20, 20));
    }

    @Test
    public void touchReachesTheScreensListener() {
        touch(MotionEvent.ACTION_DOWN, 30f, 40f);

        assertEquals(30f, game.start.downX, 0f);
        assertEquals(40f, game.getInput().getY(0), 0f);
    }

    @Test
    public void pressStopsAtTheFirstRegisteredListenerThatTakesIt() {
        LogScreen covering = new LogScreen(game, "covering");
        // Added after the start screen registered on resume, so it comes second in the listener
        // order.
        game.getInput().add(covering);

        touch(MotionEvent.ACTION_DOWN, 30f, 40f);

        assertEquals(30f, game.start.downX, 0f);
        assertEquals(-1f, covering.downX, 0f);
    }

    @Test
    public void setScreenPausesTheOldScreenAfterTheSwitchThenResumesTheNewOne() {
        LogScreen next = new LogScreen(game, "next");
        log.clear();

        game.setScreen(next);
        touch(MotionEvent.ACTION_DOWN, 30f, 40f);

        assertArrayEquals(new String[]{"start.pause, current next", "next.resume"}, log.toArray());
        assertEquals(30f, next.downX, 0f);
        assertEquals(-1f, game.start.downX, 0f);
    }
}
