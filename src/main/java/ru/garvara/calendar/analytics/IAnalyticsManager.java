/*
 * Contract for storing analytics plugins by id and passing application start and stop to trackers.
 */
package ru.garvara.calendar.analytics;

import android.content.Context;

public interface IAnalyticsManager
{
    void addPlugin(int id, IAnalyticsPlugin plugin);
    <T extends IAnalyticsPlugin> T getPluginById(int id);
    void onApplicationStart(Context context);
    void onApplicationStop(Context context);
}
