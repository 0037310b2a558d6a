/*
 * Drives PurchaseHelper inside a Robolectric activity against the billing service's test double:
 * setup first, then a purchase whose callback stores its ErrorInfo and Purchase in fields the
 * tests assert on.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import ir.bratevan.android.wonderfulkafshdoozak.util.billing.ErrorInfo;
import ir.bratevan.android.wonderfulkafshdoozak.util.billing.Purchase;
import ir.cafebazaar.pardakht.InAppBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPairGenerator;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHelperTest {
    private PurchaseHelper helper;
    private ErrorInfo result;
    private Purchase purchase;

    /**
     * The main looper is idled after setup so that anything setup posted to the main thread has
     * run before a test checks isSetupDone or buys.
     */
    @Before
    public void setUp() {
        helper = new PurchaseHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling the main looper lets the purchase flow deliver its callback before buy returns; if it
     * never calls back, result stays null and the assertions fail on it.
     */
    private void buy(String sku) {
        helper.launchPurchase(sku, "payload", new PurchaseCallback() {
            @Override
            public void onPurchaseFinished(ErrorInfo operationResult, Purchase info) {
                result = operationResult;
                purchase = info;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseAgainstUnpaidStoreFails() {
        assertTrue(helper.isSetupDone());
        buy("coin_plan_1");
        // Neither 0 (paid) nor -1005 (cancelled): the coin shop shows error_purchase.
        assertEquals(InAppBillingService.RESULT_ITEM_UNAVAILABLE, result.getResponse());
        assertNull(purchase);
    }

    @Test
    public void soldPurchaseIsRefusedWithoutTheAppKey() throws Exception {
        // The item is sold with the private half of a key pair generated on the spot, so its
        // purchase signature cannot match the key the helper checks with; -1003 and no purchase
        // are expected.
        InAppBillingService.sellForTest("coin_plan_2", "۱۰٬۰۰۰ ریال",
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        buy("coin_plan_2");
        assertEquals(-1003, result.getResponse());
        assertNull(purchase);
    }
}
