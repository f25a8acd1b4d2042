package ru.garvara.core.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's SHA1withRSA signature of the purchase data with the app's public key (base64
 * of the X.509 encoded RSA key, as the store console gives it).
 */
public final class SecurePurchaseValidator implements IPurchaseValidator {

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    private final String mBase64PublicKey;

    public SecurePurchaseValidator(String base64PublicKey) {
        mBase64PublicKey = base64PublicKey;
    }

    /**
     * Anything that does not decode or verify gives false, so a bad key never lets a purchase
     * through.
     */
    @Override
    public boolean verifyPurchase(String signedData, String signature) {
        // The purchase list from the store is read entry by entry, so an entry may lack either.
        if (signedData == null || signature == null) {
            return false;
        }
        try {
            final byte[] keyBytes = Base64.decode(mBase64PublicKey, Base64.DEFAULT);
            final PublicKey publicKey = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(keyBytes));

            final Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes(Charset.forName("UTF-8")));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // IllegalArgumentException: the key or the signature is not valid base64.
            return false;
        }
    }

}
