/*
 * Reloads all goals, reminders and uid/local-id pairs from the goals manager, then passes them to
 * the reminder manager, which schedules goal reminders first and immortal reminders second.
 * IntentService runs onHandleIntent on its own worker thread, which matches the @WorkerThread
 * contract of both scheduling calls.
 */
package ru.garvara.calendar.goals.reminder;

import android.app.IntentService;
import android.content.Intent;
import android.util.Pair;

import java.util.List;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;

public final class ScheduleReminderService extends IntentService {

    public ScheduleReminderService() {
        super(ScheduleReminderService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The application object must implement IManagerFactory, or this cast throws
        // ClassCastException.
        IManagerFactory managerFactory = (IManagerFactory) getApplication();
        IGoalsManager goalsManager = managerFactory.getGoalsManager();
        List<Goal> goals = goalsManager.getGoals();
        List<Reminder> reminds = goalsManager.getReminders();
        List<Pair<Long, Uid>> uidLocalIdPairs = goalsManager.getUidLocalIdPairs();

        IGoalReminderManager goalReminderManager = managerFactory.getGoalReminderManager();

        goalReminderManager.scheduleGoalReminders(goals, reminds);
        goalReminderManager.scheduleImmortalReminders(goals, uidLocalIdPairs);
    }
}
