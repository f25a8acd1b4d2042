/*
 * Parses a purchase JSON that has both token fields and no purchaseState, and checks which values
 * the parser keeps.
 */
package ru.garvara.calendar.billing.entities.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.garvara.calendar.billing.entities.Purchase;

@RunWith(RobolectricTestRunner.class)
public class PurchaseJsonParserTest {

    @Test
    public void tokenIsPreferredToPurchaseTokenAndMissingStateIsPurchased() throws Exception {
        final Purchase purchase = PurchaseJsonParser.parsePurchase(
                "{\"orderId\":\"o1\",\"productId\":\"p1\",\"purchaseTime\":5,"
                        + "\"purchaseToken\":\"old\",\"token\":\"new\"}");

        assertEquals("p1", purchase.productId);
        assertEquals(5L, purchase.purchaseTime);
        // The input has no purchaseState, yet the parsed state is purchased.
        assertEquals(Purchase.STATE_PURCHASED, purchase.purchaseState);
        // "new" came from token, not "old" from purchaseToken.
        assertEquals("new", purchase.purchaseToken);
    }
}
