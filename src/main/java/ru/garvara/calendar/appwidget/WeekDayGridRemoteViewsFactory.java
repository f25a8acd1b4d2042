/*
 * Supplies the widget's weekday header as a RemoteViews collection: setupData fills mWeekDays with
 * seven locale-formatted short day names in week order, and getCount and getViewAt serve one text
 * cell per name. onCreate and onDataSetChanged both rebuild the list, so the cells reflect the
 * configuration as of the last refresh.
 */
package ru.garvara.calendar.appwidget;

import android.content.Context;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.DateFormats;

/**
 * The seven short weekday names above the widget's month grid, starting on the same first day of
 * the week as MonthGridRemoteViewsFactory.
 */
public final class WeekDayGridRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final int DAYS_IN_WEEK = 7;

    private final Context mContext;
    private final List<String> mWeekDays = new ArrayList<>();

    public WeekDayGridRemoteViewsFactory(Context context) {
        mContext = context;
    }

    /**
     * Re-read on every change, so the names follow a new locale.
     */
    private void setupData() {
        // Cleared first so that a refresh replaces the week instead of appending a second one.
        mWeekDays.clear();

        Locale locale = mContext.getResources().getConfiguration().locale;
        SimpleDateFormat format =
                new SimpleDateFormat(DateFormats.UtilDateFormats.UI_SHORT_WEEKDAY_FORMAT, locale);
        // The first weekday comes from the default locale, as for the month grid.
        Calendar calendar = new GregorianCalendar();
        // Moves within the current week to its first day; e.g. with Monday first and today a
        // Wednesday, the date steps back two days.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            mWeekDays.add(AppUtils.uppercaseFirstLetter(format.format(calendar.getTime()), locale));
            // add carries into month and year, so a week spanning a month end still yields seven
            // consecutive days.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Override
    public void onCreate() {
        setupData();
    }

    @Override
    public void onDataSetChanged() {
        setupData();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return mWeekDays.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(),
                R.layout.app_widget_weekday_item);
        remoteViews.setTextViewText(R.id.text_view, mWeekDays.get(position));
        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Position i always holds the i-th day of the week, so positions serve as stable ids.
        return true;
    }
}
