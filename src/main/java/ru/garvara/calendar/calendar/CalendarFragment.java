/*
 * Shows a month calendar as three views: a title pager, a weekday header grid and a month pager
 * whose pages are date grids. The adapters are built in onAttach from the current date and the
 * locale's first day of week, so they outlive view recreation, while the views are bound in
 * onViewCreated and dropped in onDestroyView. The title adapter wraps the month adapter and the
 * two pagers are synced, so both show the same month position. Content and refresh requests go to
 * the month adapter, and a tap on a day reaches the host activity through onDateClick.
 */
package ru.garvara.calendar.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.ui.AlphaPageTransformer;
import ru.garvara.calendar.ui.SyncedViewPager;
import ru.garvara.calendar.ui.adapter.DateTitlePagerAdapter;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.DateFormats;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.core.BaseFragment;

public final class CalendarFragment extends BaseFragment {

    public static final String TAG = CalendarFragment.class.getSimpleName();

    /**
     * Calendar constant for the default locale's first weekday, where Sunday is 1 and Monday is 2;
     * it sets both the grid layout and the order of the weekday header.
     */
    private int mStartDayOfWeek;

    private DateTime mToday;

    private OnEventListener mOnEventListener;

    private SyncedViewPager mDateTitleViewPager;
    private GridView mWeekDayGridView;
    private SyncedViewPager mMonthViewPager;

    private WeekdayArrayAdapter mWeekDayAdapter;
    private MonthPagerAdapter mMonthPagerAdapter;
    private DateTitlePagerAdapter mDateTitlePagerAdapter;

    private IUtilsManager mUtilsManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnEventListener and its application must implement
        // IManagerFactory, or these casts throw ClassCastException.
        this.mOnEventListener = (OnEventListener) activity;
        IManagerFactory managerFactory = (IManagerFactory) activity.getApplication();
        mUtilsManager = managerFactory.getUtilsManager();
        mToday = mUtilsManager.getCurrentDate();

        Calendar calendar = new GregorianCalendar();
        mStartDayOfWeek = calendar.getFirstDayOfWeek();

        mWeekDayAdapter = createWeekdayAdapter();
        mMonthPagerAdapter = new MonthPagerAdapter(mStartDayOfWeek, mToday, new OnDateItemClickListener());
        // The title adapter takes its month labels from the month adapter, so both pagers agree on
        // which month each position means.
        mDateTitlePagerAdapter = new DateTitlePagerAdapter(mMonthPagerAdapter, DateFormats.UtilDateFormats.UI_SINGLE_MONTH_FORMAT, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_fragment_layout, container, false);

        mDateTitleViewPager = (SyncedViewPager) view.findViewById(R.id.month_title_view_pager);
        mWeekDayGridView = (GridView) view.findViewById(R.id.weekday_grid_view);
        mMonthViewPager = (SyncedViewPager) view.findViewById(R.id.months_pager);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SyncedViewPager.syncPagers(mDateTitleViewPager, mMonthViewPager);

        mWeekDayGridView.setAdapter(mWeekDayAdapter);
        mMonthViewPager.setAdapter(mMonthPagerAdapter);
        mDateTitleViewPager.setAdapter(mDateTitlePagerAdapter);
        // Both pagers start on INITIAL_ITEM, the position the month adapter maps to the current
        // month.
        mMonthViewPager.setCurrentItem(MonthPagerAdapter.INITIAL_ITEM, false);
        mDateTitleViewPager.setCurrentItem(MonthPagerAdapter.INITIAL_ITEM, false);
        mDateTitleViewPager.setPageTransformer(false, new AlphaPageTransformer());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views are released here because the fragment and its adapters can live on after the
        // view hierarchy is gone.
        mDateTitleViewPager = null;
        mWeekDayGridView = null;
        mMonthViewPager = null;
    }

    /**
     * Needs only the adapter built in onAttach, not the view, so content can be set before the
     * view exists.
     */
    public void setCalendarContent(CalendarContent calendarContent) {
        mMonthPagerAdapter.setCalendarContent(calendarContent);
    }

    public void refresh() {
        mMonthPagerAdapter.refresh();
    }

    /**
     * Must be called while the view exists, since it reads and moves both pagers; it jumps without
     * animation, and only when the month differs.
     */
    public void moveToDateMonthIfNeeded(DateTime dateTime) {
        DateTime startDateTime = dateTime.getStartOfMonth();
        int position = mMonthPagerAdapter.getPositionForDateTime(startDateTime);
        int currentItem = mMonthViewPager.getCurrentItem();
        if (position != currentItem) {
            mMonthViewPager.setCurrentItem(position, false);
            mDateTitleViewPager.setCurrentItem(position, false);
        }
    }

    private WeekdayArrayAdapter createWeekdayAdapter() {
        return new WeekdayArrayAdapter(getActivity(), R.layout.weekday_text_view, getDaysOfWeek());
    }

    private ArrayList<String> getDaysOfWeek() {
        ArrayList<String> list = new ArrayList<>();
        Locale locale = getResources().getConfiguration().locale;
        SimpleDateFormat fmt = new SimpleDateFormat(DateFormats.UtilDateFormats.UI_SHORT_WEEKDAY_FORMAT, locale);
        // 17 Feb 2013 is a Sunday
        DateTime date = new DateTime(2013, 2, 17, 0, 0, 0, 0);
        // The anchor date is a Sunday, so adding mStartDayOfWeek minus one lands on the first
        // weekday: with Monday (2) it moves one day ahead, with Sunday (1) it stays put.
        date = date.plusDays(mStartDayOfWeek - 1);
        for (int i = 0; i < 7; i++) {
            Date javaDate = CalendarHelper.convertDateTimeToDate(date, false);
            String value = fmt.format(javaDate);
            value = AppUtils.uppercaseFirstLetter(value, locale);
            list.add(value);
            date = date.plusDays(1);
        }
        return list;
    }

    public interface OnEventListener {
        void onDateClick(CalendarFragment sender, DateTime dateTime);
    }

    private class OnDateItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only clicks from a date grid are handled; the grid adapter's item gives the tapped
            // DateTime, which can also be a padding day from a neighbouring month.
            if (parent.getId() == R.id.grid_view) {
                DateGridAdapter adapter = (DateGridAdapter) parent.getAdapter();
                DateTime dateTime = adapter.getItem(position);
                mOnEventListener.onDateClick(CalendarFragment.this, dateTime);
            }
        }
    }
}
