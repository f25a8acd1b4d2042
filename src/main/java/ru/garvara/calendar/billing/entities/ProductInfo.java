/*
 * Holds the details of one in-app product as plain public fields and gives them value semantics.
 * Two instances are equal only when all seven fields match, with two nulls counting as equal.
 * hashCode combines the same seven fields, so equal objects hash alike.
 */
package ru.garvara.calendar.billing.entities;

import ru.garvara.calendar.utils.AppUtils;

/**
 * Entity containing information about in-app product item.
 *
 */
public final class ProductInfo {
    /**
     * Number of micro-units in one currency unit; for example, priceInMicros 1990000 / MICROS
     * gives 1.99.
     */
    public static final float MICROS = 1000000f;

    public String productId;
    public String type;
    /**
     * Price as an integer count of millionths of the currency unit.
     */
    public long priceInMicros;
    public String priceCurrencyCode;
    public String price;
    public String title;
    public String description;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((productId == null) ? 0 : productId.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        // Long.hashCode folds the high and low 32 bits together, which matches the plain long
        // comparison in equals.
        result = prime * result + Long.valueOf(priceInMicros).hashCode();
        result = prime * result + ((priceCurrencyCode == null) ? 0 : priceCurrencyCode.hashCode());
        result = prime * result + ((price == null) ? 0 : price.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            final ProductInfo other = (ProductInfo) obj;

            // Each later check is guarded by result &&, so the first mismatching field ends the
            // comparison.
            result = AppUtils.fieldEqualsCompat(productId, other.productId);
            result = result && AppUtils.fieldEqualsCompat(type, other.type);
            result = result && (priceInMicros == other.priceInMicros);
            result = result && AppUtils.fieldEqualsCompat(priceCurrencyCode, other.priceCurrencyCode);
            result = result && AppUtils.fieldEqualsCompat(price, other.price);
            result = result && AppUtils.fieldEqualsCompat(title, other.title);
            result = result && AppUtils.fieldEqualsCompat(description, other.description);
        }

        return result;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [productId=" + productId + ", type=" + type + ", priceInMicros=" + priceInMicros + ", priceCurrencyCode="
                + priceCurrencyCode + ", price=" + price + ", title=" + title + ", description=" + description + "]";
    }
}
