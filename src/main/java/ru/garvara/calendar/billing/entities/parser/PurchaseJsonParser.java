/*
 * Builds a Purchase from one purchase JSON string; text that is not a JSON object throws
 * JSONException. Unlike the product parser, missing string keys come back as empty strings and
 * missing numbers as 0. An absent purchaseState therefore reads as STATE_PURCHASED.
 */
package ru.garvara.calendar.billing.entities.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.garvara.calendar.billing.entities.Purchase;

public final class PurchaseJsonParser {
    public static final String ORDER_ID = "orderId";
    public static final String PACKAGE_NAME = "packageName";
    public static final String PRODUCT_ID = "productId";
    public static final String PURCHASE_TIME = "purchaseTime";
    public static final String PURCHASE_STATE = "purchaseState";
    public static final String DEVELOPER_PAYLOAD = "developerPayload";
    public static final String PURCHASE_TOKEN = "purchaseToken";
    public static final String TOKEN = "token";

    public static Purchase parsePurchase(final String jsonData) throws JSONException {
        final JSONObject o = new JSONObject(jsonData);

        final String orderId = o.optString(ORDER_ID);
        final String productId = o.optString(PRODUCT_ID);
        final long purchaseTime = o.optLong(PURCHASE_TIME);
        final int purchaseState = o.optInt(PURCHASE_STATE);
        final String developerPayload = o.optString(DEVELOPER_PAYLOAD);

        // The token key wins, and purchaseToken is only the fallback. For example,
        // {"token":"b","purchaseToken":"a"} gives "b", while {"purchaseToken":"a"} gives "a".
        final String purchaseToken = o.optString(TOKEN, o.optString(PURCHASE_TOKEN));

        final Purchase purchase = new Purchase(orderId, productId, purchaseTime, purchaseState, developerPayload, purchaseToken);

        return purchase;
    }
}
