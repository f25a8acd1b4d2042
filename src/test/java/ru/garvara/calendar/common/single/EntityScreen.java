/*
 * Acts as a user on the goal and event screens under Robolectric. Every row helper goes through
 * row, which idles the main looper, scrolls the single_entity_recycler_view to the adapter
 * position and returns the laid-out item view. Every dialog helper goes through dialog, which
 * idles and returns the latest AlertDialog if it is showing. Typing, clicks, pickers and reminders
 * build on these two, so a test can chain them without waiting of its own; answering a dialog
 * idles again so its result reaches the list.
 */
package ru.garvara.calendar.common.single;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.lite.R;

/** What a user does on the goal and event screens: rows, typing, the dialog on top. */
public final class EntityScreen {

    private EntityScreen() {
    }

    /**
     * Same date as day at the given hour and minute, with seconds and nanoseconds 0; for example,
     * today at 10:00:00.0.
     */
    public static DateTime at(DateTime day, int hour, int minute) {
        return new DateTime(day.getYear(), day.getMonth(), day.getDay(), hour, minute, 0, 0);
    }

    /**
     * Assumes the app bar background is a ColorDrawable; any other drawable throws a
     * ClassCastException.
     */
    public static int appBarColor(Activity activity) {
        return ((ColorDrawable) activity.findViewById(R.id.app_bar_layout).getBackground()).getColor();
    }

    /** Enters edit mode by the activity's Edit button; returns the screen. */
    public static View edit(Activity activity) {
        activity.findViewById(R.id.menu_edit_button).performClick();
        // Returns the whole window, so row can find the list from it.
        return activity.getWindow().getDecorView();
    }

    /** The row at an adapter position, after the list has laid out what changed. */
    public static View row(View screen, int position) {
        // Idles first so the adapter has applied pending changes before the scroll.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.single_entity_recycler_view);
        list.scrollToPosition(position);
        // Idles again: scrolling only requests a layout, and the view holder exists once that
        // layout has run.
        shadowOf(Looper.getMainLooper()).idle();
        // A position with no holder gives null here and fails with a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View screen, int position, int textViewId) {
        return ((TextView) row(screen, position).findViewById(textViewId)).getText().toString();
    }

    public static void type(View screen, int position, int editTextId, String text) {
        ((EditText) row(screen, position).findViewById(editTextId)).setText(text);
    }

    /** Clicks a view of the row, or the row itself for 0. */
    public static void click(View screen, int position, int viewId) {
        final View row = row(screen, position);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    /** The dialog on top, or null when none shows. */
    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog can still be the latest one, so isShowing decides; the result is also
        // null when no dialog was ever shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String dialogTitle() {
        // Reads the title from the alertTitle view of the appcompat dialog layout.
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static <T extends View> T inDialog(Class<T> viewClass) {
        // Searches the dialog's window depth-first for the first view of the class.
        return find(dialog().getWindow().getDecorView(), viewClass);
    }

    public static void answer(int which) {
        dialog().getButton(which).performClick();
        // Idles so that the button's handler, and what it updates on the list, have run before the
        // caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void done() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    public static void pickDate(DateTime day) {
        // DatePicker months count from 0 and DateTime months from 1: March is 3 in DateTime and 2
        // here.
        inDialog(DatePicker.class).updateDate(day.getYear(), day.getMonth() - 1, day.getDay());
    }

    public static void pickTime(int hour, int minute) {
        // Looked up twice; both calls find the same picker in the dialog.
        inDialog(TimePicker.class).setHour(hour);
        inDialog(TimePicker.class).setMinute(minute);
    }

    /** The event reminder dialog; methods: default, alarm, notification, email, SMS. */
    public static void setReminder(String minutes, int methodPosition) {
        ((EditText) dialog().findViewById(R.id.minutes_edit_text)).setText(minutes);
        ((ListView) dialog().findViewById(R.id.methods_list_view)).setItemChecked(methodPosition, true);
        // The positive button saves the reminder and closes the dialog.
        done();
    }

    /** "[minutes/method, ...]" of an event as the calendar holds them. */
    public static String storedReminders(IEventsManager events, long eventId) {
        final List<String> reminders = new ArrayList<>();
        try {
            for (EventReminder reminder : events.getRemindersByEventId(eventId)) {
                reminders.add(reminder.minutesBefore + "/" + reminder.method);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Reminders keep the order the manager returns them in, joined by List.toString as "[a/b,
        // c/d]".
        return reminders.toString();
    }

    private static <T extends View> T find(View view, Class<T> viewClass) {
        // The root itself counts, so a view of the wanted class is returned before its children
        // are searched.
        if (viewClass.isInstance(view)) return viewClass.cast(view);
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                final T found = find(group.getChildAt(i), viewClass);
                if (found != null) return found;
            }
        }
        // No match in this branch; the caller goes on with the next sibling.
        return null;
    }
}
