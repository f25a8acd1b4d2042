/*
 * Drives SettingsActivity under Robolectric the way a user does. setUp opens it with a selected
 * day and waits for the preference list to show. Each test then taps rows through click and pick,
 * which find a row in the list's adapter and drain the main looper after the tap. One test checks
 * that changed reminder times reach the alarm and the goal reminder service, and that Up carries
 * the day back to CalendarActivity. The other checks the locked immortal-reminders entry.
 * ShadowUpActivity stands in for Activity.navigateUpTo across the whole class, so the Up intent
 * can be read after the click.
 */
package ru.garvara.calendar.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.daystat.DayStatRemindService;
import ru.garvara.calendar.goals.reminder.ScheduleReminderService;
import ru.garvara.calendar.goals.reminder.immortal.ImmortalReminderSubsActivity;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.utils.CreationCause;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsActivityTest.ShadowUpActivity.class)
public class SettingsActivityTest {

    /**
     * Prefix of the preference keys; the tests append the name, as in KEY + "MORNING_REMIND".
     */
    private static final String KEY = "ru.garvara.calendar.preference.";
    /**
     * Extra names are written as literal strings, so the test pins the exact names. The day goes
     * out under this name in the opening intent and must come back under it in the Up intent.
     */
    private static final String EXTRA_SELECTED_DATE = "ru.garvara.calendar.intent.extra.SELECTED_DATE";
    private static final String EXTRA_CREATION_CAUSE = "ru.garvara.calendar.intent.extra.CREATION_CAUSE";

    private Application mApplication;
    private IManagerFactory mManagerFactory;
    /**
     * The day put in the opening intent; the Up intent must carry this same value.
     */
    private DateTime mDay;
    /**
     * Kept so a test can pause and resume the activity around its checks.
     */
    private ActivityController<SettingsActivity> mController;
    private SettingsActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        Host.setUp();
        mApplication = RuntimeEnvironment.getApplication();
        // The cast relies on the test application implementing IManagerFactory; if it does not,
        // setUp fails here with ClassCastException.
        mManagerFactory = (IManagerFactory) mApplication;
        // As CalendarActivity opens it, with the day on its page.
        mDay = mManagerFactory.getUtilsManager().getCurrentDate().plusDays(3);
        final Intent intent = new Intent(mApplication, SettingsActivity.class).putExtra(EXTRA_SELECTED_DATE, mDay);
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // list view exists for findViewById.
        mController = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        mActivity = mController.get();
        mList = (ListView) mActivity.findViewById(android.R.id.list);
        // The list shows once the store has told whether immortal reminders are unlocked.
        Host.idleUntil(() -> mList.getVisibility() == View.VISIBLE);
    }

    @Test
    public void changesReachTheSchedulersAndUpReturnsToTheCalendar() {
        pick(KEY + "MORNING_REMIND", "6:00");
        pick(KEY + "EVENING_REMIND", "23:00");
        // Forgets the services started while picking, so only services started from here on are
        // left.
        shadowOf(mApplication).clearStartedServices();
        // Pausing comes before the alarm check, because that check expects the new times to be
        // scheduled once the activity is paused.
        mController.pause();

        // The summaries move to the new times, the goal reminders are armed anew.
        assertEquals(next(6, 23), Host.alarmFor(DayStatRemindService.class).triggerAtTime);
        Host.runStartedService(ScheduleReminderService.class);

        // Resumed before the menu click, so the click reaches a running activity.
        mController.resume();
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        // Read from the static that the shadow filled during the click.
        final Intent up = ShadowUpActivity.sUpIntent;
        assertEquals(CalendarActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(CreationCause.UP_BUTTON, up.getSerializableExtra(EXTRA_CREATION_CAUSE));
        assertEquals(mDay, up.getSerializableExtra(EXTRA_SELECTED_DATE));
    }

    @Test
    public void lockedImmortalRemindersOpenTheSubscriptionScreen() {
        // The stand-in store sells nothing: the group holds the locked entry only.
        final PreferenceGroup group = (PreferenceGroup) mActivity.findPreference("immortal.reminders");
        assertEquals(1, group.getPreferenceCount());
        assertEquals("immortal.reminders.locked", group.getPreference(0).getKey());

        click("immortal.reminders.locked");
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ImmortalReminderSubsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CreationCause.SETTINGS, intent.getSerializableExtra(EXTRA_CREATION_CAUSE));
    }

    /**
     * The system's side of Up, which Robolectric leaves out: it takes the intent that goes to the
     * parent activity in the task.
     */
    @Implements(Activity.class)
    public static class ShadowUpActivity extends ShadowActivity {

        /**
         * Static because Robolectric creates the shadow instance itself, so the test reads the
         * value through the class.
         */
        static Intent sUpIntent;

        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            sUpIntent = upIntent;
            // Returning true reports that the parent was reached.
            return true;
        }
    }

    /**
     * Taps the row of the preference, as the user does.
     */
    @SuppressWarnings("deprecation")
    private void click(String key) {
        final Preference preference = mActivity.findPreference(key);
        final ListAdapter adapter = mList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matched by identity: the adapter hands out the Preference objects themselves, so ==
            // finds the row of this key.
            if (adapter.getItem(i) == preference) {
                // A disabled row would ignore the tap, so the test fails here with the key named.
                assertTrue(key + " enabled", preference.isEnabled());
                // getView builds a row view for the position, and performItemClick passes it with
                // its position and id as a real tap does.
                mList.performItemClick(adapter.getView(i, null, mList), i, adapter.getItemId(i));
                // Drains the main looper, so the dialog or activity start the click posts has
                // happened before the caller looks.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(key + " not listed");
    }

    /**
     * Taps the row, then the value in the dialog it opens.
     */
    private void pick(String key, String value) {
        click(key);
        // The latest dialog is the one this click opened, because click drained the looper first.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        final ListView items = dialog.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Compared with the shown text of each entry, so the value must be spelled as the list
            // displays it, such as 6:00.
            if (value.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, items.getItemIdAtPosition(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(value + " not offered for " + key);
    }

    /**
     * The next of the two hours on the clock.
     */
    private static long next(int morning, int evening) {
        // Long.MAX_VALUE starts the minimum, so the first hour always replaces it.
        long next = Long.MAX_VALUE;
        for (int hour : new int[]{morning, evening}) {
            final Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // An hour that has already passed today, or is exactly now, moves to tomorrow, so each
            // candidate lies in the future.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1);
            next = Math.min(next, calendar.getTimeInMillis());
        }
        return next;
    }

}
