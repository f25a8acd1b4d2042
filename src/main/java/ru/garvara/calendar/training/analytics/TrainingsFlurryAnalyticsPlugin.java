/*
 * Sends trainings analytics through the tracker wrapper passed to the base plugin. Screen start
 * events are logged with the timed flag set and closed by endTimedEvent under the identical name,
 * so each stop method must rebuild exactly the string its start method built. Per-training names
 * insert the product id into a template; for product id p the start event is "Training p Start".
 */
package ru.garvara.calendar.training.analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.garvara.calendar.analytics.FlurryAnalyticsPlugin;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;
import ru.garvara.calendar.utils.CreationCause;

public class TrainingsFlurryAnalyticsPlugin extends FlurryAnalyticsPlugin implements ITrainingsAnalyticsPlugin {
    private static final String TRAININGS_LIST_START = "Trainings List Start";
    private static final String TRAINING_START = "Training %s Start";
    private static final String TRAINING_BUY_CLICK = "Training %s Buy Click";

    public TrainingsFlurryAnalyticsPlugin(FlurryTrackerWrapper trackerWrapper) {
        super(trackerWrapper);
    }

    @Override
    public void onTrainingsListScreenStart() {
        mTrackerWrapper.logEvent(TRAININGS_LIST_START, true);
    }

    @Override
    public void onTrainingsListScreenStop() {
        mTrackerWrapper.endTimedEvent(TRAININGS_LIST_START);
    }

    @Override
    public void onTrainingScreenStart(CreationCause cause, String productId) {
        Map<String, String> params = new HashMap<>();
        // cause must be non-null, since its name() is read; the cause travels as a parameter, not
        // in the event name, so one training keeps one event name whatever the cause.
        params.put("Creation Cause", cause.name());

        String event = String.format(Locale.US, TRAINING_START, productId);

        mTrackerWrapper.logEvent(event, params, true);
    }

    @Override
    public void onTrainingScreenStop(String productId) {
        // Rebuilt from the same template and product id so the end call matches the timed event
        // opened in onTrainingScreenStart.
        String event = String.format(Locale.US, TRAINING_START, productId);

        mTrackerWrapper.endTimedEvent(event);
    }

    @Override
    public void onTrainingBuyClick(CreationCause cause, String productId) {
        Map<String, String> params = new HashMap<>();
        params.put("Creation Cause", cause.name());

        String event = String.format(Locale.US, TRAINING_BUY_CLICK, productId);

        // Buy clicks are single untimed events with no matching end call.
        mTrackerWrapper.logEvent(event, params);
    }
}
