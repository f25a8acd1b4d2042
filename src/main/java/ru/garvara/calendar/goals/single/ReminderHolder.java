/*
 * Shows one reminder's date and time, formatted for the current locale. A separate text view and a
 * delete button are used in edit mode. Clicks on the row container and on the delete button share
 * one listener. It tells them apart by view id and reports the holder's adapter position to the
 * event listener, either as a reminder click or as a delete request.
 */
package ru.garvara.calendar.goals.single;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.calendar.utils.DateFormats;

public final class ReminderHolder extends RecyclerView.ViewHolder {

    private final SingleGoalEventListener mEventListener;
    private final TextView mDateTextView;
    private final TextView mDateEditModeTextView;
    private final ViewGroup mContainer;
    private final ImageButton mDeleteButton;

    public ReminderHolder(View itemView, SingleGoalEventListener eventListener) {
        super(itemView);

        mEventListener = eventListener;
        mContainer = (ViewGroup) itemView.findViewById(R.id.reminder_list_item_container);
        mDateTextView = (TextView) itemView.findViewById(R.id.reminder_date_text_view);
        mDateEditModeTextView = (TextView) itemView.findViewById(R.id.reminder_date_edit_mode_text_view);
        mDeleteButton = (ImageButton) itemView.findViewById(R.id.reminder_delete_button);

        InnerListener listener = new InnerListener();
        mContainer.setOnClickListener(listener);
        mDeleteButton.setOnClickListener(listener);
    }

    public void bindView(Reminder reminder, boolean editMode) {
        // The locale is read from the current resources configuration at bind time, so a rebind
        // picks up a changed configuration.
        Locale locale = itemView.getResources().getConfiguration().locale;
        String dateTimeFormat = DateFormats.UtilDateFormats.UI_DATE_WITH_TIME_FORMAT;
        String dateStr = CalendarHelper.convertDateTimeToString(reminder.date, true, dateTimeFormat, locale);
        mDateTextView.setText(dateStr);
        // Both views get the same string, so switching mode changes only visibility.
        mDateEditModeTextView.setText(dateStr);
        if (editMode) {
            mDateTextView.setVisibility(View.GONE);
            mDateEditModeTextView.setVisibility(View.VISIBLE);
            mDeleteButton.setVisibility(View.VISIBLE);
        } else {
            mDateTextView.setVisibility(View.VISIBLE);
            mDateEditModeTextView.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    private void handleOnClick(View view) {
        int viewId = view.getId();
        // Ids are compared rather than view references, so this relies on the container and the
        // delete button having different ids.
        if (viewId == mContainer.getId()) {
            onContainerClick();
        } else if (viewId == mDeleteButton.getId()) {
            onDeleteButtonClick();
        }
    }

    private void onContainerClick() {
        // The position may be RecyclerView.NO_POSITION while the item is being removed or a layout
        // is pending, and it is forwarded unchecked.
        mEventListener.onReminderClick(getAdapterPosition());
    }

    private void onDeleteButtonClick() {
        mEventListener.onDeleteReminder(getAdapterPosition());
    }

    private class InnerListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            handleOnClick(view);
        }
    }

}
