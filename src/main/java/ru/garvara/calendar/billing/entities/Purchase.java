/*
 * Represents one purchase record with a small integer state code. Value equality covers all six
 * fields, and a comparator orders purchases by time. The no-argument constructor yields an empty
 * record in the cancelled state, while the full constructor stores its arguments unchecked. equals
 * and hashCode read the same fields, so equal purchases hash alike.
 */
package ru.garvara.calendar.billing.entities;

import java.io.Serializable;
import java.util.Comparator;

public final class Purchase {
    public static final int STATE_PURCHASED = 0;
    public static final int STATE_CANCELLED = 1;
    public static final int STATE_REFUNDED = 2;
    /**
     * Array holding the three state codes.
     */
    public static final int[] STATES = { STATE_PURCHASED, STATE_REFUNDED, STATE_CANCELLED };

    public String orderId;
    public String productId;
    public long purchaseTime;
    public int purchaseState;
    public String developerPayload;
    public String purchaseToken;

    public Purchase() {
        // Defaults to no IDs, time 0 and state cancelled, so an unfilled record is never in the
        // purchased state.
        this(null, null, 0, STATE_CANCELLED, null, null);
    }

    public Purchase(final String orderId, final String productId, final long purchaseTime, final int purchaseState, final String developerPayload,
            final String purchaseToken) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Null-aware equality: two nulls are equal and a null against a non-null is not; otherwise the
     * result is lhs.equals(rhs).
     */
    private static <T> boolean fieldEqualsCompat(final T lhs, final T rhs) {
        boolean result = false;
        if (lhs == null && rhs == null) {
            result = true;
        } else if (lhs != null && lhs.equals(rhs)) {
            result = true;
        }
        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((orderId == null) ? 0 : orderId.hashCode());
        result = prime * result + ((productId == null) ? 0 : productId.hashCode());
        // Folds the 64-bit time into 32 bits by XOR-ing its two halves, the same way Long.hashCode
        // does.
        result = prime * result + (int) (purchaseTime ^ (purchaseTime >>> 32));
        result = prime * result + purchaseState;
        result = prime * result + ((developerPayload == null) ? 0 : developerPayload.hashCode());
        result = prime * result + ((purchaseToken == null) ? 0 : purchaseToken.hashCode());

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean result = false;
        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            final Purchase other = (Purchase) obj;

            result = fieldEqualsCompat(orderId, other.orderId);
            result = result && fieldEqualsCompat(productId, other.productId);
            result = result && (purchaseTime == other.purchaseTime);
            result = result && (purchaseState == other.purchaseState);
            result = result && fieldEqualsCompat(developerPayload, other.developerPayload);
            result = result && fieldEqualsCompat(purchaseToken, other.purchaseToken);
        }

        return result;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " [orderId=" + orderId + ", productId=" + productId + ", purchaseTime=" + purchaseTime + ", purchaseState="
                + purchaseState + ", developerPayload=" + developerPayload + ", purchaseToken=" + purchaseToken + "]";
    }

    /**
     * Orders purchases by ascending purchaseTime, and equal times compare as 0. It is Serializable
     * so that sorted collections using it can be serialized. Null purchases throw
     * NullPointerException.
     */
    public static class PurchaseComparator implements Comparator<Purchase>, Serializable {
        private static final long serialVersionUID = 6266030086735752572L;

        @Override
        public int compare(final Purchase lhs, final Purchase rhs) {
            int result = 0;
            // Explicit comparisons avoid the overflow that casting a long difference to int could
            // cause; for example, times 100 and 200 give -1.
            if (lhs.purchaseTime < rhs.purchaseTime) {
                result = -1;
            } else if (lhs.purchaseTime > rhs.purchaseTime) {
                result = 1;
            }

            return result;
        }
    }
}
