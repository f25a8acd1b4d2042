package ru.garvara.calendar.calendar;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Weekday names over the month grid. The row layout's root must be a TextView.
 */
public final class WeekdayArrayAdapter extends ArrayAdapter<String> {

    public WeekdayArrayAdapter(Context context, int resource, ArrayList<String> weekdays) {
        super(context, resource, weekdays);
    }
}
