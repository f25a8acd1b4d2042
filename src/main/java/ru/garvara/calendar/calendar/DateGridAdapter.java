/*
 * Backs one month's date grid. setMonth fills the list with the days of the full weeks that cover
 * the month, and setCalendarContent supplies the goals and events. Each cell shows the day number
 * and, when a State applies, a status circle chosen by whether the day is today, whether it is in
 * the month, and its state. Days outside the month are drawn disabled.
 */
package ru.garvara.calendar.calendar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.entities.CalendarContent;
import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;

public class DateGridAdapter extends BaseAdapter {
    /**
     * Days shown in the grid in display order, which can include leading and trailing days from
     * the neighbouring months.
     */
    @NonNull private final List<DateTime> mDateTimes;
    @Nullable private CalendarContent mCalendarContent;
    private final DateTime mToday;
    /**
     * Month and year on display, used to tell in-month days from padding days.
     */
    private int mYear;
    private int mMonth;

    public DateGridAdapter(DateTime today) {
        this.mDateTimes = new ArrayList<>();
        this.mToday = today;
    }

    public void setCalendarContent(@Nullable CalendarContent calendarContent) {
        this.mCalendarContent = calendarContent;
        notifyDataSetChanged();
    }

    public void setMonth(int month, int year, int startDayOfWeek) {
        this.mMonth = month;
        this.mYear = year;

        mDateTimes.clear();
        mDateTimes.addAll(CalendarHelper.getFullWeeks(mMonth, mYear, startDayOfWeek, true));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDateTimes.size();
    }

    @Override
    public DateTime getItem(int position) {
        return mDateTimes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent);
        }

        bindView(position, convertView);
        return convertView;
    }

    private View newView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.date_grid_view_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.statusImageView = (ImageView) view.findViewById(R.id.day_status_image_view);
        viewHolder.dateTextView = (TextView) view.findViewById(R.id.date_text_view);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Every attribute is set on each bind, so a recycled cell never keeps the circle, style or
     * enabled state of the day it showed before.
     */
    private void bindView(int position, View view) {
        DateTime item = getItem(position);
        int month = item.getMonth();
        int year = item.getYear();
        boolean isActual = (month == mMonth && year == mYear);

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        int visibility = View.INVISIBLE;
        //noinspection ResourceType
        int imageSrc = R.drawable.circle_process_default;
        //noinspection ResourceType
        int textAppearance = R.style.TextAppearance_ToDoCoach_Subhead1;
        final String dayText;

        dayText = "" + item.getDay();
        if (mCalendarContent != null) {
            List<FullGoal> goalsList = mCalendarContent.getFullGoalsList(item);
            List<Event> eventList = mCalendarContent.getEventsList(item);

            boolean today = item.isSameDayAs(mToday);
            // Today and days with events pass PROCESS as the default state to getStateForDay,
            // other days pass null; a null result leaves the circle hidden.
            State defaultState = (today || !eventList.isEmpty() ? State.PROCESS : null);
            State state = State.getStateForDay(goalsList, item, mToday, defaultState);
            if (state != null) {
                visibility = View.VISIBLE;
                // Today uses the selected circle and keeps the normal text style; other days with
                // a state get the inverse text style over a circle that is dimmed when the day
                // lies outside the month.
                if (today) {
                    imageSrc = state.selectedCircleResId;
                } else {
                    imageSrc = (isActual ? state.defaultCircleResId : state.disableCircleResId);
                    textAppearance = R.style.TextAppearance_ToDoCoach_Subhead1_Inverse;
                }
            }
        }

        viewHolder.statusImageView.setVisibility(visibility);
        viewHolder.statusImageView.setImageResource(imageSrc);
        viewHolder.dateTextView.setTextAppearance(viewHolder.dateTextView.getContext(), textAppearance);
        viewHolder.dateTextView.setText(dayText);
        // Padding days from other months are drawn with the disabled text state.
        viewHolder.dateTextView.setEnabled(isActual);
    }

    /**
     * Keeps the cell's child views in its tag so each bind avoids findViewById.
     */
    private static class ViewHolder {
        public ImageView statusImageView;
        public TextView dateTextView;
    }
}
