/*
 * Reports a completed in-app purchase as an analytics event. The product ID is formatted into the
 * event name, and the creation cause is sent as the event's only parameter through the tracker
 * wrapper held by the base plugin.
 */
package ru.garvara.calendar.billing.analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.garvara.calendar.analytics.FlurryAnalyticsPlugin;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;
import ru.garvara.calendar.utils.CreationCause;

public class CommerceFlurryAnalyticsPlugin extends FlurryAnalyticsPlugin implements ICommerceAnalyticsPlugin {
    private static final String PRODUCT_PURCHASED = "Product %s Purchased";

    public CommerceFlurryAnalyticsPlugin(final FlurryTrackerWrapper trackerWrapper) {
        super(trackerWrapper);
    }

    @Override
    public void onProductPurchased(final String productId, final String transactionId, final CreationCause cause) {
        final Map<String, String> params = new HashMap<String, String>();
        // A null cause throws NullPointerException here, before anything is logged.
        params.put("Creation Cause", cause.name());

        // For product "pro" the event name is "Product pro Purchased". Locale.US keeps formatting
        // independent of the device locale.
        final String event = String.format(Locale.US, PRODUCT_PURCHASED, productId);
        mTrackerWrapper.logEvent(event, params);
    }
}
