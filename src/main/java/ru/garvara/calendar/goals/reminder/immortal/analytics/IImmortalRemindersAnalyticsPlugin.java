/*
 * Declares the analytics callbacks for the immortal-reminders screen under the plugin id ID:
 * screen start and stop, plus a subscription-button click carrying the product SKU and a creation
 * cause.
 */
package ru.garvara.calendar.goals.reminder.immortal.analytics;

import ru.garvara.calendar.analytics.IAnalyticsPlugin;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CreationCause;

public interface IImmortalRemindersAnalyticsPlugin extends IAnalyticsPlugin {
    int ID = R.id.immortal_reminders_analytics_plugin;

    void onImmortalRemindersScreenStart(CreationCause creationCause);

    void onImmortalRemindersScreenStop();

    void onImmortalReminderSubscriptionButtonClick(String sku, CreationCause creationCause);
}
