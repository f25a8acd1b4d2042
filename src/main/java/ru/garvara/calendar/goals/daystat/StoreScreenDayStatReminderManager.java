/*
 * A no-op IDayStatReminderManager: neither method schedules an alarm nor posts a notification.
 */
package ru.garvara.calendar.goals.daystat;

import java.util.List;

import ru.garvara.calendar.entities.Goal;

public class StoreScreenDayStatReminderManager implements IDayStatReminderManager {
    @Override
    public void resetDayStatReminders() {

    }

    @Override
    public void showDayStatReminder(List<Goal> todayGoals) {

    }
}
