/*
 * Turns one product-details JSON string into a ProductInfo by copying each known key into its
 * matching field. A missing string key becomes null rather than an empty string. Text that is not
 * a JSON object throws JSONException.
 */
package ru.garvara.calendar.billing.entities.parser;

import org.json.JSONException;
import org.json.JSONObject;

import ru.garvara.calendar.billing.entities.ProductInfo;

public final class ProductInfoJsonParser {
    public static final String PRODUCT_ID = "productId";

    public static final String TYPE = "type";
    public static final String PRICE_IN_MICROS = "price_amount_micros";
    public static final String PRICE_CURRENCY_CODE = "price_currency_code";
    public static final String PRICE = "price";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";

    public static ProductInfo parseProductInfo(final String jsonData) throws JSONException {
        final JSONObject o = new JSONObject(jsonData);
        final ProductInfo product = new ProductInfo();

        product.productId = o.optString(PRODUCT_ID, null);
        product.type = o.optString(TYPE, null);
        // optLong returns 0 when the key is absent or cannot be read as a number.
        product.priceInMicros = o.optLong(PRICE_IN_MICROS);
        product.priceCurrencyCode = o.optString(PRICE_CURRENCY_CODE, null);
        product.price = o.optString(PRICE, null);
        product.title = o.optString(TITLE, null);
        product.description = o.optString(DESCRIPTION, null);

        return product;
    }
}
