/*
 * Checks the product manager that the application's manager factory hands out, against a store
 * that reports no sales. Setup prepares billing on a background thread through Host before any
 * test reads state. One test then asks about the whole catalogue, its details and a restore; the
 * other feeds a purchase answer, signed with a freshly made key, into the transaction path. Both
 * expect nothing to count as bought.
 */
package ru.garvara.calendar.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;
import ru.garvara.calendar.utils.TrainingProducts;

/**
 * The app's product manager against the device's store, which has sold nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultProductManagerTest {

    /**
     * Four trainings and two reminder products; each is checked one by one, then all six are asked
     * for details together.
     */
    private static final String[] PRODUCTS = {TrainingProducts.TEST_TRAINING, TrainingProducts.PROSPERITY_TRAINING,
            TrainingProducts.COMMUNICATION_TRAINING, TrainingProducts.DIET_TRAINING, IGoalReminderManager.IMMORTAL_REMINDERS_1_MONTH,
            IGoalReminderManager.IMMORTAL_REMINDERS_1_YEAR};

    private DefaultProductManager mProductManager;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        // The casts hold only while the application implements IManagerFactory and hands out a
        // DefaultProductManager; otherwise setup fails with a ClassCastException before any test
        // runs.
        mProductManager = (DefaultProductManager) ((IManagerFactory) RuntimeEnvironment.getApplication()).getProductManager();
        // The loaders prepare billing off the main thread: the bind answers on the main looper.
        Host.inBackground(() -> {
            // The isReady check at the start of the first test depends on this preparation having
            // finished here.
            mProductManager.prepareIfNeeded();
            return null;
        });
    }

    @Test
    public void preparedAgainstTheStoreNothingIsBought() throws Exception {
        assertTrue(mProductManager.isReady());
        for (String productId : PRODUCTS) {
            // The product id is the assertion message, so a failure names the product that read as
            // bought.
            assertFalse(productId, mProductManager.isProductBought(productId));
        }
        // No product is known to the store, so asking details for all six yields an empty list.
        assertTrue(mProductManager.retrieveProductInfos(Arrays.asList(PRODUCTS)).isEmpty());
        // A restore asks the store again and still finds nothing.
        Host.inBackground(() -> {
            // Runs off the main thread like the preparation; the check after it shows that a
            // restore adds no purchase.
            mProductManager.restore();
            return null;
        });
        assertFalse(mProductManager.isProductBought(TrainingProducts.TEST_TRAINING));
    }

    /**
     * A purchase answer signed with any key but the store's is refused: with the placeholder key
     * no signature verifies, so nothing counts as bought.
     */
    @Test
    public void signedPurchaseAnswerIsRefusedWithoutTheStoresKey() throws Exception {
        // A well-formed purchase with state 0 and the current time; the signature below covers
        // exactly these UTF-8 bytes, so only the signing key can make it fail.
        final String data = "{\"orderId\":\"1\",\"productId\":\"" + TrainingProducts.DIET_TRAINING
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"t\"}";
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new 2048-bit RSA pair each run, unrelated to any key the app holds.
        generator.initialize(2048);
        final PrivateKey key = generator.generateKeyPair().getPrivate();
        final Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(key);
        signer.update(data.getBytes("UTF-8"));
        // Response code 0 together with RESULT_OK makes the answer a success in every respect but
        // who signed it.
        final Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.DEFAULT));

        mProductManager.onProcessTransaction(Activity.RESULT_OK, answer);

        assertFalse(mProductManager.isProductBought(TrainingProducts.DIET_TRAINING));
    }
}
