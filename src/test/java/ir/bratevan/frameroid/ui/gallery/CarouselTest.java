/*
 * Drives a Carousel by hand: a press, one drag, a release, then repeated onTouchMove calls until
 * it reports settled, with Pointer supplying the position that onTouchMove reads. The test checks
 * that a drag is not reported as an inside release and where the strip comes to rest.
 */
package ir.bratevan.frameroid.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ir.bratevan.frameroid.common.TouchListener;
import ir.bratevan.frameroid.core.event.Callback;
import ir.bratevan.frameroid.core.input.Input;
import ir.bratevan.frameroid.ui.ImageSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    /** One pointer whose position the test sets. */
    static class Pointer implements Input {
        /**
         * Both coordinates are shared by every pointer index, since the getters ignore the index.
         */
        float x, y;

        @Override
        public float getX(int pointer) {
            return x;
        }

        @Override
        public float getY(int pointer) {
            return y;
        }

        /**
         * add and remove do nothing; the test calls the carousel's touch methods directly instead.
         */
        @Override
        public void add(TouchListener listener) {
        }

        @Override
        public void remove(TouchListener listener) {
        }
    }

    @Test
    public void dragIsNoClickAndTheStripComesToRestOnTheLastItem() {
        // 300 wide with 100-wide items, so the focused item rests at x = 100.
        Carousel<ImageSprite> carousel = new Carousel<ImageSprite>(0, 0, 300, 100, 100, 100, null,
                false, true, 0, 1, 1, true);
        List<ImageSprite> cards = new ArrayList<ImageSprite>();
        for (int i = 0; i < 3; i++) {
            ImageSprite card = new ImageSprite(null);
            card.setSize(100, 100);
            cards.add(card);
            carousel.addItem(card);
        }
        final List<Boolean> clicks = new ArrayList<Boolean>();
        carousel.setListener(new Callback<ImageSprite>() {
            @Override
            public void onTouchDown(ImageSprite element, float x, float y, int pointer) {
            }

            @Override
            public void onTouchUp(ImageSprite element, boolean inside, float x, float y) {
                clicks.add(inside);
            }
        });
        Pointer pointer = new Pointer();

        // Press the first card and fling the strip 140 px to the left.
        carousel.onTouchDown(0, 150, 50);
        pointer.x = 10;
        pointer.y = 50;
        // Moving from x = 150 to x = 10 drags the strip 140 px left before the release.
        carousel.onTouchMove(pointer);
        carousel.onTouchUp(0, 10, 50);
        // The cap of 500 calls keeps the test finite if the strip never settles; the assertion
        // below then fails instead.
        for (int step = 0; step < 500 && !carousel.isSettled(); step++) {
            carousel.onTouchMove(pointer);
        }

        assertEquals("[false]", clicks.toString());
        assertTrue(carousel.isSettled());
        // After the fling the strip rests on the third card, not the first one pressed.
        assertSame(cards.get(2), carousel.getSelectedItem());
        assertEquals(100f, cards.get(2).getX(), 0.01f);
    }
}
