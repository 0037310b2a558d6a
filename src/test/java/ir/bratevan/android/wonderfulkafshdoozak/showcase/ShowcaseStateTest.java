/*
 * Plain JUnit checks, with no Robolectric runner, of three small showcase state holders: a search
 * source whose type follows the last search set on it, a verifier that reports NONE once disabled,
 * and a status view that shows or hides its added buttons by its state.
 */
package ir.bratevan.android.wonderfulkafshdoozak.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.bratevan.android.wonderfulkafshdoozak.util.remote.request.CartoonSearch;
import ir.bratevan.frameroid.ui.ImageSprite;

import org.junit.Test;

public class ShowcaseStateTest {

    @Test
    public void searchSourceTypeFollowsTheKindOfSearch() {
        ShowcaseSource2 source = new ShowcaseSource2();
        source.setSearch(new CartoonSearch(), NameType.CARTOON_NAME);
        assertEquals(ShowcaseSource.SEARCH, source.getType());
        // The same object, given a search again without a name type, switches to the user kind, so
        // the type follows the latest call rather than the first.
        source.setSearch(new CartoonSearch());
        assertEquals(ShowcaseSource.KAFSHDOOZAK_USER, source.getType());
    }

    @Test
    public void disabledVerifierReportsNoState() {
        ShowcaseVerifier verifier = new ShowcaseVerifier(true);
        verifier.setVerified(false);
        assertEquals(ShowcaseVerifier.VerifierState.UNVERIFY, verifier.getState());
        verifier.setEnabled(false);
        assertEquals(ShowcaseVerifier.VerifierState.NONE, verifier.getState());
    }

    @Test
    public void statusButtonsShowOnlyWithAMessage() {
        StatusView status = new StatusView();
        ImageSprite update = new ImageSprite(null);
        status.setState(StatusView.State.OLD_VERSION, null);
        status.addButton(update);
        assertTrue(update.isVisible());
        status.setState(StatusView.State.DOWNLOADED, null);
        assertFalse(update.isVisible());
    }
}
