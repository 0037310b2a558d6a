/*
 * Checks that a vertical PairedGallery accepts a horizontal ScrollableGallery row that has a touch
 * listener and one item, and that each keeps its own orientation.
 */
package ir.bratevan.frameroid.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.bratevan.frameroid.core.event.Callback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairedGalleryTest {

    @Test
    public void rowBuiltWithTheParentsFlagLiesAcrossItAndTakesATouchListener() {
        // The showcase's geometry: a vertical list of rows, each a row of cards.
        PairedGallery rows = new PairedGallery(0, 96, 1000, 503, 1000, 300, null, true, false, false, 20);
        ScrollableGallery<ImageSprite> row = new ScrollableGallery<ImageSprite>(0, 0, 1000, 300, 224, 134,
                null, true, true, 37, 3, 10, false);
        row.setListener(new Callback<ImageSprite>() {
            @Override
            public void onTouchDown(ImageSprite element, float x, float y, int pointer) {
            }

            @Override
            public void onTouchUp(ImageSprite element, boolean inside, float x, float y) {
            }
        });
        // The first card takes the focus on layout.
        row.addItem(new ImageSprite(null));
        // The orientations are read only after the row is added, so addGallery is shown to leave
        // the row horizontal while the parent stays vertical.
        rows.addGallery(row);

        assertTrue(row.isHorizontal());
        assertFalse(rows.isHorizontal());
    }
}
