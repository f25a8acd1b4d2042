/*
 * Tests the home-screen calendar widget under Robolectric by playing the launcher. place binds an
 * id and broadcasts an update. factory builds the RemoteViewsService factory named by a grid's
 * adapter, and item applies each cell as a collection child. The shadow AppWidgetManager posts
 * updates to the main looper and records which views were reported changed, so the tests idle the
 * looper (waitForProvider, Host.idleUntil) before reading anything. Goals go through the
 * application's goals manager and are committed at once. Their days come from the utils manager's
 * current date, so the assertions hold for whatever day the tests run.
 */
package ru.garvara.calendar.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.common.list.EntityListPagerAdapter;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.main.CalendarActivity;
import ru.garvara.calendar.ui.SyncedViewPager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalendarWidgetProviderTest.LauncherAppWidgetManager.class)
public class CalendarWidgetProviderTest {

    /**
     * The launcher's side: updates reach it as messages, applied on its main thread, and it
     * hears which collections changed.
     */
    @Implements(AppWidgetManager.class)
    public static class LauncherAppWidgetManager extends ShadowAppWidgetManager {

        /**
         * Static, so it outlives a single test; the tests clear it before each check. It is a
         * CopyOnWriteArrayList because the provider works on its own thread.
         */
        static final List<Integer> sChangedViews = new CopyOnWriteArrayList<>();

        @Override
        @Implementation
        protected void updateAppWidget(int appWidgetId, RemoteViews views) {
            // Posting makes the widget's view appear only when the main looper runs, which is why
            // place waits with idleUntil.
            new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            // Both overloads record the view id, whichever one the provider uses. Nothing is
            // reloaded here: the tests call onDataSetChanged themselves.
            sChangedViews.add(viewId);
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            sChangedViews.add(viewId);
        }
    }

    /**
     * Any free id; place binds it to the provider.
     */
    private static final int WIDGET_ID = 7;

    private Application mApplication;
    private IManagerFactory mManagerFactory;
    private ShadowAppWidgetManager mWidgets;
    private DateTime mToday;

    @Before
    public void setUp() {
        Host.setUp();
        mApplication = RuntimeEnvironment.getApplication();
        mManagerFactory = (IManagerFactory) mApplication;
        mWidgets = shadowOf(AppWidgetManager.getInstance(mApplication));
        mToday = mManagerFactory.getUtilsManager().getCurrentDate();
    }

    @Test
    public void placedWidgetShowsTheMonthWithDayStatesAndATapOpensThatDay() {
        // Picks three different days. For example, if today is the 1st, reachedDay is 2. If today
        // is the last day, such as the 31st, openDay is 30. reachedDay (1 or 2) and openDay (last
        // or last - 1) can never collide.
        final int today = mToday.getDay();
        final int last = mToday.getNumDaysInMonth();
        final int reachedDay = today == 1 ? 2 : 1;
        final int openDay = today == last ? last - 1 : last;
        addGoal(today, false);
        addGoal(reachedDay, true);
        addGoal(openDay, false);

        final View widget = place();
        final Calendar now = new GregorianCalendar();
        // %tB is the full month name; %tA, %<te is the weekday and the unpadded day of the month,
        // both from the same Calendar argument, in the default locale.
        assertEquals(String.format("%tB", now), text(widget, R.id.month_text_view));
        assertEquals(String.format("%tA, %<te", now), text(widget, R.id.day_text_view));
        // The header starts on the locale's first day of the week, Sunday here, as the grid does.
        final RemoteViewsFactory weekDays = factory(widget, R.id.weekday_grid_view);
        assertEquals(7, weekDays.getCount());
        assertEquals("Sun", text(item(weekDays, 0, null), R.id.text_view));

        final RemoteViewsFactory days = factory(widget, R.id.month_grid_view);
        final AbsListView grid = (AbsListView) widget.findViewById(R.id.month_grid_view);
        final List<View> cells = new ArrayList<>();
        for (int i = 0; i < days.getCount(); i++) cells.add(item(days, i, grid));
        // 42 is six weeks of seven days: the grid is always padded to six rows.
        assertEquals(42, cells.size());
        // This is the index of the 1st in the grid: its DAY_OF_WEEK minus Sunday (1). A month
        // starting on a Wednesday (4) gives 3, so day d sits at cell offset + d - 1.
        final int offset = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1)
                .get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int circles = 0;
        for (int i = 0; i < cells.size(); i++) {
            final int day = i - offset + 1;
            // Only cells of this month are checked; the padding days of the neighbouring months
            // are skipped.
            if (day >= 1 && day <= last) assertEquals(String.valueOf(day), text(cells.get(i), R.id.date_text_view));
            if (cells.get(i).findViewById(R.id.day_status_image_view).getVisibility() == View.VISIBLE) circles++;
        }
        // Only the three goal days may show a status image; every other cell, padding included,
        // hides it.
        assertEquals(3, circles);
        // Today's unreached goal is drawn as selected. The reached goal shows success. The
        // unreached open day shows process if it lies after today and fail if it lies before: with
        // today the 31st, openDay 30 fails.
        assertEquals(R.drawable.circle_process_selected, circle(cells.get(offset + today - 1)));
        assertEquals(R.drawable.circle_success_default, circle(cells.get(offset + reachedDay - 1)));
        assertEquals(openDay > today ? R.drawable.circle_process_default : R.drawable.circle_fail_default,
                circle(cells.get(offset + openDay - 1)));

        // The launcher lays the cells out in the grid; a tap merges the cell's fill-in intent
        // into the grid's template.
        grid.setAdapter(new ArrayAdapter<View>(mApplication, 0, cells) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The prebuilt cell is returned and convertView is ignored, so the click lands on
                // the view that carries the fill-in intent.
                return cells.get(position);
            }
        });
        // An exact 1080 by 1080 pass lays the grid's children out. Without it, getChildAt would
        // return null and the click would have no view.
        final int size = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        widget.measure(size, size);
        widget.layout(0, 0, 1080, 1080);
        final int position = offset + openDay - 1;
        // A grid holds child views only for visible positions, so the child index is the position
        // minus the first visible one.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        // The tap starts an activity. Its intent is used to build CalendarActivity, whose pager
        // must open on the tapped day.
        final Intent intent = shadowOf(mApplication).getNextStartedActivity();
        final CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        final SyncedViewPager pager = (SyncedViewPager) activity.findViewById(R.id.view_pager);
        assertTrue(((EntityListPagerAdapter) pager.getAdapter()).getDateTime(pager.getCurrentItem())
                .isSameDayAs(day(openDay)));
        // The activity's lists load in the background, so the test waits until the goal's title is
        // drawn.
        Host.idleUntil(() -> texts(activity.getWindow().getDecorView()).contains("Goal on " + openDay));
    }

    @Test
    public void goalAndEventChangesRefreshTheGrid() {
        final RemoteViewsFactory days = factory(place(), R.id.month_grid_view);
        // Two days of this month other than today.
        final int goalPosition = otherThanToday(days, days.getCount() / 2);
        final int eventPosition = otherThanToday(days, goalPosition + 1);

        // Cleared so that contains only sees notifications caused by this change.
        LauncherAppWidgetManager.sChangedViews.clear();
        addGoal(dayAt(days, goalPosition), true);
        waitForProvider();
        // Told that the grid changed, the launcher reloads it.
        assertTrue(LauncherAppWidgetManager.sChangedViews.contains(R.id.month_grid_view));
        // The launcher would reload on the notification; the test triggers the reload directly.
        days.onDataSetChanged();
        assertEquals(R.drawable.circle_success_default, circle(item(days, goalPosition, null)));

        // An event added in the device's calendar app marks its day too.
        LauncherAppWidgetManager.sChangedViews.clear();
        // GregorianCalendar counts months from 0 and date4j from 1, hence the - 1. The event runs
        // one hour from noon (60 * 60 * 1000 ms).
        final long start = new GregorianCalendar(mToday.getYear(), mToday.getMonth() - 1,
                dayAt(days, eventPosition), 12, 0).getTimeInMillis();
        final ContentValues values = new ContentValues();
        // The calendar that Host.setUp's single account receives from the provider.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, "Dentist");
        values.put(CalendarContract.Events.DTSTART, start);
        values.put(CalendarContract.Events.DTEND, start + 60 * 60 * 1000);
        mApplication.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        // Runs the content-change notification on the main looper so the app can tell the widget.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LauncherAppWidgetManager.sChangedViews.contains(R.id.month_grid_view));
        days.onDataSetChanged();
        // A calendar event on a day without a goal shows the process circle.
        assertEquals(R.drawable.circle_process_default, circle(item(days, eventPosition, null)));
    }

    /**
     * The user puts the widget on the home screen: the system binds an id and asks the provider
     * to update it.
     */
    private View place() {
        final ComponentName provider = new ComponentName(mApplication, CalendarWidgetProvider.class);
        mWidgets.bindAppWidgetId(WIDGET_ID, provider);
        mApplication.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{WIDGET_ID}));
        waitForProvider();
        // The update is posted by the shadow, so the view exists only after the looper has run it.
        Host.idleUntil(() -> mWidgets.getViewFor(WIDGET_ID) != null);
        return mWidgets.getViewFor(WIDGET_ID);
    }

    /**
     * Waits until the provider has finished its last broadcast, which it handles on its own thread.
     */
    private void waitForProvider() {
        // Idles first so the broadcast is delivered before its pending result is read.
        shadowOf(Looper.getMainLooper()).idle();
        final BroadcastReceiver provider = shadowOf(mApplication)
                .getReceiversForIntent(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)).get(0);
        final ShadowBroadcastReceiver receiver = Shadow.extract(provider);
        final ShadowBroadcastPendingResult result = Shadow.extract(receiver.getOriginalPendingResult());
        Host.idleUntil(result.getFuture()::isDone);
    }

    /**
     * The factory the launcher gets from the RemoteViewsService that the grid's adapter names.
     */
    private RemoteViewsFactory factory(View widget, int gridId) {
        final Intent intent = ((RemoteViewsAdapter) ((AbsListView) widget.findViewById(gridId)).getAdapter())
                .getRemoteViewsServiceIntent();
        // The test maps each grid to the service it expects and asserts the adapter's intent names
        // that service.
        final Class<? extends RemoteViewsService> serviceClass = gridId == R.id.month_grid_view
                ? MonthGridRemoteViewsService.class : WeekDayGridRemoteViewsService.class;
        assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        final RemoteViewsFactory factory =
                Robolectric.buildService(serviceClass, intent).create().get().onGetViewFactory(intent);
        // onCreate is called before any getViewAt, as the launcher does.
        factory.onCreate();
        return factory;
    }

    /**
     * A collection item as the launcher's RemoteViewsAdapter makes it.
     */
    private View item(RemoteViewsFactory factory, int position, ViewGroup parent) {
        final RemoteViews views = factory.getViewAt(position);
        // Marks the views as a collection child, as a RemoteViewsAdapter does, so clicks use the
        // cell's fill-in intent.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(mApplication, parent);
    }

    /**
     * Reads the day number shown in the cell, so positions map to days without computing the
     * offset.
     */
    private int dayAt(RemoteViewsFactory days, int position) {
        return Integer.parseInt(text(item(days, position, null), R.id.date_text_view));
    }

    /**
     * Today's cell is drawn selected, so its circles would not match the drawables expected for
     * other days.
     */
    private int otherThanToday(RemoteViewsFactory days, int position) {
        return dayAt(days, position) == mToday.getDay() ? position + 1 : position;
    }

    /**
     * Midnight with every unit set, the form the goal dates have.
     */
    private DateTime day(int day) {
        return new DateTime(mToday.getYear(), mToday.getMonth(), day, 0, 0, 0, 0);
    }

    /**
     * Committing at once makes the goal visible to the widget and the activity before the test
     * reads them.
     */
    private void addGoal(int day, boolean reached) {
        final Goal goal = new Goal("Goal on " + day, day(day));
        goal.setReached(reached);
        mManagerFactory.getGoalsManager().addFullGoal(new FullGoal(goal));
        mManagerFactory.getGoalsManager().commitPendingOperations();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Joins the texts of all TextViews depth first, one per line, whether or not they are visible.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            builder.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return builder.toString();
    }

    /**
     * Asserts the status image is visible, then returns the resource id its drawable was created
     * from.
     */
    private static int circle(View cell) {
        final ImageView image = (ImageView) cell.findViewById(R.id.day_status_image_view);
        assertEquals(View.VISIBLE, image.getVisibility());
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
