/*
 * Checks, with a fake player that always reports progress 10 and the play state and records the
 * last seek, that releasing a dragged progress knob seeks to where the knob ended up after update
 * held it on the line.
 */
package ir.bratevan.android.wonderfulkafshdoozak.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ir.bratevan.android.wonderfulkafshdoozak.util.animation.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressKnobTest {

    static class FakePlayer implements Player {
        /**
         * -1 shows that seek was never called.
         */
        float sought = -1;

        @Override
        public float getProgress() {
            return 10;
        }

        @Override
        public void seek(float progress) {
            sought = progress;
        }

        @Override
        public State getState() {
            return State.PLAY;
        }
    }

    @Test
    public void releaseSeeksToWhereTheKnobWasDraggedKeptOnTheLine() {
        FakePlayer player = new FakePlayer();
        ProgressKnob knob = new ProgressKnob(null, 500, 5, 1000, player);
        knob.setPosition(100, 550);

        // A press on the line puts the knob there: 250 of 500 is half way.
        knob.onClick(true, 350, 550);
        // The touch container drags it past the end of the line.
        knob.setPosition(900, 550);
        // The knob starts its line at x 100, so at x 900 it is 800 along, past the 500-unit line;
        // update holds it at the end, and the release seeks to 100, the full-line value.
        knob.update();
        knob.onClick(false, 900, 550);

        assertEquals(100, player.sought, 0.001);
        // Releasing the press ends the drag.
        assertFalse(knob.isDragging());
    }
}
