/*
 * Shows a start and an end date in a list row and turns taps on them into date-range requests to
 * the controller. The constructor gives both tappable containers one shared click listener, which
 * passes the tapped view's id to handleOnClick. That method maps the start container to
 * DateRange.Type.START and the end container to END. bindView may be called again on the same
 * holder and reformats both texts each time, with or without the time of day.
 */
package ru.garvara.calendar.common.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.garvara.calendar.entities.DateRange;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;

/**
 * Класс для изменения дат события/цели
 */
public final class ChangeDateRangeHolder extends RecyclerView.ViewHolder {


    /**
     * Day.month.year only; the date-time pattern below adds a literal comma, a space and 24-hour
     * hours:minutes.
     */
    private static final String STR_DATE_FORMAT = "dd.MM.yyyy";
    private static final String STR_DATE_TIME_FORMAT = "dd.MM.yyyy',' HH:mm";

    private final ViewGroup mStartDateContainer;
    private final ViewGroup mEndDateContainer;
    private final TextView mStartDateTextView;
    private final TextView mEndDateTextView;

    private final ISingleEntityController mEventListener;

    public ChangeDateRangeHolder(View itemView, ISingleEntityController eventListener) {
        super(itemView);
        mStartDateContainer = (ViewGroup) itemView.findViewById(R.id.start_date_layout);
        mEndDateContainer = (ViewGroup) itemView.findViewById(R.id.end_date_layout);
        mStartDateTextView = (TextView) itemView.findViewById(R.id.start_date_text_view);
        mEndDateTextView = (TextView) itemView.findViewById(R.id.end_date_text_view);

        mEventListener = eventListener;
        InnerListener innerListener = new InnerListener();
        mStartDateContainer.setOnClickListener(innerListener);
        mEndDateContainer.setOnClickListener(innerListener);
    }

    /**
     * A new SimpleDateFormat is built on each call from the current configuration's locale, so a
     * locale change shows on the next bind. Both dates go through CalendarHelper with the same
     * flag before formatting.
     */
    public void bindView(DateTime dateTimeStart, DateTime dateTimeEnd, boolean includeTime) {
        Locale deviceLocale = itemView.getResources().getConfiguration().locale;
        DateFormat df = new SimpleDateFormat(includeTime ? STR_DATE_TIME_FORMAT : STR_DATE_FORMAT, deviceLocale);
        Date javaDateStart = CalendarHelper.convertDateTimeToDate(dateTimeStart,true);
        Date javaDateEnd = CalendarHelper.convertDateTimeToDate(dateTimeEnd,true);
        mStartDateTextView.setText(df.format(javaDateStart));
        mEndDateTextView.setText(df.format(javaDateEnd));
    }

    /**
     * The start container is checked first, so if both containers shared an id only START would be
     * sent. Ids that match neither container are ignored.
     */
    private void handleOnClick(int viewId) {
        if (viewId == mStartDateContainer.getId()) {
            mEventListener.onDateRangeClick(DateRange.Type.START);
        } else if (viewId == mEndDateContainer.getId()) {
            mEventListener.onDateRangeClick(DateRange.Type.END);
        }
    }

    private class InnerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            handleOnClick(v.getId());
        }
    }
}
