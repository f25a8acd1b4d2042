/*
 * Exercises the goal reminder manager under Robolectric, both end to end and through direct calls.
 * End to end, a committed goal arms an alarm, the fired alarm shows a notification, and a tap on
 * it opens the goal. Direct calls check which reminder gets armed and which notifications need a
 * subscription. Each test starts from Host.setUp, and the fields are read afterwards. The
 * application doubles as the manager factory, and the alarm and notification managers are reached
 * through their Robolectric shadows, so tests can inspect and fire alarms. Armed trigger times are
 * compared only to the minute.
 */
package ru.garvara.calendar.goals.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.billing.IProductManager;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.single.SingleGoalActivity;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.utils.CreationCause;

@RunWith(RobolectricTestRunner.class)
public class DefaultGoalReminderManagerTest {

    /**
     * Milliseconds in one minute; times are divided by it so that an alarm armed anywhere inside
     * the reminder's minute still matches.
     */
    private static final long MINUTE = 60 * 1000;

    private Application mApplication;
    private IManagerFactory mManagerFactory;
    private ShadowAlarmManager mAlarms;
    private ShadowNotificationManager mNotifications;
    /**
     * Today's date as the app's utils manager reports it; goals built here are dated with it
     * unless a test shifts it.
     */
    private DateTime mToday;

    @Before
    public void setUp() {
        Host.setUp();
        mApplication = RuntimeEnvironment.getApplication();
        // The application object is cast to the factory, so every manager used here is the one the
        // app itself uses.
        mManagerFactory = (IManagerFactory) mApplication;
        mAlarms = shadowOf((AlarmManager) mApplication.getSystemService(Context.ALARM_SERVICE));
        mNotifications = shadowOf((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE));
        mToday = mManagerFactory.getUtilsManager().getCurrentDate();
    }

    @Test
    public void goalWithTwoRemindersNotifiesInTurnAndTapOpensTheGoal() throws Exception {
        // The store and the goal DB are ready, as on a device that has run the app before.
        Host.inBackground(() -> {
            // The block returns null only because Host.inBackground takes a task that yields a
            // value.
            mManagerFactory.getProductManager().prepareIfNeeded();
            return null;
        });
        // An unrelated goal without reminders is stored first, so the title check in fireReminder
        // shows that the shown reminder belongs to the right goal.
        addGoal("Read a book");
        // The first reminder is two seconds ahead (time enough to arm it on a busy machine), so
        // the clock passes it while the test runs.
        final long first = System.currentTimeMillis() + 2000;
        // Five minutes later falls in a different minute: a first reminder at 10:00:02 gives
        // 10:05:02, so fireReminder can tell the two alarms apart.
        final long second = first + 5 * MINUTE;
        // addGoal returns the stored copy, so its id is the database id that the tap intent must
        // carry.
        final Goal goal = addGoal("Run 5 km", first, second);
        // The commit started ScheduleReminderService, which arms the first reminder only.
        Host.runStartedService(ScheduleReminderService.class);
        // Clearing the recorded service starts means the next runStartedService can only see
        // starts made after this point.
        shadowOf(mApplication).clearStartedServices();
        // Sleeps until one millisecond past the first reminder; Math.max keeps the argument at
        // zero or more if that moment already passed, since Thread.sleep rejects negative values.
        Thread.sleep(Math.max(0, first - System.currentTimeMillis() + 1));
        fireReminder(first);
        // The user dismisses it; showing it armed the second.
        ((NotificationManager) mApplication.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Host.runStartedService(ScheduleReminderService.class);
        final Notification notification = fireReminder(second);

        // The tap: the goal on top, CalendarActivity on today's page under it.
        notification.contentIntent.send();
        final Intent goalIntent = shadowOf(mApplication).getNextStartedActivity();
        // The default of -1 makes a missing extra fail the comparison instead of matching.
        assertEquals(goal.id, goalIntent.getLongExtra("ru.garvara.calendar.intent.extra.GOAL_ID", -1));
        final Intent calendarIntent = shadowOf(mApplication).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendarIntent.getComponent().getClassName());
        assertEquals(CreationCause.NOTIFICATION,
                calendarIntent.getSerializableExtra("ru.garvara.calendar.intent.extra.CREATION_CAUSE"));
        // Building the goal screen from the captured intent checks that its extras are enough to
        // load the goal; idleUntil waits until the title appears among the screen's texts.
        final SingleGoalActivity activity = Robolectric.buildActivity(SingleGoalActivity.class, goalIntent).setup().get();
        Host.idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Run 5 km"));
    }

    @Test
    public void armsOnlyTheNearestFutureReminderOfAnOpenGoal() {
        final IGoalReminderManager manager = mManagerFactory.getGoalReminderManager();
        final Goal reached = goal(1, mToday);
        reached.setReached(true);
        final Goal open = goal(2, mToday);
        final long now = System.currentTimeMillis();
        // Worked case: the +10 reminder belongs to a reached goal, the -10 one is past, the +5 one
        // points at goal 99, which is not in the goal list, and +30 beats +40, so only +30 may be
        // armed.
        final List<Reminder> reminders = Arrays.asList(reminder(now + 10 * MINUTE, reached),
                reminder(now - 10 * MINUTE, open), reminder(now + 40 * MINUTE, open),
                reminder(now + 30 * MINUTE, open), reminder(now + 5 * MINUTE, goal(99, mToday)));

        manager.scheduleGoalReminders(Arrays.asList(reached, open), reminders);
        assertEquals((now + 30 * MINUTE) / MINUTE, Host.alarmFor(ShowReminderService.class).triggerAtTime / MINUTE);
        // The alarm's pending intent keeps the intent it will start; the goal parcelled into it
        // must be the open goal, id 2.
        final Intent armed = shadowOf(Host.alarmFor(ShowReminderService.class).operation).getSavedIntent();
        assertEquals(2, ((Goal) armed.getParcelableExtra(ShowReminderService.EXTRA_GOAL)).id);
        // On KitKat, whose plain alarms may come late, it is armed exact as well.
        final int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced through reflection for one call and restored right after it, so later
        // code sees the real level; the alarm was armed before the restore.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        manager.scheduleGoalReminders(Arrays.asList(reached, open), reminders);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // A window length of zero means the alarm was set exact rather than inexact.
        assertEquals(0, Host.alarmFor(ShowReminderService.class).getWindowLengthMs());

        // Once the goal is reached nothing is left to remind of, and the old alarm goes.
        open.setReached(true);
        manager.scheduleGoalReminders(Arrays.asList(reached, open), reminders);
        // The same reminders now give no alarm at all, so scheduling cancels the alarm it armed
        // before instead of only skipping a new one.
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void immortalAndAlarmRemindersStayBehindTheSubscription() throws Exception {
        final Goal open = goal(1, mToday);
        // The second goal is dated tomorrow, so only the first can qualify for an immortal
        // notification.
        final List<Goal> goals = Arrays.asList(open, goal(2, mToday.plusDays(1)));
        final List<Pair<Long, Uid>> noUids = Collections.emptyList();

        // The stand-in store sells nothing: a plain reminder, no immortal notifications.
        final IGoalReminderManager locked = mManagerFactory.getGoalReminderManager();
        Host.inBackground(() -> {
            locked.showGoalReminder(open);
            locked.scheduleImmortalReminders(goals, noUids);
            return null;
        });
        // A clear FLAG_NO_CLEAR bit means the user can swipe this reminder away; a count of one
        // shows scheduleImmortalReminders posted nothing more.
        assertEquals(0, mNotifications.getNotification(1).flags & Notification.FLAG_NO_CLEAR);
        assertEquals(1, mNotifications.size());

        // A subscription made paid by the test alone.
        final IProductManager paid = (IProductManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IProductManager.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
        // Built by hand with the app's own goals and utils managers, so only the product manager
        // differs from the locked one.
        final IGoalReminderManager unlocked = new DefaultGoalReminderManager(mApplication,
                mManagerFactory.getGoalsManager(), paid, mManagerFactory.getUtilsManager());
        unlocked.showGoalReminder(open);
        assertEquals(Notification.FLAG_NO_CLEAR, mNotifications.getNotification(1).flags & Notification.FLAG_NO_CLEAR);
        // The immortal notification is tagged with the goal id: the open goal dated today gets
        // one, goal 2 dated tomorrow gets none.
        unlocked.scheduleImmortalReminders(goals, noUids);
        assertNotNull(mNotifications.getNotification("1", 4));
        assertNull(mNotifications.getNotification("2", 4));

        // Reached, or switched off in Settings: the immortal notification goes.
        open.setReached(true);
        unlocked.scheduleImmortalReminders(goals, noUids);
        assertNull(mNotifications.getNotification("1", 4));
        open.setReached(false);
        // commit() writes the preference synchronously, so the next scheduling call already sees
        // it switched off.
        mApplication.getSharedPreferences(mApplication.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("ru.garvara.calendar.preference.IMMORTAL_NOTIFICATION_ON", false).commit();
        unlocked.scheduleImmortalReminders(goals, noUids);
        assertNull(mNotifications.getNotification("1", 4));
    }

    /**
     * The system fires the alarm set for the reminder's minute; gives the reminder shown.
     */
    private Notification fireReminder(long millis) {
        // Takes the alarm Host.alarmFor finds for ShowReminderService, checks its minute, fires
        // it, and runs the service it started; the reminder is then read as notification 1 and
        // must carry the goal title as its text.
        final ShadowAlarmManager.ScheduledAlarm alarm = Host.alarmFor(ShowReminderService.class);
        assertEquals(millis / MINUTE, alarm.triggerAtTime / MINUTE);
        mAlarms.fireAlarm(alarm);
        Host.runStartedService(ShowReminderService.class);
        final Notification notification = mNotifications.getNotification(1);
        assertEquals("Run 5 km", notification.extras.getString(Notification.EXTRA_TEXT));
        return notification;
    }

    /**
     * Stores a goal dated today with one reminder per given instant, commits, and finds the stored
     * copy by title; with duplicate titles the first match is returned, and an absent title throws
     * AssertionError.
     */
    private Goal addGoal(String title, long... reminderMillis) {
        final FullGoal fullGoal = new FullGoal(new Goal(title, mToday));
        for (long millis : reminderMillis) fullGoal.reminders.add(reminder(millis, fullGoal.goal));
        mManagerFactory.getGoalsManager().addFullGoal(fullGoal);
        mManagerFactory.getGoalsManager().commitPendingOperations();
        for (Goal goal : mManagerFactory.getGoalsManager().getGoals()) {
            if (goal.title.equals(title)) return goal;
        }
        throw new AssertionError(title + " not stored");
    }

    /**
     * Builds a goal with a fixed id and without storing it, for calls that take goals directly.
     */
    private static Goal goal(long id, DateTime date) {
        return new Goal(id, "Goal " + id, null, false, date, null, false);
    }

    private static Reminder reminder(long millis, Goal goal) {
        // DateTime.forInstant turns the milliseconds into a local date-time in the default time
        // zone; the goal is linked only by its id.
        return new Reminder(DateTime.forInstant(millis, TimeZone.getDefault()), null, goal.id);
    }

    /**
     * Collects the text of every TextView under the view, depth first, each followed by a newline.
     * Any other non-group view adds nothing, and the instanceof test in the loop condition stops
     * descent at such views.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            builder.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return builder.toString();
    }
}
