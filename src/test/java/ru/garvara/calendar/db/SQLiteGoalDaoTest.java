/*
 * Stores a goal with two sub-goals and two reminders through the goals manager and reads it back
 * as the screens would. Every change in these tests is followed by commitPendingOperations before
 * it is read back. The first test follows one goal through storing, filing under today, ticking
 * and deleting along with its children. The second signs in and counts the journal entries that
 * the changes leave for the account.
 */
package ru.garvara.calendar.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.utils.AppUtils;

/**
 * Goals with their sub-goals and reminders go through the app's goals manager into goals.db and
 * come back as the screens read them.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteGoalDaoTest {

    private IGoalsManager mGoalsManager;
    /**
     * Today's date from the utils manager, the date that new goals and sub-goals are given.
     */
    private DateTime mToday;

    @Before
    public void setUp() {
        Host.setUp();
        final IManagerFactory managers = (IManagerFactory) RuntimeEnvironment.getApplication();
        mGoalsManager = managers.getGoalsManager();
        mToday = managers.getUtilsManager().getCurrentDate();
    }

    private FullGoal addGoalWithChildren(String title) {
        final FullGoal fullGoal = new FullGoal(new Goal(title, mToday));
        fullGoal.subGoals.add(new SubGoal("Buy paint", 0, mToday, false));
        fullGoal.subGoals.add(new SubGoal("Paint the fence", 0, mToday, false));
        // 9:30 and 18:00 today; Spillover would carry hours past midnight into the next day, which
        // these never reach.
        fullGoal.reminders.add(new Reminder(mToday.plus(0, 0, 0, 9, 30, 0, 0, DateTime.DayOverflow.Spillover), null, 0));
        fullGoal.reminders.add(new Reminder(mToday.plus(0, 0, 0, 18, 0, 0, 0, DateTime.DayOverflow.Spillover), null, 0));
        mGoalsManager.addFullGoal(fullGoal);
        // The tests read right after this, so the add has to be committed here.
        mGoalsManager.commitPendingOperations();
        return fullGoal;
    }

    @Test
    public void goalWithSubGoalsAndRemindersIsStoredTickedAndDeleted() {
        final List<IGoalsManager> changed = new ArrayList<>();
        // Counts content changes only; sync callbacks are ignored.
        mGoalsManager.addOnContentChangeListener(new IGoalsManager.OnDbContentChangeListener() {
            @Override
            public void onDbContentSync(IGoalsManager manager) {
            }

            @Override
            public void onDbContentChanged(IGoalsManager manager) {
                changed.add(manager);
            }
        });
        final FullGoal added = addGoalWithChildren("Paint the fence");
        // The goal and its four children commit as one change, not five.
        assertEquals(1, changed.size());

        final List<Goal> goals = mGoalsManager.getGoalsForDay(mToday);
        assertEquals(1, goals.size());
        final Goal goal = goals.get(0);
        assertEquals("Paint the fence", goal.title);
        assertEquals(added.goal.date, goal.date);
        final List<SubGoal> subGoals = mGoalsManager.getSubGoalsForGoal(goal);
        assertEquals(2, subGoals.size());
        assertEquals(added.subGoals.get(0).title, subGoals.get(0).title);
        final List<Reminder> reminders = mGoalsManager.getRemindersByGoal(goal);
        assertEquals(2, reminders.size());
        assertEquals(added.reminders.get(0).date, reminders.get(0).date);
        assertEquals(added.reminders.get(1).date, reminders.get(1).date);

        // The day pages find it under today's key, as CalendarContentLoader files it.
        final CalendarContent content = new CalendarContent();
        content.addGoal(goal);
        for (SubGoal subGoal : mGoalsManager.getSubGoals()) content.addSubGoal(subGoal);
        // Filed under today's key from AppUtils; the goal's date from the utils manager must be
        // the same day for index 0 to exist.
        final FullGoal onToday = content.getFullGoalsList(AppUtils.getCurrentDateTime()).get(0);
        assertEquals(2, onToday.subGoals.size());

        // Ticked as the list does it; read back reached today.
        goal.setReached(true);
        mGoalsManager.updateGoal(goal);
        subGoals.get(1).reached = true;
        mGoalsManager.updateSubGoals(subGoals);
        mGoalsManager.commitPendingOperations();
        final Goal ticked = mGoalsManager.getGoalById(goal.id);
        // Marking the goal reached stamps dateReached with today.
        assertEquals(mToday, ticked.dateReached);
        assertTrue(mGoalsManager.getSubGoalsForGoal(goal).get(1).reached);

        mGoalsManager.deleteGoal(ticked);
        mGoalsManager.commitPendingOperations();
        // Deleting the goal removes its sub-goals and reminders too; the lists are empty because
        // this goal was the only one.
        assertNull(mGoalsManager.getGoalById(goal.id));
        assertTrue(mGoalsManager.getSubGoals().isEmpty());
        assertTrue(mGoalsManager.getReminders().isEmpty());
    }

    /**
     * Signed in, every row gets an identity of this device and account and every change a
     * journal entry, which the sync uploads; rows of no or another account are not the account's.
     */
    @Test
    public void signedInChangesAreJournalledPerAccount() {
        addGoalWithChildren("Before sign-in");
        // Signing in hides the goal stored without an account.
        mGoalsManager.setAccountName(Host.ACCOUNT_NAME);
        assertTrue(mGoalsManager.getGoals().isEmpty());

        addGoalWithChildren("Signed in");
        // Only the signed-in goal and its children count.
        assertEquals(1, mGoalsManager.getGoals().size());
        assertEquals(2, mGoalsManager.getSubGoals().size());
        assertEquals(2, mGoalsManager.getReminders().size());

        final Goal goal = mGoalsManager.getGoals().get(0);
        goal.title = "Renamed";
        mGoalsManager.updateGoal(goal);
        mGoalsManager.commitPendingOperations();
        mGoalsManager.deleteReminder(mGoalsManager.getRemindersByGoal(goal).get(0));
        mGoalsManager.commitPendingOperations();

        // Reads the journal through a DAO of its own over the goal database of the same
        // application context.
        final GoalDao dao = new SQLiteGoalDao(new GoalSQLiteOpenHelper(RuntimeEnvironment.getApplication()));
        final List<JournalLog> logs = dao.getJournalLogs(Host.ACCOUNT_NAME);
        // Seven entries: five ADDs for the goal, two sub-goals and two reminders, one UPDATE for
        // the title and one DELETE for the reminder. The goal from before sign-in leaves none for
        // this account.
        assertEquals(7, logs.size());
        final List<String> operations = new ArrayList<>();
        for (JournalLog log : logs) {
            assertEquals(mGoalsManager.getDeviceId(), log.uid.deviceId);
            assertEquals(-1, log.revision);
            // An update names its column, so it reads UPDATE:title; the other operations have no
            // column.
            operations.add(log.operation + (log.column == null ? "" : ":" + log.column));
        }
        // The view joins in uid order, not journal order.
        Collections.sort(operations);
        assertEquals("[ADD, ADD, ADD, ADD, ADD, DELETE, UPDATE:title]", operations.toString());
        assertTrue(dao.getJournalLogs("other@example.com").isEmpty());
    }
}
