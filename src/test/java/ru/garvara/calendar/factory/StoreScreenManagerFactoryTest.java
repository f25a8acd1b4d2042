/*
 * Checks that StoreScreenManagerFactory gives managers filled with a fixed demo month and a fixed
 * current date. The test files goals, sub-goals and events into a CalendarContent the way the
 * month grid does. It then checks, for chosen days, the counts of reached and failed goals and the
 * day state, then the month totals, then today's hand-made goals and the event.
 */
package ru.garvara.calendar.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import hirondelle.date4j.DateTime;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.goals.IGoalsManager;

/**
 * The store-screenshot world: January 2016 seen on the 25th.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreenManagerFactoryTest {

    /**
     * Midnight on the given day of the demo month: the form getCurrentDate returns and the key
     * CalendarContent uses for days.
     */
    private static DateTime january(int day) {
        return new DateTime(2016, 1, day, 0, 0, 0, 0);
    }

    @Test
    public void managersGiveTheDemoMonth() throws Exception {
        final IManagerFactory managers = new StoreScreenManagerFactory(RuntimeEnvironment.getApplication());
        final DateTime today = managers.getUtilsManager().getCurrentDate();
        assertEquals(january(25), today);

        // Filed as CalendarContentLoader files them for the month grid.
        final IGoalsManager goalsManager = managers.getGoalsManager();
        final CalendarContent content = new CalendarContent();
        final List<Goal> goals = goalsManager.getGoals();
        // Goals are added from last to first.
        for (int i = goals.size() - 1; i >= 0; i--) content.addGoal(goals.get(i));
        for (SubGoal subGoal : goalsManager.getSubGoals()) content.addSubGoal(subGoal);
        content.addEvents(managers.getEventsManager().getEvents());

        // Every other day pairs reached and failed goals; 16 and 26 do so too.
        assertDay(content, 16, 2, 2, State.FAIL);
        assertDay(content, 26, 2, 1, State.PROCESS);
        assertDay(content, 25, 3, 0, State.SUCCESS);
        assertDay(content, 31, 1, 3, State.PROCESS);
        // Day 10 has no goals, so it has no state.
        assertNull(State.getStateForDay(content.getFullGoalsList(january(10)), january(10), today));
        assertEquals(78, content.getSuccessfulGoalsCount());
        assertEquals(14, content.getFailedGoalsCount(today));
        assertEquals(15, content.getSuccessfulDaysCount(today));
        assertEquals(11, content.getFailedDaysCount(today));

        // Today's hand-made goals with their sub-goals and reminder, and the event over five days.
        final List<FullGoal> onToday = content.getFullGoalsList(today);
        // Filed in reverse, so the day's first goal comes last.
        final FullGoal first = onToday.get(onToday.size() - 1);
        assertEquals(2, first.subGoals.size());
        // The first reminder of today's first goal falls at 19:00 on today.
        assertEquals(new DateTime(2016, 1, 25, 19, 0, 0, 0), goalsManager.getRemindersByGoal(first.goal).get(0).date);
        // The event spanning several days is listed on the 29th as well.
        assertEquals(1, content.getEventsList(january(29)).size());
        assertEquals(1, managers.getEventsManager().getRemindersByEventId(content.getEventsList(today).get(0).id).size());
    }

    /**
     * Every goal that is not reached is counted as failed. The state is worked out against the
     * 25th as today. For example, on the 26th, two reached goals and one open goal after today
     * give PROCESS.
     */
    private static void assertDay(CalendarContent content, int day, int reached, int failed, State state) {
        int reachedCount = 0;
        final List<FullGoal> fullGoals = content.getFullGoalsList(january(day));
        for (FullGoal fullGoal : fullGoals) {
            if (fullGoal.goal.isReached()) reachedCount++;
        }
        assertEquals("reached on " + day, reached, reachedCount);
        assertEquals("failed on " + day, failed, fullGoals.size() - reachedCount);
        assertEquals(state, State.getStateForDay(fullGoals, january(day), january(25)));
    }
}
