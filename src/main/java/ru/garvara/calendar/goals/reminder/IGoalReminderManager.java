/*
 * Defines the contract for showing, scheduling and resetting goal reminders, and for reporting
 * whether immortal reminders are unlocked. The threading annotations are lint hints that mark
 * which methods expect a worker thread and which expect the UI thread.
 */
package ru.garvara.calendar.goals.reminder;

import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.util.Pair;

import java.util.List;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.Uid;

public interface IGoalReminderManager {
    public static final String IMMORTAL_REMINDERS_1_MONTH_OLD = "immortal.reminds.month";
    /**
     * IMMORTAL_REMINDERS_1_MONTH and IMMORTAL_REMINDERS_1_YEAR are the product ids that the
     * subscription screen hands to the purchase flow.
     */
    public static final String IMMORTAL_REMINDERS_1_MONTH = "immortal.reminds.month.2";
    public static final String IMMORTAL_REMINDERS_1_YEAR_OLD = "immortal.reminds.year";
    public static final String IMMORTAL_REMINDERS_1_YEAR = "immortal.reminds.year.2";

    public static final String SIMPLE_PRODUCT_TEST = "simple.product.test";
    public static final String SUBSCRIPTION_TEST = "subscription.test";

    @WorkerThread
    void showGoalReminder(Goal goal);

    @UiThread
    void stopSounds();

    @WorkerThread
    void scheduleGoalReminders(List<Goal> goals, List<Reminder> reminds);

    @WorkerThread
    void scheduleImmortalReminders(List<Goal> goals, List<Pair<Long, Uid>> uidLocalIdPairs);

    @UiThread
    void resetReminders();

    boolean areImmortalRemindersUnlocked();
}
