/*
 * Checks that a time broadcast and a time-zone broadcast re-arm the reminder and summary alarms
 * and tell the widget to redraw. A goal with a noon reminder two days ahead is stored, then each
 * broadcast is sent, the main looper is idled and the started ScheduleReminderService is run. The
 * reminder alarm must move by the zone offset, and the summary alarm must match the next 9:00 or
 * 18:00 on the current zone's clock. The default zone is JVM-wide, so setUp saves it and tearDown
 * puts it back.
 */
package ru.garvara.calendar.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.appwidget.CalendarWidgetProvider;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.daystat.DayStatRemindService;
import ru.garvara.calendar.goals.reminder.ScheduleReminderService;
import ru.garvara.calendar.goals.reminder.ShowReminderService;

@RunWith(RobolectricTestRunner.class)
public class DateSetBroadcastReceiverTest {

    private TimeZone mDeviceZone;
    private Application mApplication;

    @Before
    public void setUp() {
        mDeviceZone = TimeZone.getDefault();
        // The test starts at GMT+3, so the later move to GMT-4 is a seven-hour shift.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        Host.setUp();
        mApplication = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDeviceZone);
    }

    @Test
    public void aZoneChangeRearmsTheSummariesTheRemindersAndTheWidget() {
        final IManagerFactory managerFactory = (IManagerFactory) mApplication;
        // A reminder at noon the day after tomorrow, wall time as the goal screen stores it.
        final DateTime date = managerFactory.getUtilsManager().getCurrentDate().plusDays(2);
        final FullGoal fullGoal = new FullGoal(new Goal("Call mum", date));
        fullGoal.reminders.add(new Reminder(new DateTime(date.getYear(), date.getMonth(), date.getDay(), 12, 0, 0, 0), null, 0));
        managerFactory.getGoalsManager().addFullGoal(fullGoal);
        managerFactory.getGoalsManager().commitPendingOperations();

        receive(Intent.ACTION_TIME_CHANGED);
        // The reminder's trigger time in GMT+3, kept as the baseline for the shift.
        final long reminder = Host.alarmFor(ShowReminderService.class).triggerAtTime;
        assertEquals(nextSummary(), Host.alarmFor(DayStatRemindService.class).triggerAtTime);

        // Seven hours to the west: the same wall times come seven hours later.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-04:00"));
        receive(Intent.ACTION_TIMEZONE_CHANGED);
        // Compared in whole minutes. For example, noon at GMT+3 is 09:00 UTC, and noon at GMT-4 is
        // 16:00 UTC, 420 minutes later.
        assertEquals(7 * 60, Host.alarmFor(ShowReminderService.class).triggerAtTime / 60000 - reminder / 60000);
        assertEquals(nextSummary(), Host.alarmFor(DayStatRemindService.class).triggerAtTime);
        // And the widget is told to redraw.
        final List<Intent> broadcasts = shadowOf(mApplication).getBroadcastIntents();
        assertEquals(CalendarWidgetProvider.ACTION_TIME_UPDATE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    /**
     * The system broadcasts the change; the goal reminders are re-armed by the service it starts.
     */
    private void receive(String action) {
        // Cleared first, so the service run below is the one this broadcast started.
        shadowOf(mApplication).clearStartedServices();
        mApplication.sendBroadcast(new Intent(action));
        // Idling delivers the broadcast to its receiver before the service is run.
        shadowOf(Looper.getMainLooper()).idle();
        Host.runStartedService(ScheduleReminderService.class);
    }

    /**
     * The next of the default summary times, 9:00 and 18:00, on the wall clock of the zone.
     */
    private static long nextSummary() {
        // A new GregorianCalendar uses the default zone in force at that moment, so the expected
        // time follows whichever zone the test set.
        final Calendar now = new GregorianCalendar();
        final Calendar next = (Calendar) now.clone();
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        if (hour >= 18) next.add(Calendar.DAY_OF_MONTH, 1);
        // Before 9:00 the next summary is today at 9:00, and from 9:00 to 17:59 it is today at
        // 18:00. At 18:00 or later it is 9:00 the next day; for example, 19:30 gives tomorrow
        // 9:00.
        next.set(Calendar.HOUR_OF_DAY, hour >= 9 && hour < 18 ? 18 : 9);
        next.set(Calendar.MINUTE, 0);
        return next.getTimeInMillis();
    }

}
