/*
 * Shows one event reminder row in a RecyclerView: bindView turns a reminder's minutes and delivery
 * method into a single line of text, and shows the delete button only in edit mode. Clicks on the
 * row container and on the delete button share one listener. That listener routes each click by
 * view id to the controller, passing the row's current adapter position.
 */
package ru.garvara.calendar.events.single;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Build;
import android.provider.CalendarContract.Reminders;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ru.garvara.calendar.common.single.ISingleEntityController;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.VersionCodes;

@SuppressLint("InlinedApi")
public final class ReminderHolder extends RecyclerView.ViewHolder{
    /**
     * Maps Reminders method constants to label string resources, filled once in the static block
     * and shared by all holders. METHOD_DEFAULT has no entry here, so it gets no label.
     */
    private static final SparseIntArray sMethodResArray;

    static {
        sMethodResArray = new SparseIntArray();

        // METHOD_ALARM is only available since API 16.
        if(VersionCodes.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN){
            sMethodResArray.put(Reminders.METHOD_ALARM, R.string.reminder_method_alarm);
        }

        sMethodResArray.put(Reminders.METHOD_ALERT, R.string.reminder_method_alert);
        sMethodResArray.put(Reminders.METHOD_EMAIL, R.string.reminder_method_email);
        sMethodResArray.put(Reminders.METHOD_SMS, R.string.reminder_method_sms);
    }

    /**
     * Controller that receives this row's click callbacks; fixed at construction.
     */
    private final ISingleEntityController mEventListener;
    private final ViewGroup mContainer;
    private final TextView mTextView;
    private final ImageButton mDeleteButton;

    public ReminderHolder(View itemView, ISingleEntityController eventListener){
        super(itemView);
        mContainer = (ViewGroup) itemView.findViewById(R.id.reminder_container);
        mTextView = (TextView) itemView.findViewById(R.id.reminder_text_view);
        mDeleteButton = (ImageButton) itemView.findViewById(R.id.reminder_delete_button);

        mEventListener = eventListener;

        // One listener instance serves both views; handleOnClick tells them apart by view id.
        InnerListener listener = new InnerListener();
        mContainer.setOnClickListener(listener);
        mDeleteButton.setOnClickListener(listener);
    }

    public void bindView(EventReminder reminder, boolean editMode){
        Resources res = itemView.getResources();

        String strMinutes;

        // A negative minutesBefore is shown with the generic default text. Zero and above go into
        // the template: for example, 15 formats reminder_minutes_template with 15.
        if(reminder.minutesBefore >= 0) {
            strMinutes = res.getString(R.string.reminder_minutes_template, reminder.minutesBefore);
        }else{
            strMinutes = res.getString(R.string.reminder_minutes_default);
        }

        // Methods without an entry fall back to R.string.empty_string; these are METHOD_DEFAULT,
        // METHOD_ALARM below API 16, and any other value.
        String strMethod = res.getString(sMethodResArray.get(reminder.method, R.string.empty_string));

        StringBuilder sb = new StringBuilder();
        sb.append(strMinutes);
        // The ", method" suffix is appended only when the resolved label is non-empty, so the line
        // never ends in a dangling comma.
        if(!TextUtils.isEmpty(strMethod)){
            sb.append(", ").append(strMethod);
        }

        mTextView.setText(sb.toString());

        // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
        if(editMode){
            mDeleteButton.setVisibility(View.VISIBLE);
        }else{
            mDeleteButton.setVisibility(View.GONE);
        }
    }

    private void handleOnClick(int viewId){
        // The position is read at click time, not bind time, so it follows moves made in the
        // adapter after the row was bound.
        int adapterPosition = getAdapterPosition();

        if(viewId == mContainer.getId()){
            mEventListener.onReminderClick(adapterPosition);
        }else if(viewId == mDeleteButton.getId()){
            mEventListener.onDeleteReminder(adapterPosition);
        }
    }

    private class InnerListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            handleOnClick(v.getId());
        }
    }
}
