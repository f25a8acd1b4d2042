/*
 * Supplies the month grid cells for one widget: each cell shows a day number, a text colour for
 * days inside or outside the month, and an optional status circle derived from goals and events.
 * setupData runs on creation and whenever the host reports a data change. It rebuilds the dates of
 * the full weeks of the current month and a CalendarContent holding goals and events, which
 * getViewAt reads along with the stored today date. Changes in the goal or event stores become a
 * reload request for this widget's month grid, which brings the host back to onDataSetChanged.
 */
package ru.garvara.calendar.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.CreationCause;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.core.BaseActivity;
import ru.garvara.core.exception.PermissionSecurityException;

public final class MonthGridRemoteViewsFactory
        implements RemoteViewsService.RemoteViewsFactory, IGoalsManager.OnDbContentChangeListener, IEventsManager.OnDbContentChangeListener {

    private final Context mContext;
    private final IGoalsManager mGoalsManager;
    private final IEventsManager mEventsManager;
    private final int mAppWidgetId;
    private final IUtilsManager mUtilsManager;

    /**
     * Set only by setupData, so getViewAt relies on onCreate having run first.
     */
    private CalendarContent mCalendarContent;
    private DateTime mToday;

    /**
     * Holds the grid's cell order and count; position i in getViewAt is the i-th date here.
     */
    private final List<DateTime> mDateTimes;

    public MonthGridRemoteViewsFactory(Context context, int appWidgetId,
                                       IGoalsManager goalsManager,
                                       IEventsManager eventsManager,
                                       IUtilsManager utilsManager) {
        mContext = context;
        mAppWidgetId = appWidgetId;
        mGoalsManager = goalsManager;
        mEventsManager = eventsManager;
        mUtilsManager = utilsManager;
        mDateTimes = new ArrayList<DateTime>();
    }

    private void setupData() {
        mDateTimes.clear();

        mToday = mUtilsManager.getCurrentDate();
        int month = mToday.getMonth();
        int year = mToday.getYear();
        Calendar calendar = new GregorianCalendar();
        // The week start follows the default locale, Monday in some and Sunday in others, so the
        // leading and trailing days shift with it.
        int startDayOfWeek = calendar.getFirstDayOfWeek();
        mDateTimes.addAll(CalendarHelper.getFullWeeks(month, year, startDayOfWeek, true));

        mCalendarContent = new CalendarContent();
        List<Goal> goals = mGoalsManager.getGoals();
        // Goals are added from last to first, so CalendarContent receives them in reverse of the
        // manager's order.
        for (int i = goals.size() - 1; i >= 0; i--) {
            Goal goal = goals.get(i);
            mCalendarContent.addGoal(goal);
        }
        // Without calendar permission the event query throws; the grid then marks days only from
        // goals and today.
        try {
            List<Event> events = mEventsManager.getEvents();
            mCalendarContent.addEvents(events);
        } catch (PermissionSecurityException ignore) { }
    }

    @Override
    public void onCreate() {
        mGoalsManager.addOnContentChangeListener(this);
        // Events mark their days too, so an event added or removed refreshes the grid.
        mEventsManager.registerOnContentChangeListener(this);
        // Listeners are registered before the first load, so a change arriving during setupData
        // still triggers a reload.
        setupData();
    }

    @Override
    public void onDataSetChanged() {
        setupData();
    }

    @Override
    public void onDestroy() {
        // Ending both registrations stops a destroyed factory from forwarding changes for its
        // widget id.
        mGoalsManager.removeOnContentChangeListener(this);
        mEventsManager.unregisterOnContentChangeListener(this);
    }

    @Override
    public int getCount() {
        return mDateTimes.size();
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and declared unstable, because the date list is rebuilt on each reload
        // and a position can then hold a different day.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        int layoutId = R.layout.app_widget_date_grid_view_item;
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), layoutId);

        DateTime dateTime = mDateTimes.get(position);
        int month = dateTime.getMonth();
        int year = dateTime.getYear();
        // Month and year must both match today's: a 31st of the previous month shown in the
        // leading week is not sameMonth and gets the disabled colour.
        boolean sameMonth = month == mToday.getMonth() && year == mToday.getYear();

        remoteViews.setTextViewText(R.id.date_text_view, "" + dateTime.getDay());

        int statusVisibility = View.INVISIBLE;
        int statusResId = R.drawable.circle_process_default;

        int textColorResId = sameMonth ?
                        R.color.text_color_primary_default :
                        R.color.text_color_disabled;

        if (mCalendarContent != null) {
            List<FullGoal> fullGoalsList = mCalendarContent.getFullGoalsList(dateTime);
            List<Event> eventsList = mCalendarContent.getEventsList(dateTime);

            final boolean today = dateTime.isSameDayAs(mToday);
            final boolean containsEvents = !eventsList.isEmpty();

            // The starting state is PROCESS for today or for any day with events, otherwise null;
            // getStateForDay combines it with that day's goals, and a circle is shown only if the
            // result is not null.
            State state = today || containsEvents ?
                    State.PROCESS :
                    null;
            state = State.getStateForDay(fullGoalsList, dateTime, mToday, state);

            if (state != null) {
                statusVisibility = View.VISIBLE;
                // Today uses the selected circle and keeps the colour chosen above; other days in
                // the month get the default circle with inverse text, and days outside it the
                // disabled circle with disabled inverse text.
                if (today) {
                    statusResId = state.selectedCircleResId;
                } else if (sameMonth) {
                    statusResId = state.defaultCircleResId;
                    textColorResId = R.color.text_color_primary_inverse_default;
                } else {
                    statusResId = state.disableCircleResId;
                    textColorResId = R.color.text_color_disabled_inverse;
                }
            }
        }
        remoteViews.setViewVisibility(R.id.day_status_image_view, statusVisibility);
        remoteViews.setImageViewResource(R.id.day_status_image_view, statusResId);
        remoteViews.setTextColor(R.id.date_text_view,
                mContext.getResources().getColor(textColorResId));

        Intent fillInIntent = new Intent();
        // The fill-in intent is merged into the month grid's template, so a tap opens
        // CalendarActivity with this cell's date and APP_WIDGET as the creation cause.
        fillInIntent.putExtra(BaseActivity.EXTRA_SELECTED_DATE, dateTime);
        fillInIntent.putExtra(BaseActivity.EXTRA_CREATION_CAUSE, CreationCause.APP_WIDGET);
        remoteViews.setOnClickFillInIntent(R.id.app_widget_date_grid_view_item, fillInIntent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public void onDbContentChanged(IGoalsManager sender) {
        onContentChanged();
    }

    @Override
    public void onDbContentSync(IGoalsManager sender) {
        onContentChanged();
    }

    @Override
    public void onDbContentChanged(IEventsManager sender) {
        onContentChanged();
    }

    @Override
    public void onDbContentSync(IEventsManager sender) {
        onContentChanged();
    }

    /**
     * This only asks the host to reload; the data is rebuilt later, when the host calls
     * onDataSetChanged.
     */
    private void onContentChanged() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
        appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.month_grid_view);
    }
}
