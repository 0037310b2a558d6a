/*
 * Feeds presses and releases straight into TouchGroup and records what it reports to its listener,
 * which children it marks pressed and which it draws. Recorder logs each event with the child's x,
 * which tells the children apart; Box is a 100 by 50 element at a given x that counts its
 * drawContent calls.
 */
package ir.bratevan.frameroid.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.graphics.Canvas2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchGroupTest {

    /** Records what the group reports. */
    static class Recorder implements Callback<UiElement> {
        final List<String> events = new ArrayList<String>();

        @Override
        public void onTouchDown(UiElement element, float x, float y, int pointer) {
            events.add("down " + element.getX());
        }

        @Override
        public void onTouchUp(UiElement element, boolean inside, float x, float y) {
            events.add("up " + element.getX() + " " + inside);
        }
    }

    /** Counts its draws. */
    static class Box extends UiElement {
        int draws;

        Box(float x) {
            // Each Box spans x to x + 100 and 0 to 50, so Box(0) covers (10, 10) and (50, 20) but
            // not (500, 20).
            setPosition(x, 0);
            setSize(100, 50);
        }

        @Override
        public void drawContent(Canvas2 canvas) {
            draws++;
        }
    }

    @Test
    public void buttonPressedAndReleasedInsideIsReportedAsInside() {
        ButtonSprite button = new ButtonSprite(null);
        button.setPosition(200, 100);
        button.setSize(80, 40);
        TouchGroup<UiElement> group = new TouchGroup<UiElement>();
        group.add(button);
        Recorder recorder = new Recorder();
        group.setListener(recorder);

        assertTrue(group.onTouchDown(3, 210, 110));
        // Release at (270, 130) still falls within the button's 200..280 by 100..140 area, so it
        // is reported as inside.
        assertTrue(group.onTouchUp(3, 270, 130));

        assertEquals("[down 200.0, up 200.0 true]", recorder.events.toString());
    }

    @Test
    public void releaseAwayFromThePressedChildIsReportedAsOutside() {
        Box box = new Box(0);
        TouchGroup<UiElement> group = new TouchGroup<UiElement>();
        group.add(box);
        Recorder recorder = new Recorder();
        group.setListener(recorder);

        group.onTouchDown(0, 50, 20);
        // Same pointer 0 as the press; x = 500 is past the box's right edge at 100.
        group.onTouchUp(0, 500, 20);

        assertEquals("[down 0.0, up 0.0 false]", recorder.events.toString());
    }

    @Test
    public void firstAddedVisibleChildTakesThePressAndHiddenOnesAreNotDrawn() {
        Box hidden = new Box(0);
        hidden.setVisible(false);
        Box button = new Box(0);
        Box catchAll = new Box(0);
        // The catch-all also covers (10, 10), so the test shows that add order, not size, picks
        // the child that takes the press.
        catchAll.setSize(1000, 600);
        TouchGroup<UiElement> group = new TouchGroup<UiElement>();
        group.add(hidden);
        group.add(button);
        group.add(catchAll);
        Recorder recorder = new Recorder();
        group.setListener(recorder);

        assertTrue(group.onTouchDown(0, 10, 10));
        // Drawn after the press, so the counts show hidden children are skipped when drawing as
        // well as when hit-testing.
        group.drawContent(new Canvas2());

        assertEquals("[down 0.0]", recorder.events.toString());
        assertTrue(button.pressed);
        assertFalse(hidden.pressed);
        assertFalse(catchAll.pressed);
        assertEquals(0, hidden.draws);
        assertEquals(1, button.draws);
        assertEquals(1, catchAll.draws);
    }
}
