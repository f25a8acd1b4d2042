/*
 * Exercises the single goal screen against the app's real goals manager: showing a stored goal,
 * saving ticks on pause, saving edits with Done, cancel and back, and delete. storeGoal writes a
 * goal with two sub-goals and two reminders, and open starts the screen for its id and waits for
 * the fragment container. stored reads the goal back into one string that the tests compare. Rows
 * are reached by position through the EntityScreen helpers, so the row numbers in each test follow
 * the layout of view or edit mode. Checks on the store wait with Host.idleUntil, since saves are
 * not seen at once.
 */
package ru.garvara.calendar.goals.single;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.garvara.calendar.common.single.EntityScreen.answer;
import static ru.garvara.calendar.common.single.EntityScreen.appBarColor;
import static ru.garvara.calendar.common.single.EntityScreen.at;
import static ru.garvara.calendar.common.single.EntityScreen.click;
import static ru.garvara.calendar.common.single.EntityScreen.dialogTitle;
import static ru.garvara.calendar.common.single.EntityScreen.done;
import static ru.garvara.calendar.common.single.EntityScreen.edit;
import static ru.garvara.calendar.common.single.EntityScreen.pickDate;
import static ru.garvara.calendar.common.single.EntityScreen.pickTime;
import static ru.garvara.calendar.common.single.EntityScreen.row;
import static ru.garvara.calendar.common.single.EntityScreen.text;
import static ru.garvara.calendar.common.single.EntityScreen.type;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class SingleGoalActivityTest {

    private IGoalsManager mGoals;
    private DateTime mToday;
    private DateTime mTomorrow;

    @Before
    public void setUp() {
        Host.setUp();
        mGoals = ((IManagerFactory) RuntimeEnvironment.getApplication()).getGoalsManager();
        mToday = AppUtils.getCurrentDateTime();
        // Tomorrow is used both for the reminders and as the new date in the edit test.
        mTomorrow = mToday.plusDays(1);
    }

    /** Today's goal with two sub-goals, reminders tomorrow at 9:00 and 18:00, and a description. */
    private long storeGoal(String title) throws Exception {
        final FullGoal fullGoal = new FullGoal(new Goal(title, "Before work", false, mToday, null, false));
        fullGoal.subGoals.add(new SubGoal("Shoes", 0, mToday, false));
        fullGoal.subGoals.add(new SubGoal("Park", 0, mToday, false));
        fullGoal.reminders.add(new Reminder(at(mTomorrow, 9, 0), null, 0));
        fullGoal.reminders.add(new Reminder(at(mTomorrow, 18, 0), null, 0));
        mGoals.addFullGoal(fullGoal);
        // The commit runs through Host.inBackground, and the block returns null only because the
        // task must yield a value.
        Host.inBackground(() -> { mGoals.commitPendingOperations(); return null; });
        // The lookup returns the first goal with the title, so goals stored in one test need
        // distinct titles, as Run and Read in the delete test.
        for (Goal goal : mGoals.getGoals()) {
            if (title.equals(goal.title)) return goal.id;
        }
        throw new AssertionError(title);
    }

    /** As the day list opens a goal (CalendarActivity.onGoalClick). */
    private static ActivityController<SingleGoalActivity> open(long goalId) {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleGoalActivity.class)
                .putExtra(SingleGoalActivity.EXTRA_GOAL_ID, goalId);
        final ActivityController<SingleGoalActivity> controller =
                Robolectric.buildActivity(SingleGoalActivity.class, intent).setup();
        // The screen counts as loaded once its fragment container is visible; row lookups before
        // that would find nothing.
        Host.idleUntil(() -> controller.get().findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE);
        return controller;
    }

    private String stored(long goalId) {
        final Goal goal = mGoals.getGoalById(goalId);
        final List<String> subGoals = new ArrayList<>();
        // Each sub-goal becomes its title with a trailing "+" when reached, so the stored form
        // reads, for example, "Run [Shoes+, Park] [dates]".
        for (SubGoal subGoal : mGoals.getSubGoalsForGoal(goal)) subGoals.add(subGoal.title + (subGoal.reached ? "+" : ""));
        final List<DateTime> reminders = new ArrayList<>();
        for (Reminder reminder : mGoals.getRemindersByGoal(goal)) reminders.add(reminder.date);
        // The goal title gets the same "+" mark, followed by the sub-goal list and the reminder
        // dates in the order the manager returns them.
        return goal.title + (goal.isReached() ? "+" : "") + " " + subGoals + " " + reminders;
    }

    @Test
    public void showsTitleStateSubGoalsRemindersAndDescription() throws Exception {
        final SingleGoalActivity activity = open(storeGoal("Run")).get();
        final View screen = activity.getWindow().getDecorView();

        assertEquals("Run", text(screen, 0, R.id.title_text_view));
        assertFalse(((CheckBox) row(screen, 0).findViewById(R.id.goal_reached_checkbox)).isChecked());
        // Today's goal not reached yet is in progress.
        assertEquals(State.PROCESS.getColor(activity), appBarColor(activity));
        // In view mode the rows are goal 0, sub-goals 1 and 2, reminders 4 and 5, and description
        // 7; rows 3 and 6 are not checked.
        assertEquals("Shoes", text(screen, 1, R.id.subgoal_title_text_view));
        assertEquals("Park", text(screen, 2, R.id.subgoal_title_text_view));
        // Only the time part is compared, after the comma that ends the date text.
        assertTrue(text(screen, 4, R.id.reminder_date_text_view).endsWith(", 09:00"));
        assertTrue(text(screen, 5, R.id.reminder_date_text_view).endsWith(", 18:00"));
        assertEquals("Before work", text(screen, 7, R.id.goal_description_text_view));
    }

    @Test
    public void ticksAreSavedWhenTheScreenPauses() throws Exception {
        final long id = storeGoal("Run");
        final ActivityController<SingleGoalActivity> controller = open(id);
        final View screen = controller.get().getWindow().getDecorView();

        // The tick shows at once on screen, but the store still holds both sub-goals unreached
        // until the screen pauses.
        click(screen, 1, R.id.subgoal_reached_checkbox);
        assertTrue(stored(id).startsWith("Run [Shoes, Park]"));
        controller.pause();
        Host.idleUntil(() -> stored(id).startsWith("Run [Shoes+, Park]"));

        // The goal's own box reaches every sub-goal too.
        controller.resume();
        click(screen, 0, R.id.goal_reached_checkbox);
        // Row 2 is the second sub-goal, which the goal's box ticks on screen before any save.
        assertTrue(((CheckBox) row(screen, 2).findViewById(R.id.subgoal_reached_checkbox)).isChecked());
        controller.pause();
        Host.idleUntil(() -> stored(id).startsWith("Run+ [Shoes+, Park+]"));
    }

    @Test
    public void editsAreSavedByDone() throws Exception {
        final long id = storeGoal("Run");
        final SingleGoalActivity activity = open(id).get();
        // edit switches the screen to edit mode and returns the view the positions below refer to.
        final View screen = edit(activity);

        // Edit mode: goal 0, sub-goals 1-2, add sub-goal 3, date 5, reminders 7-8, add reminder 9.
        type(screen, 0, R.id.title_edit_text, "Run 5 km");
        type(screen, 1, R.id.subgoal_title_edit_text, "Running shoes");
        click(screen, 2, R.id.subgoal_delete_button);
        // With Park deleted, the add-sub-goal row moves up to position 2, so the new sub-goal is
        // typed into at that same position.
        click(screen, 2, 0);
        type(screen, 2, R.id.subgoal_title_edit_text, "Stretch");
        click(screen, 5, 0);
        pickDate(mTomorrow);
        done();
        // The first reminder keeps its date and only its time changes, to 7:30.
        click(screen, 7, 0);
        pickTime(7, 30);
        done();
        click(screen, 8, R.id.reminder_delete_button);
        // With the second reminder deleted, the add-reminder row moves up to 8; the new reminder
        // gets a date three days ahead and 20:15.
        click(screen, 8, 0);
        final DateTime later = mToday.plusDays(3);
        pickDate(later);
        pickTime(20, 15);
        done();
        type(screen, 11, R.id.goal_description_edit_text, "After work");
        activity.findViewById(R.id.menu_done_button).performClick();

        Host.idleUntil(() -> stored(id).startsWith("Run 5 km "));
        // Expected after the save: both sub-goal titles, reminders at tomorrow 7:30 and at three
        // days ahead 20:15, in that order.
        assertEquals("Run 5 km [Running shoes, Stretch] [" + at(mTomorrow, 7, 30) + ", " + at(later, 20, 15) + "]", stored(id));
        assertEquals("After work", mGoals.getGoalById(id).description);
        assertEquals(mTomorrow, mGoals.getGoalById(id).date);
        // The edit button is back, so Done also returned the screen to view mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_edit_button).getVisibility());
        assertEquals("Run 5 km", text(screen, 0, R.id.title_text_view));
    }

    @Test
    public void cancelRestoresAndBackAsksToSave() throws Exception {
        final long id = storeGoal("Run");
        SingleGoalActivity activity = open(id).get();
        // A tick in view mode is saved at once, so Cancel keeps it.
        click(activity.getWindow().getDecorView(), 0, R.id.goal_reached_checkbox);
        View screen = edit(activity);
        type(screen, 0, R.id.title_edit_text, "Swim");
        activity.findViewById(R.id.menu_edit_entity_button_cancel).performClick();
        // Cancel shows the stored title again, and the tick made in view mode stays because it was
        // saved already.
        assertEquals("Run", text(screen, 0, R.id.title_text_view));
        assertTrue(((CheckBox) row(screen, 0).findViewById(R.id.goal_reached_checkbox)).isChecked());

        // Back after a change asks; "No" leaves without saving.
        screen = edit(activity);
        type(screen, 0, R.id.title_edit_text, "Swim");
        activity.onBackPressed();
        assertEquals("Save changes?", dialogTitle());
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The negative answer finishes the screen, and the store still holds the old title.
        assertTrue(activity.isFinishing());
        assertEquals("Run", mGoals.getGoalById(id).title);

        // "Yes" saves, then leaves.
        activity = open(id).get();
        type(edit(activity), 0, R.id.title_edit_text, "Swim");
        activity.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        Host.idleUntil(() -> "Swim".equals(mGoals.getGoalById(id).title));
    }

    @Test
    public void deleteRemovesTheGoal() throws Exception {
        final long id = storeGoal("Run");
        // A second goal shows that delete removes only the open one.
        final long otherId = storeGoal("Read");
        final SingleGoalActivity activity = open(id).get();
        edit(activity);
        // Delete is offered in edit mode; the screen finishes at once, and the removal reaches the
        // store later.
        activity.findViewById(R.id.menu_edit_entity_button_delete).performClick();

        assertTrue(activity.isFinishing());
        Host.idleUntil(() -> mGoals.getGoalById(id) == null);
        assertEquals("Read", mGoals.getGoalById(otherId).title);
    }
}
