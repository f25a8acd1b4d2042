/*
 * Runs the create screen as the day list's add button opens it, with a goal page and an event page
 * in tabs, and drives its list rows through the EntityScreen helpers. Each test fills rows by
 * adapter position, presses Done and reads what the goals or events manager stored. Saving
 * finishes the activity first and stores later, so those reads wait through Host.idleUntil. Other
 * tests check the error toasts, leaving without a dialog, and a goal page that works with calendar
 * permissions denied.
 */
package ru.garvara.calendar.common.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.garvara.calendar.common.single.EntityScreen.at;
import static ru.garvara.calendar.common.single.EntityScreen.click;
import static ru.garvara.calendar.common.single.EntityScreen.dialog;
import static ru.garvara.calendar.common.single.EntityScreen.done;
import static ru.garvara.calendar.common.single.EntityScreen.pickDate;
import static ru.garvara.calendar.common.single.EntityScreen.pickTime;
import static ru.garvara.calendar.common.single.EntityScreen.setReminder;
import static ru.garvara.calendar.common.single.EntityScreen.storedReminders;
import static ru.garvara.calendar.common.single.EntityScreen.type;

import android.Manifest;
import android.content.Intent;
import android.provider.CalendarContract.Reminders;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.events.single.SingleEventFragment;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.goals.single.SingleGoalFragment;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.core.BaseActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateEntityActivityTest {

    /**
     * Read straight from the managers the app uses, so the tests check stored rows rather than
     * screen state.
     */
    private IGoalsManager mGoals;
    private IEventsManager mEvents;
    /**
     * The day the screen opens on; every date picked is today or the next day.
     */
    private DateTime mToday;
    /**
     * Set by open; page and assertToast need it set first.
     */
    private CreateEntityActivity mActivity;

    @Before
    public void setUp() {
        Host.setUp();
        final IManagerFactory factory = (IManagerFactory) RuntimeEnvironment.getApplication();
        mGoals = factory.getGoalsManager();
        mEvents = factory.getEventsManager();
        mToday = AppUtils.getCurrentDateTime();
    }

    /** As the day list's add button starts it, on the day shown; the goal page comes first. */
    private View open(Class<? extends Fragment> pageClass) {
        // The selected date extra is today, the day the created goal and event are later found on.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEntityActivity.class)
                .putExtra(BaseActivity.EXTRA_SELECTED_DATE, mToday);
        mActivity = Robolectric.buildActivity(CreateEntityActivity.class, intent).setup().get();
        // The event page is the second tab; any other class stays on the first, the goal tab.
        if (pageClass == SingleEventFragment.class) {
            ((TabLayout) mActivity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        }
        return page(pageClass);
    }

    private View page(Class<? extends Fragment> pageClass) {
        // A one-slot array, since the lambda may not assign a local variable.
        final Fragment[] page = new Fragment[1];
        Host.idleUntil(() -> {
            for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
                if (pageClass.isInstance(fragment)) page[0] = fragment;
            }
            // A fragment can be attached before it has a view; waiting for both keeps getView
            // below from returning null.
            return page[0] != null && page[0].getView() != null;
        });
        return page[0].getView();
    }

    private List<Event> storedEvents() {
        try {
            return mEvents.getEvents();
        } catch (Exception e) {
            // Turns the manager's checked exception into a test failure so the method can be
            // called inside lambdas.
            throw new AssertionError(e);
        }
    }

    private void assertToast(int messageResId) {
        // Compares against the latest toast only, so each check must follow the click that raises
        // it.
        assertEquals(mActivity.getString(messageResId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createsGoalWithSubGoalsAndReminderOnEveryDayOfTheRange() {
        final View page = open(SingleGoalFragment.class);
        // Goal 0, add sub-goal 1, date range 3, add reminder 5.
        type(page, 0, R.id.title_edit_text, "Read");
        // Clicking the add row inserts a sub-goal row at 1, so the add row moves to 2.
        click(page, 1, 0);
        type(page, 1, R.id.subgoal_title_edit_text, "Chapter 1");
        // The second sub-goal pushes the date range from 3 to 5 and the add-reminder row from 5 to
        // 7.
        click(page, 2, 0);
        type(page, 2, R.id.subgoal_title_edit_text, "Chapter 2");
        final DateTime tomorrow = mToday.plusDays(1);
        click(page, 5, R.id.end_date_layout);
        pickDate(tomorrow);
        done();
        click(page, 7, 0);
        pickDate(tomorrow);
        pickTime(8, 0);
        done();
        page.findViewById(R.id.menu_edit_entity_button_done).performClick();

        assertTrue(mActivity.isFinishing());
        // A range of today and tomorrow is stored as two goals, one per day; storing happens after
        // the activity finishes, hence the wait.
        Host.idleUntil(() -> mGoals.getGoals().size() == 2);
        for (DateTime day : new DateTime[]{mToday, tomorrow}) {
            // One goal per day; each copy must carry both sub-goals and the reminder.
            final Goal goal = mGoals.getGoalsForDay(day).get(0);
            assertEquals("Read", goal.title);
            final List<String> subGoals = new ArrayList<>();
            for (SubGoal subGoal : mGoals.getSubGoalsForGoal(goal)) subGoals.add(subGoal.title);
            assertEquals("[Chapter 1, Chapter 2]", subGoals.toString());
            final List<Reminder> reminders = mGoals.getRemindersByGoal(goal);
            assertEquals(1, reminders.size());
            // Both copies hold the same reminder instant, tomorrow at 8:00, not one shifted per
            // day.
            assertEquals(at(tomorrow, 8, 0), reminders.get(0).date);
        }
    }

    @Test
    public void goalChecksAnswerWithTheirMessages() {
        final View page = open(SingleGoalFragment.class);
        final View doneButton = page.findViewById(R.id.menu_edit_entity_button_done);
        // A title of only spaces counts as empty.
        type(page, 0, R.id.title_edit_text, "   ");
        doneButton.performClick();
        assertToast(R.string.goal_title_error_empty);

        type(page, 0, R.id.title_edit_text, "Walk");
        // The new sub-goal has no title, so it fails the next check; its row moves the date range
        // from 3 to 4.
        click(page, 1, 0);
        doneButton.performClick();
        assertToast(R.string.subgoal_title_error_empty);

        type(page, 1, R.id.subgoal_title_edit_text, "Shoes");
        click(page, 4, R.id.start_date_layout);
        pickDate(mToday.plusDays(1));
        done();
        click(page, 4, R.id.end_date_layout);
        pickDate(mToday);
        done();
        doneButton.performClick();
        // A start of tomorrow with an end of today is a reversed range.
        assertToast(R.string.goal_date_range_error);
        assertFalse(mActivity.isFinishing());
        // Failed checks keep the activity open and store nothing.
        assertTrue(mGoals.getGoals().isEmpty());
    }

    @Test
    public void createsEventWithRemindersInOneBatch() {
        final View page = open(SingleEventFragment.class);
        // Event 0, date range 2, colour 4, add reminder 6, description 8.
        type(page, 0, R.id.title_edit_text, "Dentist");
        click(page, 2, R.id.start_date_layout);
        // Only the time changes; the date stays today from the intent, as the asserted dates show.
        pickTime(10, 0);
        done();
        click(page, 2, R.id.end_date_layout);
        pickTime(11, 0);
        done();
        click(page, 6, 0);
        // Method position 2 is notification, stored as METHOD_ALERT; position 3 below is email.
        setReminder("30", 2);
        // The first reminder row moves the add-reminder row from 6 to 7.
        click(page, 7, 0);
        setReminder("5", 3);
        page.findViewById(R.id.menu_edit_entity_button_done).performClick();

        assertTrue(mActivity.isFinishing());
        // The reminders take the id that the event's insert gets in the same batch.
        final String reminders = "[30/" + Reminders.METHOD_ALERT + ", 5/" + Reminders.METHOD_EMAIL + "]";
        // Waits for both the event and its reminders, since the reminders are found by the event's
        // stored id.
        Host.idleUntil(() -> storedEvents().size() == 1 && reminders.equals(storedReminders(mEvents, storedEvents().get(0).id)));
        final Event event = storedEvents().get(0);
        assertEquals("Dentist", event.title);
        assertEquals(at(mToday, 10, 0), event.dateRange.dateStart);
        assertEquals(at(mToday, 11, 0), event.dateRange.dateEnd);
    }

    @Test
    public void backOnUntouchedEventPageLeavesWithoutAsking() {
        final RecyclerView list = (RecyclerView) open(SingleEventFragment.class).findViewById(R.id.single_entity_recycler_view);
        // Waits for the rows, so back is pressed on a page that has loaded but was not touched.
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        mActivity.onBackPressed();
        // No dialog asks about discarding, because nothing was changed.
        assertNull(dialog());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void goalPageWorksWhenTheCalendarMayNotBeRead() {
        // Without both calendar permissions the event page cannot read events.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        final View page = open(SingleGoalFragment.class);
        // The event page's fragment exists beside the goal page without its tab being selected;
        // page waits for its view.
        final RecyclerView eventList = (RecyclerView) page(SingleEventFragment.class).findViewById(R.id.single_entity_recycler_view);
        type(page, 0, R.id.title_edit_text, "Read");
        page.findViewById(R.id.menu_edit_entity_button_done).performClick();

        Host.idleUntil(() -> mGoals.getGoals().size() == 1);
        // The goal is still stored while the event list stays empty.
        assertEquals(0, eventList.getAdapter().getItemCount());
    }
}
