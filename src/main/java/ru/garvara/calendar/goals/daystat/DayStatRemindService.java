/*
 * Runs when the day-stat alarm starts this service: it takes the managers from the application
 * object, loads the goals for the current date and passes them to showDayStatReminder. The
 * application object must implement IManagerFactory, or the cast throws ClassCastException.
 */
package ru.garvara.calendar.goals.daystat;

import android.app.IntentService;
import android.content.Intent;

import hirondelle.date4j.DateTime;

import java.util.List;

import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.utils.IUtilsManager;

public class DayStatRemindService extends IntentService {

    public DayStatRemindService() {
        super(DayStatRemindService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IManagerFactory managerFactory = ((IManagerFactory) getApplication());
        IGoalsManager goalsManager = managerFactory.getGoalsManager();
        IDayStatReminderManager dayStatReminderManager = managerFactory.getDayStatReminderManager();
        IUtilsManager utilsManager = managerFactory.getUtilsManager();

        // The date comes from the utils manager, so it is the same "today" that the reminder
        // manager puts into the notification's intent.
        DateTime today = utilsManager.getCurrentDate();
        List<Goal> todayGoals = goalsManager.getGoalsForDay(today);
        dayStatReminderManager.showDayStatReminder(todayGoals);
    }
}
