/*
 * Pages through months for a ViewPager: position INITIAL_ITEM is the month that contains today,
 * and each step of one position is one month forward or back. Each page is a GridView with its own
 * DateGridAdapter, and grids are reused through a queue when pages are destroyed. Live adapters
 * are tracked by position, so new calendar content or a refresh reaches every page currently
 * attached.
 */
package ru.garvara.calendar.calendar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import hirondelle.date4j.DateTime;

import java.util.LinkedList;
import java.util.Queue;

import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.ui.adapter.DateSourceAdapter;

public class MonthPagerAdapter extends PagerAdapter implements DateSourceAdapter {

    /**
     * Starting from the middle, the pager can scroll 5000 months back and 4999 forward.
     */
    public static final int COUNT = 10000;
    public static final int INITIAL_ITEM = COUNT / 2;

    private static final int YEAR_IN_MONTHS = 12;

    private final int mStartDayOfWeek;
    private final DateTime mToday;
    /**
     * First day of today's month; since the day is 1, adding or subtracting whole months never
     * overflows the day.
     */
    private final DateTime mInitialDate;

    private final AdapterView.OnItemClickListener mOnItemClickListener;
    /**
     * Adapters of the attached pages, keyed by pager position; entries are added on bind and
     * removed in destroyItem.
     */
    private final SparseArray<DateGridAdapter> mDateGridAdapterMap;
    private final Queue<DateGridRecycle> mRecyclesQueue;

    @Nullable
    private CalendarContent mCalendarContent;

    public MonthPagerAdapter(int startDayOfWeek, DateTime today, AdapterView.OnItemClickListener onItemClickListener) {
        mStartDayOfWeek = startDayOfWeek;
        mToday = today;
        mInitialDate = mToday.getStartOfMonth();
        mOnItemClickListener = onItemClickListener;
        mDateGridAdapterMap = new SparseArray<>();
        mRecyclesQueue = new LinkedList<>();
    }

    public void setCalendarContent(@Nullable CalendarContent calendarContent) {
        mCalendarContent = calendarContent;
        refresh();
    }

    public void refresh() {
        for (int i = 0, n = mDateGridAdapterMap.size(); i < n; i++) {
            DateGridAdapter adapter = mDateGridAdapterMap.valueAt(i);
            adapter.setCalendarContent(mCalendarContent);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public DateTime getDateTime(int position) {
        // Offset in months from today's month: position 5003 gives three months ahead, and 4998
        // gives two months back through minus with a positive count.
        int monthCount = position - INITIAL_ITEM;

        DateTime dateTime;
        if (monthCount >= 0) {
            dateTime = mInitialDate.plus(0, monthCount, 0, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        } else {
            dateTime = mInitialDate.minus(0, -monthCount, 0, 0, 0, 0, 0, DateTime.DayOverflow.Spillover);
        }
        return dateTime;
    }

    public int getPositionForDateTime(DateTime dateTime) {
        // Inverse of getDateTime, ignoring the day: a date whose year is two more and whose month
        // number is one less than today's month gives 5000 + 2 * 12 - 1 = 5023.
        int yearCount = (dateTime.getYear() - mInitialDate.getYear());
        int monthCount = dateTime.getMonth() - mInitialDate.getMonth();

        return INITIAL_ITEM + yearCount * YEAR_IN_MONTHS + monthCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key object is the GridView itself, as instantiateItem returns it.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DateGridRecycle dateGridRecycle = mRecyclesQueue.poll();
        if (dateGridRecycle == null) {
            dateGridRecycle = newDateGridRecycle(container);
        }

        bindDateGridRecycle(dateGridRecycle, position);

        container.addView(dateGridRecycle.gridView, 0);
        // Keeps one spare grid ready in the queue after each page is created, so the next page can
        // reuse it instead of waiting on inflation.
        if (mRecyclesQueue.isEmpty()) {
            mRecyclesQueue.add(newDateGridRecycle(container));
        }

        return dateGridRecycle.gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        GridView gridView = (GridView) object;
        container.removeView(gridView);
        // Removing the position from the map stops refresh from updating a grid that is no longer
        // shown; the grid's tag then gives back its recycle pair.
        mDateGridAdapterMap.remove(position);

        DateGridRecycle dateGridRecycle = (DateGridRecycle) gridView.getTag();
        mRecyclesQueue.add(dateGridRecycle);
    }

    private DateGridRecycle newDateGridRecycle(ViewGroup container) {
        Context context = container.getContext();
        GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.date_grid_view, container, false);
        gridView.setOnItemClickListener(mOnItemClickListener);
        DateGridAdapter dateGridAdapter = new DateGridAdapter(mToday);
        gridView.setAdapter(dateGridAdapter);

        DateGridRecycle dateGridRecycle = new DateGridRecycle(gridView, dateGridAdapter);
        // The tag links the grid to its adapter, so destroyItem can return both to the queue
        // together.
        gridView.setTag(dateGridRecycle);

        return dateGridRecycle;
    }

    private void bindDateGridRecycle(DateGridRecycle dateGridRecycle, int position) {
        DateTime dateTime = getDateTime(position);

        dateGridRecycle.adapter.setMonth(dateTime.getMonth(), dateTime.getYear(), mStartDayOfWeek);
        // A reused grid gets the current content here, since the content it held before may be
        // stale.
        dateGridRecycle.adapter.setCalendarContent(mCalendarContent);

        mDateGridAdapterMap.put(position, dateGridRecycle.adapter);
    }

    private static class DateGridRecycle {
        @NonNull public final GridView gridView;
        @NonNull public final DateGridAdapter adapter;

        private DateGridRecycle(@NonNull GridView gridView, @NonNull DateGridAdapter adapter) {
            this.gridView = gridView;
            this.adapter = adapter;
        }
    }
}
