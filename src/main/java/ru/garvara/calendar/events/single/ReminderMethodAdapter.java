/*
 * Supplies the reminder delivery methods to a single-choice list, each row a CheckedTextView
 * inflated from the design library's single-choice dialog layout. A static block builds, once per
 * process, an ordered list of method constants and a matching constant-to-label map. Positions,
 * item ids and labels all derive from that list. METHOD_ALARM is included only on API 16 and
 * above, so on older devices every later position shifts down by one.
 */
package ru.garvara.calendar.events.single;

import android.annotation.SuppressLint;
import android.os.Build;
import android.provider.CalendarContract.Reminders;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.utils.VersionCodes;

@SuppressLint("InlinedApi")
public final class ReminderMethodAdapter extends BaseAdapter{
    private static final List<Integer> sMethods;
    private static final SparseIntArray sMethodResArray;

    static {
        sMethodResArray = new SparseIntArray();
        sMethodResArray.put(Reminders.METHOD_DEFAULT, R.string.reminder_method_default);

        sMethods = new ArrayList<>();
        sMethods.add(Reminders.METHOD_DEFAULT);
        // METHOD_ALARM is only available since API 16.
        if(VersionCodes.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            sMethodResArray.put(Reminders.METHOD_ALARM, R.string.reminder_method_alarm);
            sMethods.add(Reminders.METHOD_ALARM);
        }

        sMethodResArray.put(Reminders.METHOD_ALERT, R.string.reminder_method_alert);
        sMethods.add(Reminders.METHOD_ALERT);
        sMethodResArray.put(Reminders.METHOD_EMAIL, R.string.reminder_method_email);
        sMethods.add(Reminders.METHOD_EMAIL);
        sMethodResArray.put(Reminders.METHOD_SMS, R.string.reminder_method_sms);
        sMethods.add(Reminders.METHOD_SMS);
    }

    /**
     * Maps a method constant back to its row position through List.indexOf. It returns -1 for a
     * method not in the list, e.g. METHOD_ALARM below API 16.
     */
    public int indexOf(int method){
        return sMethods.indexOf(method);
    }

    @Override
    public int getCount() {
        return sMethods.size();
    }

    @Override
    public Integer getItem(int position) {
        return sMethods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the method constant itself, not the position, so ids stay the same across
        // API levels where positions differ.
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only rebound; a new row is inflated only when convertView is null.
        CheckedTextView view = (CheckedTextView) convertView;

        if(view == null){
            view = newView(parent);
        }

        bindView(position, view);
        return view;
    }

    private CheckedTextView newView(ViewGroup parent){
        return (CheckedTextView) LayoutInflater.from(parent.getContext())
                .inflate(android.support.design.R.layout.select_dialog_singlechoice_material, parent, false);
    }

    private void bindView(int position, CheckedTextView view){
        int method = getItem(position);
        // Every method added to sMethods also had a label put in sMethodResArray, so this lookup
        // never falls back to the default of 0.
        int textResId = sMethodResArray.get(method);
        view.setText(textResId);
    }
}
