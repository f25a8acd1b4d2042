/*
 * Turns feedback events from the rating dialog, the survey and the training-result notification
 * into named events sent through the tracker wrapper inherited from FlurryAnalyticsPlugin. Each
 * callback builds its own parameter map, if it needs one, and makes a single logEvent call. The
 * plugin keeps no state between calls beyond that wrapper.
 */
package ru.garvara.calendar.feedback.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garvara.calendar.analytics.FlurryAnalyticsPlugin;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;

public final class FeedbackFlurryAnalyticsPlugin extends FlurryAnalyticsPlugin implements IFeedbackAnalyticsPlugin {

    /**
     * These strings are the event names exactly as logged, so renaming one changes the name under
     * which later events are recorded.
     */
    private static final String RATING_DIALOG_SHOW = "Rating Dialog Show";
    private static final String RATING_DIALOG_POSITIVE_CLICK = "Rating Dialog Positive Click";
    private static final String RATING_DIALOG_NEGATIVE_CLICK = "Rating Dialog Negative Click";

    private static final String PARAM_RATING = "Rating";

    private static final String SURVEY_STRATEGY_SHOW = "Survey Strategy Show";
    private static final String SURVEY_STRATEGY_CLICK = "Survey Strategy Click";

    private static final String TRAINING_NOTIFICATION_SHOW = "Training Feedback Notification Show";
    private static final String TRAINING_NOTIFICATION_CLICK = "Training Feedback Notification Click";

    private static final String PARAM_TRAINING = "Training";
    private static final String PARAM_ANSWERS = "Answers";

    public FeedbackFlurryAnalyticsPlugin(FlurryTrackerWrapper trackerWrapper) {
        super(trackerWrapper);
    }

    @Override
    public void onRatingDialogShow() {
        mTrackerWrapper.logEvent(RATING_DIALOG_SHOW);
    }

    @Override
    public void onRatingDialogPositiveClick(int value) {
        Map<String, String> params = new HashMap<>();
        // The rating is sent as decimal text, so a value of 4 is logged as Rating = "4".
        params.put(PARAM_RATING, String.valueOf(value));
        mTrackerWrapper.logEvent(RATING_DIALOG_POSITIVE_CLICK, params);
    }

    @Override
    public void onRatingDialogNegativeClick() {
        mTrackerWrapper.logEvent(RATING_DIALOG_NEGATIVE_CLICK);
    }

    @Override
    public void onTrainingResultNotificationShow(String trainingId) {
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null id into the text "null", so the Training parameter is
        // always present.
        params.put(PARAM_TRAINING, String.valueOf(trainingId));
        mTrackerWrapper.logEvent(TRAINING_NOTIFICATION_SHOW, params);
    }

    @Override
    public void onTrainingResultNotificationClick(String trainingId) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_TRAINING, String.valueOf(trainingId));
        mTrackerWrapper.logEvent(TRAINING_NOTIFICATION_CLICK, params);
    }

    @Override
    public void onSurveyStrategyShow() {
        mTrackerWrapper.logEvent(SURVEY_STRATEGY_SHOW);
    }

    @Override
    public void onSurveyStrategyClick(List<String> answers) {
        // Joins the answers with a comma and a space, so ["Yes", "Often"] becomes "Yes, Often". An
        // empty list still sends the Answers parameter, with an empty string, and a null list
        // throws in the for-each.
        StringBuilder sb = new StringBuilder();
        for (String answer : answers) {
            // The separator is decided by whether the builder already holds text, not by position.
            // An empty first answer therefore leaves the builder empty, and no separator goes
            // before the second answer.
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(answer);
        }
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_ANSWERS, sb.toString());
        mTrackerWrapper.logEvent(SURVEY_STRATEGY_CLICK, params);
    }

}
