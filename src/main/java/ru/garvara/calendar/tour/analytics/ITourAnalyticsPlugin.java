package ru.garvara.calendar.tour.analytics;

import ru.garvara.calendar.analytics.IAnalyticsPlugin;
import ru.garvara.calendar.lite.R;

public interface ITourAnalyticsPlugin extends IAnalyticsPlugin {

  /**
   * Key for getPluginById. TourActivity assigns the plugin found under it to this interface.
   */
  static final int ID = R.id.tour_analytics_plugin;

  public void onTourProductClick(String productId);
}
