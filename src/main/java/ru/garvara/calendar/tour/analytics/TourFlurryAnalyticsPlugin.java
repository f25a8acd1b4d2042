/*
 * Reports a tour subscription button click as an event whose name embeds the product id, logged
 * through the single-argument logEvent.
 */
package ru.garvara.calendar.tour.analytics;

import java.util.Locale;

import ru.garvara.calendar.analytics.FlurryAnalyticsPlugin;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;

public final class TourFlurryAnalyticsPlugin extends FlurryAnalyticsPlugin implements
    ITourAnalyticsPlugin {

  private static final String TOUR_PRODUCT_CLICK = "Tour %s Buy Click";

  public TourFlurryAnalyticsPlugin(final FlurryTrackerWrapper trackerWrapper) {
    super(trackerWrapper);
  }

  @Override
  public void onTourProductClick(final String productId) {
    // Locale.US keeps the event name independent of the device locale; for example,
    // immortal.reminds.month.2 yields Tour immortal.reminds.month.2 Buy Click.
    final String event = String.format(Locale.US, TOUR_PRODUCT_CLICK, productId);
    mTrackerWrapper.logEvent(event);
  }
}
