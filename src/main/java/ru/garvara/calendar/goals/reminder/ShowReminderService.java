package ru.garvara.calendar.goals.reminder;

import android.app.IntentService;
import android.content.Intent;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.factory.IManagerFactory;

/**
 * Shows the reminder for the single goal passed as a Parcelable under EXTRA_GOAL.
 */
public final class ShowReminderService extends IntentService {

    public static final String EXTRA_GOAL = "ru.garvara.calendar.intent.extra.GOAL";

    public ShowReminderService() {
        super(ShowReminderService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IManagerFactory managerFactory = (IManagerFactory) getApplication();
        IGoalReminderManager goalReminderManager = managerFactory.getGoalReminderManager();
        // This is null when the extra is absent, and it is passed on unchecked.
        Goal goal = intent.getParcelableExtra(EXTRA_GOAL);
        goalReminderManager.showGoalReminder(goal);
        // Only the nearest reminder is ever armed, so the next one is armed once this one is
        // shown, as the day-stat chain does; otherwise a goal's second reminder never fires.
        goalReminderManager.resetReminders();
    }
}
