/*
 * Checks the chain of morning and evening summaries. The test writes reminder times into the app's
 * settings file, fires the alarm armed for DayStatRemindService, runs the started service and
 * reads the notification with id 2. Times are set as minutes from now, so each firing meets the
 * morning or the evening time in the current minute. The test also checks that each firing arms
 * the next alarm, and that switching summaries off stops the notification while the alarm is still
 * armed.
 */
package ru.garvara.calendar.goals.daystat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.main.CalendarActivity;

@RunWith(RobolectricTestRunner.class)
public class DayStatRemindServiceTest {

    /**
     * Settings keys are this prefix followed by names such as MORNING_REMIND.
     */
    private static final String KEY = "ru.garvara.calendar.preference.";

    private Application mApplication;
    private IManagerFactory mManagerFactory;
    private DateTime mToday;
    private SharedPreferences mSettings;
    private ShadowAlarmManager mAlarms;
    private NotificationManager mNotificationManager;

    @Before
    public void setUp() {
        Host.setUp();
        mApplication = RuntimeEnvironment.getApplication();
        mManagerFactory = (IManagerFactory) mApplication;
        // The app's current date, on which the test goals are placed.
        mToday = mManagerFactory.getUtilsManager().getCurrentDate();
        // The file SettingsActivity writes.
        mSettings = mApplication.getSharedPreferences(mApplication.getPackageName(), Context.MODE_PRIVATE);
        mAlarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        mNotificationManager = (NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void summariesComeAtTheSetTimesWithTheCountOfOpenGoals() {
        final IGoalsManager goalsManager = mManagerFactory.getGoalsManager();
        // Of the four goals, the two unreached ones dated today make the count of 2 in the texts
        // below.
        final FullGoal reached = new FullGoal(new Goal("Reached", mToday));
        reached.goal.setReached(true);
        goalsManager.addFullGoal(reached);
        goalsManager.addFullGoal(new FullGoal(new Goal("Open 1", mToday)));
        goalsManager.addFullGoal(new FullGoal(new Goal("Open 2", mToday)));
        goalsManager.addFullGoal(new FullGoal(new Goal("Tomorrow", mToday.plusDays(1))));
        // Commits the added goals so the service counts them.
        goalsManager.commitPendingOperations();

        // The morning summary set a minute ahead: the app arms the alarm for it.
        setTimes(1, 2);
        // With morning one minute ahead and evening two, reset arms the alarm for the start of the
        // next minute.
        mManagerFactory.getDayStatReminderManager().resetDayStatReminders();
        assertEquals(minuteStart(1), Host.alarmFor(DayStatRemindService.class).triggerAtTime);

        // The morning time comes (it is set to this minute): the summary of two open goals.
        setTimes(0, 1);
        Notification notification = fireDayStatAlarm();
        assertEquals("Good morning", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 goals planned for today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CalendarActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // It arms the evening one.
        assertEquals(minuteStart(1), Host.alarmFor(DayStatRemindService.class).triggerAtTime);

        // Evening is now the current minute, so the evening summary shows.
        setTimes(1, 0);
        notification = fireDayStatAlarm();
        assertEquals("Good evening", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 goals still open today", notification.extras.getString(Notification.EXTRA_TEXT));

        // Switched off, singly or all: nothing shows, but the chain goes on.
        mSettings.edit().putBoolean(KEY + "EVENING_REMIND_ON", false).commit();
        setTimes(1, 0);
        assertNull(fireDayStatAlarm());
        // Evening is back on, but NOTIFICATION_ON false stops the morning summary as well; the
        // next alarm is still armed a minute ahead.
        mSettings.edit().putBoolean(KEY + "EVENING_REMIND_ON", true).putBoolean(KEY + "NOTIFICATION_ON", false).commit();
        setTimes(0, 1);
        assertNull(fireDayStatAlarm());
        assertEquals(minuteStart(1), Host.alarmFor(DayStatRemindService.class).triggerAtTime);
    }

    /**
     * The morning and evening times, that many minutes from now.
     */
    private void setTimes(int morning, int evening) {
        // commit writes the times before the service reads them.
        mSettings.edit().putString(KEY + "MORNING_REMIND", minutesFromNow(morning))
                .putString(KEY + "EVENING_REMIND", minutesFromNow(evening)).commit();
    }

    /**
     * "H:mm" of the minute that many minutes from now; near the end of a minute it first waits
     * for the next, so the step runs within the minute it set.
     */
    private static String minutesFromNow(int minutes) {
        // The milliseconds left in the current minute; at 59.5 s, left is 500, so the method
        // sleeps into the next minute before reading the clock.
        final long left = 60000 - System.currentTimeMillis() % 60000;
        if (left < 2000) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        final Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.MINUTE, minutes);
        // The hour is unpadded and the minute padded to two digits, so 9 hours 5 minutes gives
        // "9:05".
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
    }

    /**
     * The start of the minute that many minutes from now, which the armed alarm's trigger time
     * must equal.
     */
    private static long minuteStart(int minutesFromNow) {
        final Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.MINUTE, minutesFromNow);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The system delivers the alarm, which starts DayStatRemindService; gives the summary shown.
     */
    private Notification fireDayStatAlarm() {
        // Clearing first means a null from getNotification(2) shows that this firing posted
        // nothing.
        mNotificationManager.cancelAll();
        mAlarms.fireAlarm(Host.alarmFor(DayStatRemindService.class));
        Host.runStartedService(DayStatRemindService.class);
        return shadowOf(mNotificationManager).getNotification(2);
    }
}
