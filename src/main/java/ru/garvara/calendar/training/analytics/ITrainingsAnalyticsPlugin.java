/*
 * Analytics hooks for the trainings screens, looked up through its ID resource; start and stop
 * calls come in pairs per screen, and buy clicks carry the creation cause.
 */
package ru.garvara.calendar.training.analytics;

import ru.garvara.calendar.analytics.IAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;

public interface ITrainingsAnalyticsPlugin extends IAnalyticsPlugin {

    int ID = R.id.trainings_analytics_plugin;

    void onTrainingsListScreenStart();

    void onTrainingsListScreenStop();

    void onTrainingScreenStart(CreationCause cause, String productId);

    void onTrainingScreenStop(String productId);

    void onTrainingBuyClick(CreationCause cause, String productId);
}
