/*
 * Analytics hooks for the stats and tamagotchi screens, as start and stop pairs, found under a
 * resource id key.
 */
package ru.garvara.calendar.stats.analytics;

import ru.garvara.calendar.analytics.IAnalyticsPlugin;
import ru.garvara.calendar.lite.R;

public interface IStatsAnalyticsPlugin extends IAnalyticsPlugin {

  int ID = R.id.stats_analytics_plugin;

  void onStatsScreenStart();

  void onStatsScreenStop();

  void onTamagotchiScreenStart();

  void onTamagotchiScreenStop();
}
