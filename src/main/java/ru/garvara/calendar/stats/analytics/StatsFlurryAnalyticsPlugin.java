/*
 * Reports stats and tamagotchi screen visits through the inherited mTrackerWrapper. Each start
 * logs its event with the flag true, and the matching stop calls endTimedEvent with the same event
 * name.
 */
package ru.garvara.calendar.stats.analytics;

import ru.garvara.calendar.analytics.FlurryAnalyticsPlugin;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;

public class StatsFlurryAnalyticsPlugin extends FlurryAnalyticsPlugin implements
    IStatsAnalyticsPlugin {

  /**
   * Changing the string changes the event that gets reported.
   */
  private static final String TAMAGOTCHI_SCREEN_START = "Tamagotchi Screen Start";
  private static final String STATS_SCREEN_START = "Stats Screen Start";

  public StatsFlurryAnalyticsPlugin(FlurryTrackerWrapper trackerWrapper) {
    super(trackerWrapper);
  }

  @Override
  public void onTamagotchiScreenStart() {
    mTrackerWrapper.logEvent(TAMAGOTCHI_SCREEN_START, true);
  }

  @Override
  public void onTamagotchiScreenStop() {
    // Must pass the same constant as onTamagotchiScreenStart, since the event to end is matched by
    // its name.
    mTrackerWrapper.endTimedEvent(TAMAGOTCHI_SCREEN_START);
  }

  @Override
  public void onStatsScreenStart() {
    mTrackerWrapper.logEvent(STATS_SCREEN_START, true);
  }

  @Override
  public void onStatsScreenStop() {
    mTrackerWrapper.endTimedEvent(STATS_SCREEN_START);
  }
}
