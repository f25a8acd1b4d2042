/*
 * Implements the reminder contract with methods that do nothing, so no reminder is ever shown,
 * scheduled or reset through it. It also reports immortal reminders as locked.
 */
package ru.garvara.calendar.goals.reminder;

import android.util.Pair;

import java.util.List;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.Uid;

public class StoreScreenGoalReminderManager implements IGoalReminderManager {

    @Override
    public void showGoalReminder(Goal goal) {

    }

    @Override
    public void stopSounds() {

    }

    @Override
    public void scheduleGoalReminders(List<Goal> goals, List<Reminder> reminds) {

    }

    @Override
    public void resetReminders() {

    }

    @Override
    public boolean areImmortalRemindersUnlocked() {
        // This is a constant false, so a subscription screen reading from this manager keeps its
        // buy buttons visible.
        return false;
    }

    @Override
    public void scheduleImmortalReminders(List<Goal> goals, List<Pair<Long, Uid>> uidLocalIdPairs) {

    }



}
