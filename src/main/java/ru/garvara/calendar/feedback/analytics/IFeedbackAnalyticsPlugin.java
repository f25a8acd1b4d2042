/*
 * Declares the feedback callbacks an analytics plugin implements, one for each rating-dialog,
 * training-notification and survey event.
 */
package ru.garvara.calendar.feedback.analytics;

import java.util.List;

import ru.garvara.calendar.analytics.IAnalyticsPlugin;
import ru.garvara.calendar.lite.R;

public interface IFeedbackAnalyticsPlugin extends IAnalyticsPlugin {

    /**
     * Interface fields are implicitly public static final, so every implementation shares this one
     * resource id.
     */
    final int ID = R.id.feedback_analytics_plugin;

    // Feedback
    void onRatingDialogShow();

    void onRatingDialogPositiveClick(int value);

    void onRatingDialogNegativeClick();

    void onTrainingResultNotificationShow(String trainingId);

    void onTrainingResultNotificationClick(String trainingId);

    void onSurveyStrategyShow();

    void onSurveyStrategyClick(List<String> answers);
}
