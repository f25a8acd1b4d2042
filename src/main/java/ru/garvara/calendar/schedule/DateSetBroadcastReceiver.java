/*
 * Re-schedules all time-based work when the broadcast arrives. It gets its managers from the
 * Application object, which must implement IManagerFactory or the cast fails. It then resets
 * widget updates and refreshes the widget at once, and resets day-stat reminders and goal
 * reminders so that their alarms follow the new clock.
 */
package ru.garvara.calendar.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.garvara.calendar.appwidget.IAppWidgetReloadManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.daystat.IDayStatReminderManager;
import ru.garvara.calendar.goals.reminder.IGoalReminderManager;

public final class DateSetBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        IManagerFactory managerFactory = (IManagerFactory) context.getApplicationContext();

        IAppWidgetReloadManager appWidgetReloadManager = managerFactory.getAppWidgetReloadManager();
        appWidgetReloadManager.resetAppWidgetUpdate();
        appWidgetReloadManager.updateAppWidget();

        IDayStatReminderManager dayStatReminderManager = managerFactory.getDayStatReminderManager();
        dayStatReminderManager.resetDayStatReminders();

        IGoalReminderManager goalReminderManager = managerFactory.getGoalReminderManager(); // changes system clock -> changes alarms to set
        goalReminderManager.resetReminders();
	}
}
