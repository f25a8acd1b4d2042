/*
 * Reports immortal-reminders screen activity through the inherited mTrackerWrapper. Screen start
 * logs a timed event with the creation cause as a parameter, and screen stop ends it by the same
 * constant name, so start must come before stop for a duration to close. Button clicks log a
 * plain, untimed event whose name embeds the SKU.
 */
package ru.garvara.calendar.goals.reminder.immortal.analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ru.garvara.calendar.analytics.FlurryAnalyticsPlugin;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;
import ru.garvara.calendar.utils.CreationCause;

public class ImmortalRemindersFlurryAnalyticsPlugin extends FlurryAnalyticsPlugin implements IImmortalRemindersAnalyticsPlugin {
    private static final String IMMORTAL_REMINDERS_SCREEN_START = "IMR Screen Start";
    private static final String IMMORTAL_REMINDERS_SUBSCRIPTION_BUTTON_CLICK = "IMR %s Buy Click";

    public ImmortalRemindersFlurryAnalyticsPlugin(FlurryTrackerWrapper trackerWrapper) {
        super(trackerWrapper);
    }

    @Override
    public void onImmortalRemindersScreenStart(CreationCause creationCause) {
        Map<String, String> map = new HashMap<>();
        // creationCause.name() needs a non-null cause; the enum constant name becomes the
        // parameter value.
        map.put("Creation Cause", creationCause.name());

        mTrackerWrapper.logEvent(IMMORTAL_REMINDERS_SCREEN_START, map, true);
    }

    @Override
    public void onImmortalRemindersScreenStop() {
        mTrackerWrapper.endTimedEvent(IMMORTAL_REMINDERS_SCREEN_START);
    }

    @Override
    public void onImmortalReminderSubscriptionButtonClick(String sku, CreationCause creationCause) {
        // Locale.US keeps the event name the same on every device locale; for sku "monthly" the
        // name becomes "IMR monthly Buy Click".
        String tag = String.format(Locale.US,IMMORTAL_REMINDERS_SUBSCRIPTION_BUTTON_CLICK, sku);
        Map<String, String> map = new HashMap<>();
        map.put("Creation Cause", creationCause.name());

        mTrackerWrapper.logEvent(tag, map);
    }
}
