/*
 * Signs a fixed purchase JSON with a freshly generated RSA key and checks that
 * SignatureVerifier.verifyPurchase accepts a Base64 SHA1withRSA signature of that data and rejects
 * a signature of other data or an empty one.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static final String DATA = "{\"orderId\":\"1\",\"productId\":\"coin_plan_1\"}";

    private final KeyPair keys;
    private final String publicKey;

    /**
     * JUnit builds a new instance for every test, so each test gets its own key pair; the public
     * key is handed over as Base64 of its encoded form with no line breaks, the same encoding sign
     * uses for signatures.
     */
    public SignatureVerifierTest() throws Exception {
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    private String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void acceptsSignatureOfItsKey() throws Exception {
        assertTrue(SignatureVerifier.verifyPurchase(publicKey, DATA, sign(DATA)));
    }

    @Test
    public void refusesBadOrEmptySignature() throws Exception {
        // A genuine signature from the right key, but of the data with a trailing space, so it
        // must not verify against DATA.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, sign(DATA + " ")));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, ""));
    }
}
