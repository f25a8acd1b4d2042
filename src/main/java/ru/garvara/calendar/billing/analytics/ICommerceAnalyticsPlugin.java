/*
 * Declares the analytics callback for a completed purchase, together with a resource ID constant
 * for this plugin type.
 */
package ru.garvara.calendar.billing.analytics;

import ru.garvara.calendar.analytics.IAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;

public interface ICommerceAnalyticsPlugin extends IAnalyticsPlugin {
    public static final int ID = R.id.commerce_analytics_plugin;

    void onProductPurchased(final String productId, final String transactionId, final CreationCause cause);
}
