/*
 * Checks that SecurePurchaseValidator, built from a Base64 public key, accepts purchase data only
 * with a SHA1withRSA signature made by the matching private key. A fresh RSA pair plays the
 * store's keys, and sign() makes signatures the way the store would. Altered data, a signature
 * from another key, text that is not a signature and null inputs must all give false rather than
 * throw.
 */
package ru.garvara.core.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store signs purchase data with its private key; the app holds the public one.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurePurchaseValidatorTest {

    private static KeyPair newKeyPair() throws Exception {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String sign(String data, PrivateKey key) throws Exception {
        final Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes(Charset.forName("UTF-8")));
        // Base64.DEFAULT breaks lines, so the signature that must verify contains line breaks.
        return Base64.encodeToString(signer.sign(), Base64.DEFAULT);
    }

    @Test
    public void onlyDataSignedWithTheStoresKeyVerifies() throws Exception {
        final KeyPair store = newKeyPair();
        final IPurchaseValidator validator = new SecurePurchaseValidator(
                Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP));
        final String data = "{\"orderId\":\"1\",\"productId\":\"training\",\"purchaseTime\":1,\"purchaseState\":0}";
        final String signature = sign(data, store.getPrivate());

        assertTrue(validator.verifyPurchase(data, signature));
        // Changing a single field of the signed data must break the match.
        assertFalse(validator.verifyPurchase(data.replace("\"purchaseState\":0", "\"purchaseState\":2"), signature));
        // A well-formed signature from any other key must be rejected.
        assertFalse(validator.verifyPurchase(data, sign(data, newKeyPair().getPrivate())));
        assertFalse(validator.verifyPurchase(data, "not a signature"));
        // A null on either side must return false instead of throwing, or the test fails.
        assertFalse(validator.verifyPurchase(data, null));
        assertFalse(validator.verifyPurchase(null, signature));
    }
}
