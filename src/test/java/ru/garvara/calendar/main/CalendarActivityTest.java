/*
 * Robolectric tests that drive CalendarActivity as a user would. setUp stores six goals through
 * the goals manager (one reached two days ago, one yesterday, three today with two sub-goals on
 * one of them, one tomorrow) and inserts two events straight into the calendar content provider.
 * Each test then starts the activity through launch, which leaves mController and mActivity set
 * for every helper, and waits until the first page's list has rows. The helpers read the screen by
 * walking view trees and act through clicks, long clicks, fake drags and dialog buttons, idling
 * the main looper after each step so that posted work runs. State the managers keep is checked by
 * pausing the controller and polling with Host.idleUntil.
 */
package ru.garvara.calendar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.analytics.FlurryTrackerWrapper;
import ru.garvara.calendar.common.analytics.EntitiesFlurryAnalyticsPlugin;
import ru.garvara.calendar.common.list.EntityListPagerAdapter;
import ru.garvara.calendar.common.single.CreateEntityActivity;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.events.single.SingleEventActivity;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.goals.reminder.immortal.ImmortalReminderSubsActivity;
import ru.garvara.calendar.goals.single.SingleGoalActivity;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.settings.SettingsActivity;
import ru.garvara.calendar.stats.StatsActivity;
import ru.garvara.calendar.stats.TamagotchiActivity;
import ru.garvara.calendar.tour.TourActivity;
import ru.garvara.calendar.training.list.TrainingListActivity;
import ru.garvara.calendar.ui.SyncedViewPager;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.core.BaseActivity;

/**
 * The launcher as a user meets it: goals made through the app's managers and events in the
 * device calendar beforehand, on yesterday, today and tomorrow.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /**
     * The application cast to its manager factory; it supplies the goals, launch counter and
     * analytics managers that the tests seed and read back.
     */
    private IManagerFactory mFactory;
    private IGoalsManager mGoals;
    /**
     * Captured once in setUp: every goal and event date, and every expected page date, is an
     * offset from it.
     */
    private DateTime mToday;
    /**
     * Set by launch. Tests pause, resume and recreate it or hand it a new intent; after recreate,
     * mActivity must be read from it again because a new instance replaces the old one.
     */
    private ActivityController<CalendarActivity> mController;
    private CalendarActivity mActivity;

    @Before
    public void setUp() {
        Host.setUp();
        mFactory = (IManagerFactory) RuntimeEnvironment.getApplication();
        mGoals = mFactory.getGoalsManager();
        mToday = AppUtils.getCurrentDateTime();
        // The only reached goal. It gives the month grid its success circle and the Tamagotchi
        // screen its count of one.
        final Goal milk = new Goal("Buy milk", mToday.minusDays(2));
        milk.setReached(true);
        mGoals.addGoal(milk);
        mGoals.addGoal(new Goal("Pay bills", mToday.minusDays(1)));
        mGoals.addGoal(new Goal("Read a chapter", mToday));
        mGoals.addGoal(new Goal("Call mum", mToday));
        mGoals.addGoal(new Goal("Run 5 km", mToday));
        mGoals.addGoal(new Goal("Dentist", mToday.plusDays(1)));
        // Committed before the lookup below, so goal() can find Run 5 km in getGoals() and the
        // sub-goals can carry its id.
        mGoals.commitPendingOperations();
        final long runId = goal("Run 5 km").id;
        mGoals.addSubGoal(new SubGoal("Warm up", runId, mToday, false));
        mGoals.addSubGoal(new SubGoal("Run", runId, mToday, false));
        mGoals.commitPendingOperations();
        // Each event starts at 10:00 local time on its day. On the page, events follow the goals
        // and sub-goals.
        addEvent("Team meeting", mToday);
        addEvent("Cinema", mToday.plusDays(1));
    }

    @Test
    public void firstLaunchShowsTheTourThenTodaysPageAndSwipesDayByDay() {
        // Built directly rather than through launch, so the launch counter is still zero and the
        // first start opens the tour. mController stays unset here.
        mActivity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertEquals(TourActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());

        // launch raises the counter first, so this start opens no tour and lands on today.
        launch(new Intent());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // Today's page lists goals in the order they were added, with each goal's sub-goals
        // straight after it, then the events. Buy milk is two days back and does not appear.
        assertEquals("[Read a chapter, Call mum, Run 5 km, Warm up, Run, Team meeting]", titles());

        // A drag with direction -1 moves the content left and shows the next day. Two swipes with
        // direction 1 then go from tomorrow back to yesterday.
        swipe(-1);
        assertEquals("[Dentist, Cinema]", titles());
        swipe(1);
        swipe(1);
        assertEquals("[Pay bills]", titles());
        // The titles follow the days: the middle title is the page's day.
        final SyncedViewPager titles = mActivity.findViewById(R.id.title_view_pager);
        assertEquals(dayPager().getCurrentItem(), titles.getCurrentItem());
    }

    @Test
    public void eventsAppearOnceTheDeniedCalendarPermissionIsGranted() {
        final String[] calendar = {android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR};
        // Both calendar permissions are denied before the start, so the first page loads goals
        // only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(calendar);
        // Synced earlier today: the connection's sync is skipped and reloads nothing.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("ru.garvara.calendar.sync.preference.SYNC_TIME", System.currentTimeMillis()).commit();
        launch(new Intent());
        assertFalse(titles().contains("Team meeting"));
        // Denied, it is not asked again at once: denied for good, that would never end.
        final Object asked = shadowOf(mActivity).getLastRequestedPermission();
        // The grant results are -1 (denied) for both permissions. The last requested permission
        // stays the same object, which shows that no new request was made.
        mActivity.onRequestPermissionsResult(255, calendar, new int[] {-1, -1});
        assertSame(asked, shadowOf(mActivity).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(calendar);
        // A grant result of 0 means granted. The events then load asynchronously, so the test
        // polls for them instead of asserting at once.
        mActivity.onRequestPermissionsResult(255, calendar, new int[] {0, 0});
        Host.idleUntil(() -> titles().contains("Team meeting"));
    }

    @Test
    public void monthGridShowsDayStatesAndATapOpensThatDay() {
        launch(new Intent());
        final Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        // The month item toggles the month panel. The later test uses it twice in a row to open
        // and then close it.
        toolbar.getMenu().performIdentifierAction(R.id.month_item, 0);
        idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.calendar_container).getVisibility());

        // Yesterday's unreached goal shows a fail circle and the reached goal two days ago shows
        // success. Today, which is both selected and still in progress, gets the selected process
        // circle.
        assertEquals(drawable(R.drawable.circle_fail_default), circle(mToday.minusDays(1)));
        assertEquals(drawable(R.drawable.circle_success_default), circle(mToday.minusDays(2)));
        assertEquals(drawable(R.drawable.circle_process_selected), circle(mToday));

        // Any day of this month except today works, so that landing on it proves the tap moved the
        // page. If today is the 15th the test uses the 16th; if today is the 3rd it uses the 15th
        // (start of month plus 14).
        final DateTime day = mToday.getDay() == 15 ? mToday.plusDays(1) : mToday.getStartOfMonth().plusDays(14);
        final GridView grid = grid(day);
        final int position = positionIn(grid, day);
        // The grid's children cover only its visible cells, so the child index is the adapter
        // position minus the first visible position.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        idle();
        assertEquals(day, pageDate());
        // A tap on a day also closes the panel.
        assertEquals(View.GONE, mActivity.findViewById(R.id.calendar_container).getVisibility());
    }

    @Test
    public void mainScreenAndItsMonthPanelLogTheirStartsAndStops() {
        // The real plugin in Flurry's debug mode, which writes each event to the log.
        mFactory.getAnalyticsManager().addPlugin(R.id.entities_analytics_plugin, new EntitiesFlurryAnalyticsPlugin(
                new FlurryTrackerWrapper(RuntimeEnvironment.getApplication(), "test", true)));
        launch(new Intent());
        // A goal is selected first, so that the assertion below can check the panel clears the
        // selection.
        select("Call mum");
        final Toolbar toolbar = mActivity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.month_item, 0);
        idle();
        // The page's selection does not stay up under the panel.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.add_button).getVisibility());
        // Back closes the panel, which ends its first timed event. The two toolbar actions that
        // follow open and close it once more.
        mActivity.onBackPressed();
        toolbar.getMenu().performIdentifierAction(R.id.month_item, 0);
        toolbar.getMenu().performIdentifierAction(R.id.month_item, 0);
        // Stopping the activity ends the list's timed event, which comes last in the log.
        mController.pause().stop();

        final List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryTrackerWrapper")) {
            // The pattern matches start lines and their "End timed" lines alike, because of the
            // leading ".*". Stripping the prefix leaves the bare event names in log order.
            if (item.msg.matches(".*(List|Menu) Start")) events.add(item.msg.replace("Flurry event = ", ""));
        }
        assertEquals("[Entities List Start, Calendar Menu Start, End timed Calendar Menu Start, Calendar Menu Start,"
                + " End timed Calendar Menu Start, End timed Entities List Start]", events.toString());
    }

    @Test
    public void anEmptyPastDayShowsItsNoteWhileTodayDoesNot() {
        launch(new Intent());
        // Today has goals, so the empty-day note stays hidden. Three swipes back reach a day three
        // days ago with no goals, since Buy milk sits two days back.
        assertEquals(View.GONE, page().getView().findViewById(R.id.past_empty_day_layout).getVisibility());
        swipe(1);
        swipe(1);
        swipe(1);
        assertEquals(mToday.minusDays(3), pageDate());
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.past_empty_day_layout).getVisibility());
    }

    @Test
    public void tickingAGoalMarksItReachedUndoRestoresItAndSubGoalsAreAsked() {
        launch(new Intent());
        // Ticking the checkbox marks the goal and shows a snackbar; its action, clicked below,
        // undoes the tick.
        check(row("Read a chapter"));
        assertTrue(checkBox(row("Read a chapter")).isChecked());
        click(android.support.design.R.id.snackbar_action);
        assertFalse(checkBox(row("Read a chapter")).isChecked());

        // Run 5 km has two sub-goals, so ticking it opens a dialog with one list item per
        // sub-goal. Both items are checked before confirming.
        check(row("Run 5 km"));
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        dialog.getListView().setItemChecked(0, true);
        dialog.getListView().setItemChecked(1, true);
        yes();
        assertTrue(checkBox(row("Run 5 km")).isChecked());

        // Pausing comes before the poll; the goal and its sub-goals must then read as reached from
        // the manager.
        mController.pause();
        Host.idleUntil(() -> goal("Run 5 km").isReached());
        // The earlier undo must leave Read a chapter unreached in storage too.
        assertFalse(goal("Read a chapter").isReached());
        for (SubGoal subGoal : mGoals.getSubGoalsForGoal(goal("Run 5 km"))) assertTrue(subGoal.reached);
    }

    @Test
    public void selectedGoalsCloseDelayAndDeleteWithUndo() {
        launch(new Intent());
        select("Read a chapter", "Call mum");
        // While goals are selected, the add button is hidden. The close button ends the selection
        // and brings it back.
        assertEquals(View.GONE, mActivity.findViewById(R.id.add_button).getVisibility());
        click(R.id.menu_goal_close_button);
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.add_button).getVisibility());

        select("Read a chapter", "Call mum");
        click(R.id.menu_goal_delay_button);
        final AlertDialog delay = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("[Tomorrow, In a week, Choose a date]",
                String.valueOf(texts(delay.getListView())).replaceAll(", \\d\\d \\w+", ""));
        // Item 0 is Tomorrow. Both selected goals leave today's page, and titlesOf confirms they
        // reached tomorrow without swiping there.
        shadowOf(delay.getListView()).performItemClick(0);
        idle();
        assertEquals("[Run 5 km, Warm up, Run, Team meeting]", titles());
        assertTrue(titlesOf(mToday.plusDays(1)).contains("Call mum"));
        // Undo brings them back and takes them off tomorrow's page.
        click(android.support.design.R.id.snackbar_action);
        assertEquals("[Read a chapter, Call mum, Run 5 km, Warm up, Run, Team meeting]", titles());
        assertEquals("[Dentist, Cinema]", titlesOf(mToday.plusDays(1)).toString());

        select("Read a chapter");
        click(R.id.menu_goal_delay_button);
        // Item 1, In a week, moves the goal seven days ahead, as checked below.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        select("Call mum");
        click(R.id.menu_goal_delay_button);
        // Item 2, Choose a date, opens a second dialog with a date picker.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        final DateTime chosen = mToday.plusDays(3);
        findDatePicker(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .updateDate(chosen.getYear(), chosen.getMonth() - 1, chosen.getDay());
        yes();
        assertTrue(titlesOf(mToday.plusDays(7)).contains("Read a chapter"));
        assertTrue(titlesOf(chosen).contains("Call mum"));

        select("Run 5 km");
        click(R.id.menu_goal_delete_button);
        // Confirming the delete removes the goal and its sub-goals from the page. Undo then
        // restores all three rows.
        yes();
        assertEquals("[Team meeting]", titles());
        click(android.support.design.R.id.snackbar_action);
        assertEquals("[Run 5 km, Warm up, Run, Team meeting]", titles());

        mController.pause();
        // The poll waits for the last delay to be stored. Run 5 km must still be on today because
        // its delete was undone.
        Host.idleUntil(() -> goal("Read a chapter").date.equals(mToday.plusDays(7)));
        assertEquals(chosen, goal("Call mum").date);
        assertEquals(mToday, goal("Run 5 km").date);

        // Sub-goals move with their goal.
        mController.resume();
        select("Run 5 km");
        click(R.id.menu_goal_delay_button);
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        mController.pause();
        Host.idleUntil(() -> goal("Run 5 km").date.equals(mToday.plusDays(1)));
        for (SubGoal subGoal : mGoals.getSubGoalsForGoal(goal("Run 5 km"))) {
            // The sub-goal's title is the failure message, so a failure names the sub-goal that
            // stayed behind.
            assertEquals(subGoal.title, mToday.plusDays(1), subGoal.date);
        }
    }

    @Test
    public void eventsDeleteWithUndo() {
        launch(new Intent());
        // A long click selects the event, which shows the event action menu with its delete
        // button.
        row("Team meeting").performLongClick();
        click(R.id.menu_event_delete_button);
        yes();
        assertFalse(titles().contains("Team meeting"));
        click(android.support.design.R.id.snackbar_action);
        assertTrue(titles().contains("Team meeting"));

        row("Team meeting").performLongClick();
        click(R.id.menu_event_delete_button);
        yes();
        mController.pause();
        // Cinema is then the only row left in the provider, so a count of one shows the delete
        // reached storage.
        Host.idleUntil(() -> eventCount() == 1);
    }

    @Test
    public void rowsButtonsAndMenuOpenTheirScreens() {
        launch(new Intent());
        row("Call mum").performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SingleGoalActivity.class.getName(), started.getComponent().getClassName());
        // The goal's id travels as an extra; -1 is the fallback when the extra is missing.
        assertEquals(goal("Call mum").id, started.getLongExtra(SingleGoalActivity.EXTRA_GOAL_ID, -1));
        // A tap on a sub-goal's line opens its goal too.
        tap(row("Run 5 km"), "Warm up");
        started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(goal("Run 5 km").id, started.getLongExtra(SingleGoalActivity.EXTRA_GOAL_ID, -1));
        row("Team meeting").performClick();
        started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SingleEventActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getLongExtra(SingleEventActivity.EXTRA_EVENT_ID, -1) > 0);
        // On tomorrow's page, the add button passes the page's date to the creation screen.
        swipe(-1);
        mActivity.findViewById(R.id.add_button).performClick();
        started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CreateEntityActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(mToday.plusDays(1), started.getSerializableExtra(BaseActivity.EXTRA_SELECTED_DATE));

        // The side menu is the first child of its container. Its items are clicked in the order of
        // the screens array.
        final ListView menu = (ListView) ((ViewGroup) mActivity.findViewById(R.id.menu_container)).getChildAt(0);
        final Class<?>[] screens = {ImmortalReminderSubsActivity.class, TrainingListActivity.class,
                TamagotchiActivity.class, StatsActivity.class, SettingsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            shadowOf(menu).performItemClick(i);
            started = shadowOf(mActivity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 0) assertEquals(CreationCause.CALENDAR, started.getSerializableExtra(BaseActivity.EXTRA_CREATION_CAUSE));
            // One is the count of reached goals, since Buy milk is the only one.
            if (i == 2) assertEquals(1, started.getIntExtra(TamagotchiActivity.EXTRA_SUCCESSFUL_GOAL_COUNT, -1));
        }
    }

    @Test
    public void selectedDateOpensThatDayAlsoWhenRunningAndAfterRecreation() {
        // The extra opens the given day instead of today.
        launch(new Intent().putExtra(BaseActivity.EXTRA_SELECTED_DATE, mToday.plusDays(1)));
        assertEquals("[Dentist, Cinema]", titles());

        // A widget cell or a notification tapped while the screen runs.
        mController.newIntent(new Intent().putExtra(BaseActivity.EXTRA_SELECTED_DATE, mToday.minusDays(1)));
        idle();
        assertEquals(mToday.minusDays(1), pageDate());

        // The date picked by the last intent must survive recreation.
        mController.recreate();
        mActivity = mController.get();
        waitForContent();
        assertEquals(mToday.minusDays(1), pageDate());
        assertEquals("[Pay bills]", titles());
    }

    //region the host's part: what the user sees and does

    private void launch(Intent intent) {
        // An earlier launch of this version has shown the tour.
        if (mFactory.getLaunchCounterManager().getLaunchesForCurrentMajorVersion() == 0) {
            mFactory.getLaunchCounterManager().incrementLaunches();
        }
        // The class is set on the caller's intent so its extras come along. setup() takes the
        // activity through create, start and resume.
        mController = Robolectric.buildActivity(CalendarActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CalendarActivity.class)).setup();
        mActivity = mController.get();
        waitForContent();
    }

    /**
     * The content loader delivers on the main looper; until then a page shows only its bottom
     * stub.
     */
    private void waitForContent() {
        // The loaded page has more than the stub, so more than one child means the content has
        // arrived. list() returns null until the page fragment and its view exist.
        Host.idleUntil(() -> list() != null && list().getChildCount() > 1);
        idle();
    }

    private static void idle() {
        // Runs messages posted up to half a second ahead on the paused main looper, so delayed UI
        // work has time to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private SyncedViewPager dayPager() {
        return mActivity.findViewById(R.id.view_pager);
    }

    private Fragment page() {
        // The tag is the one FragmentPagerAdapter gives its fragments: the pager id and the item
        // id, which here is the page position.
        return mActivity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + dayPager().getCurrentItem());
    }

    private DateTime pageDate() {
        // The pager's adapter maps a page position to its date.
        return ((EntityListPagerAdapter) dayPager().getAdapter())
                .getDateTime(dayPager().getCurrentItem());
    }

    private RecyclerView list() {
        return page() == null || page().getView() == null ? null
                : (RecyclerView) page().getView().findViewById(R.id.goals_recycler_view);
    }

    /**
     * A swipe by finger: the pager is dragged and let go, then settles frame by frame.
     */
    private void swipe(int direction) {
        final SyncedViewPager pager = dayPager();
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            // Ten steps of a sixteenth of the width drag it ten sixteenths in all, past the
            // middle, so the release settles on the neighbouring page. For example, a width of 320
            // gives 20 px a step and 200 px in all.
            pager.fakeDragBy(direction * pager.getWidth() / 16f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        pager.endFakeDrag();
        // Sixty 16 ms frames give about a second for the settle. computeScroll is called by hand
        // to advance the scroller at each frame.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
        idle();
    }

    /**
     * The rows from the top: a row put back above the first one shown stays above the scroll.
     */
    private String titles() {
        // Only laid-out rows are children, so the list is first brought back to its top.
        list().scrollToPosition(0);
        idle();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            final List<String> texts = texts(list().getChildAt(i));
            // An event row ends with its date-range text, which is dropped so that only titles
            // remain. Rows with no visible text add nothing.
            if (!texts.isEmpty()) titles.addAll(texts.subList(0, texts.size() - (isEvent(i) ? 1 : 0)));
        }
        return titles.toString();
    }

    private boolean isEvent(int child) {
        // Only event rows contain the date-range view.
        return list().getChildAt(child).findViewById(R.id.event_date_range_text_view) != null;
    }

    private List<String> titlesOf(DateTime day) {
        final List<String> titles = new ArrayList<>();
        // Read from the activity's data rather than its views, goals first and then events, so any
        // day can be checked without showing it.
        for (FullGoal fullGoal : mActivity.getFullGoals(day)) titles.add(fullGoal.goal.title);
        for (Event event : mActivity.getEvents(day)) titles.add(event.title);
        return titles;
    }

    private static List<String> texts(View view) {
        final List<String> texts = new ArrayList<>();
        // A hidden view adds nothing, and neither do any of its children.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private View row(String title) {
        for (int i = 0; i < list().getChildCount(); i++) {
            // A goal's row also holds its sub-goal lines, so a sub-goal's title finds its goal's
            // row.
            if (texts(list().getChildAt(i)).contains(title)) return list().getChildAt(i);
        }
        // The failure message lists what the page does show.
        throw new AssertionError(title + " not in " + titles());
    }

    /**
     * A finger's tap on the row, at the middle of its text.
     */
    private static void tap(View row, String text) {
        final View target = find(row, text);
        final int[] rowAt = new int[2];
        final int[] at = new int[2];
        row.getLocationInWindow(rowAt);
        target.getLocationInWindow(at);
        // Touch events take coordinates relative to the row. For example, a row at y 100 with a 20
        // px tall text at y 130 gives y = 30 + 10 = 40.
        final float x = at[0] - rowAt[0] + target.getWidth() / 2f;
        final float y = at[1] - rowAt[1] + target.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, a short tap rather than a long press.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static View find(View view, String text) {
        // Matches the whole text and searches depth first. It returns null when nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static CheckBox checkBox(View row) {
        return row.findViewById(R.id.goal_reached_checkbox);
    }

    private static void check(View row) {
        checkBox(row).performClick();
        idle();
    }

    private void select(String... titles) {
        row(titles[0]).performLongClick();
        // The first row is selected by a long click; each further row joins the selection through
        // its state view.
        for (int i = 1; i < titles.length; i++) row(titles[i]).findViewById(R.id.goal_state_view).performClick();
        idle();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    /**
     * The dialog's buttons reach their listener through a posted message.
     */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling delivers the posted message, so the action has run when this returns.
        idle();
    }

    private static DatePicker findDatePicker(View view) {
        // Depth-first search that returns the first DatePicker in the dialog's view tree, or null
        // if there is none.
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final DatePicker picker = findDatePicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) return picker;
            }
        }
        return null;
    }

    /**
     * The month page that shows the day's month: its middle cell always lies in that month.
     */
    private GridView grid(DateTime day) {
        final ViewGroup months = mActivity.findViewById(R.id.months_pager);
        for (int i = 0; i < months.getChildCount(); i++) {
            final GridView grid = (GridView) months.getChildAt(i);
            final DateTime middle = (DateTime) grid.getAdapter().getItem(15);
            // The month and the year are both compared, so the same month of another year does not
            // match.
            if (middle.getMonth().equals(day.getMonth()) && middle.getYear().equals(day.getYear())) return grid;
        }
        throw new AssertionError("no month page for " + day);
    }

    private static int positionIn(GridView grid, DateTime day) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Returns the first cell whose date equals the day.
            if (grid.getAdapter().getItem(i).equals(day)) return i;
        }
        throw new AssertionError(day + " not on its month page");
    }

    private Drawable.ConstantState circle(DateTime day) {
        final GridView grid = grid(day);
        final View cell = grid.getChildAt(positionIn(grid, day) - grid.getFirstVisiblePosition());
        final ImageView status = cell.findViewById(R.id.day_status_image_view);
        // A day without a visible status image fails here rather than comparing an empty drawable.
        assertEquals(View.VISIBLE, status.getVisibility());
        // Drawables loaded from the same resource share their constant state, so comparing it
        // checks which resource the cell shows.
        return status.getDrawable().getConstantState();
    }

    private Drawable.ConstantState drawable(int id) {
        return mActivity.getResources().getDrawable(id).getConstantState();
    }

    //endregion

    private Goal goal(String title) {
        // Reads the manager's current goals each time, so a poll sees stored changes. It returns
        // the first goal with the title.
        for (Goal goal : mGoals.getGoals()) if (goal.title.equals(title)) return goal;
        throw new AssertionError(title);
    }

    private static void addEvent(String title, DateTime day) {
        // Ten hours after the day's midnight in the default zone. The event ends one hour later,
        // in calendar 1.
        final long start = day.getMilliseconds(TimeZone.getDefault()) + 10 * 3600000L;
        final ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 3600000L);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    private static int eventCount() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            // Counts every row in the events table. The try-with-resources block closes the
            // cursor.
            return cursor.getCount();
        }
    }
}
