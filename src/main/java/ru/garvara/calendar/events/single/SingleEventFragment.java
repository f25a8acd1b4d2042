/*
 * Shows one calendar event with its reminders in a RecyclerView, either read-only or editable, and
 * also creates a new event for a chosen date. The arguments decide the case: an event id opens an
 * existing event, while a selected date alone opens a new event that is always in edit mode. A
 * loader fills mFullEvent, and a clone of it is kept as a backup. Edits change mFullEvent in
 * place. On Done they are validated, compared with the backup, queued on the events manager and
 * committed. The host activity is told about loading, mode changes, colour changes, deletion and
 * Back handling.
 */
package ru.garvara.calendar.events.single;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garvara.calendar.common.single.ISingleEntityController;
import ru.garvara.calendar.common.single.ISingleEntityFragmentHost;
import ru.garvara.calendar.entities.DateRange;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.entities.State;
import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.lite.R;
import ru.garvara.calendar.ui.DateTimePicker;
import ru.garvara.calendar.utils.ColorUtils;
import ru.garvara.calendar.utils.SamsungCrashFixContext;
import ru.garvara.calendar.utils.ViewUtils;
import ru.garvara.core.BaseFragment;

/**
 * Acts as the controller for FullEventAdapter, whose item clicks arrive through the
 * ISingleEntityController callbacks, and handles the three floating buttons through onClick. The
 * host activity must implement ISingleEntityFragmentHost and its application must implement
 * IManagerFactory, or the casts in onAttach throw ClassCastException.
 */
public final class SingleEventFragment extends BaseFragment implements ISingleEntityController, View.OnClickListener {
    public static final String TAG = SingleEventFragment.class.getSimpleName();
    /**
     * Argument keys. Whether KEY_EVENT_ID is present is what separates an existing event from a
     * new one, both in onAttach and in onCreateLoader.
     */
    private static final String KEY_EDIT_MODE = "edit_mode";
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_SELECTED_DATE = "selected_date";

    /**
     * Number of minutes that a freshly created reminder shows in its dialog.
     */
    private static final int MINUTES_DEFAULT = 10;

    /**
     * Id of the only loader used here. onDeleteButtonClick destroys it before the event is
     * removed.
     */
    private static final int FULL_EVENT_LOADER_ID = 1;

    /**
     * True while the items are editable and the cancel, delete and done buttons are visible. In
     * read mode, reminder changes from the dialog are sent to the manager at once instead of
     * waiting for batchEdits.
     */
    private boolean mEditMode;

    /**
     * The event being shown and edited in place. It stays null until the loader delivers.
     */
    private FullEvent mFullEvent;
    /**
     * Clone taken after loading and after each saved edit. Back compares mFullEvent with it to
     * find unsaved changes, Cancel restores from it, and batchEdits treats its reminders as the
     * old state.
     */
    private FullEvent mBackupedFullEvent;

    private FullEventAdapter mFullEventAdapter;
    private RecyclerView mEventRecyclerView;
    private FloatingActionButton mCancelButton;
    private FloatingActionButton mDeleteButton;
    private FloatingActionButton mDoneButton;
    /**
     * The three buttons, shown or hidden together when the mode changes.
     */
    private FloatingActionButton[] mEditButtons;

    private IEventsManager mEventsManager;
    private ISingleEntityFragmentHost mFragmentHost;

    /**
     * Used for an existing event. No selected date is stored, so nothing but the id and the
     * starting mode reach the fragment.
     */
    public static SingleEventFragment newInstance(long eventId, boolean editMode) {
        SingleEventFragment f = new SingleEventFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_EVENT_ID, eventId);
        args.putBoolean(KEY_EDIT_MODE, editMode);
        f.setArguments(args);
        return f;
    }

    /**
     * Used for a new event. Only the date is stored, so onAttach forces edit mode and
     * onCreateLoader passes event id -1.
     */
    public static SingleEventFragment newInstance(DateTime selectedDate) {
        SingleEventFragment f = new SingleEventFragment();
        Bundle args = newArgs(selectedDate);
        f.setArguments(args);
        return f;
    }

    /**
     * Public so callers can build the same arguments themselves. The date is stored as a
     * Serializable and read back in handleEventLoaderFinished.
     */
    public static Bundle newArgs(DateTime selectedDate) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_SELECTED_DATE, selectedDate);
        return args;
    }

    /**
     * Takes the host and the events manager from the activity. It then fixes the starting mode:
     * with an event id, the stored flag applies (false by default); without one, edit mode is
     * forced. The adapter is created here so that it already exists when onCreateView attaches it
     * to the RecyclerView. getArguments is read without a null check, which relies on the fragment
     * being built through newInstance.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mFragmentHost = (ISingleEntityFragmentHost) activity;

        IManagerFactory factory = (IManagerFactory) activity.getApplication();
        mEventsManager = factory.getEventsManager();

        Bundle args = getArguments();

        if (args.containsKey(KEY_EVENT_ID)) {
            mEditMode = args.getBoolean(KEY_EDIT_MODE, false);
        } else {
            mEditMode = true;
        }

        mFullEventAdapter = new FullEventAdapter(this);
    }

    /**
     * Tells the host that loading has begun, then calls initLoader. If a loader with this id
     * already exists, for example after recreation, the LoaderManager reuses it and delivers its
     * last result instead of creating a new one.
     */
    private void startEventContentLoader() {
        mFragmentHost.onFragmentStartLoad(this);

        LoaderManager manager = getLoaderManager();
        manager.initLoader(FULL_EVENT_LOADER_ID, null, new FullEventLoaderCallbacks());
    }

    /**
     * The loader is started only once the activity exists, because onCreateLoader needs
     * getActivity and the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        startEventContentLoader();
    }

    /**
     * Inflates the layout and keeps references to the list and the buttons. Click listeners are
     * attached afterwards, in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.single_entity_fragment_layout, container, false);

        mEventRecyclerView = (RecyclerView) v.findViewById(R.id.single_entity_recycler_view);
        mEventRecyclerView.setAdapter(mFullEventAdapter);

        mCancelButton = (FloatingActionButton) v.findViewById(R.id.menu_edit_entity_button_cancel);
        mDeleteButton = (FloatingActionButton) v.findViewById(R.id.menu_edit_entity_button_delete);
        mDoneButton = (FloatingActionButton) v.findViewById(R.id.menu_edit_entity_button_done);
        mEditButtons = new FloatingActionButton[]{mCancelButton, mDeleteButton, mDoneButton};

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCancelButton.setOnClickListener(this);
        mDeleteButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);

        // If the data arrived before this view was created, for example when the view is rebuilt
        // while the fragment keeps mFullEvent, it is bound here. Otherwise
        // handleEventLoaderFinished binds it when the data arrives.
        if (mFullEvent != null) {
            rebindView();
        }
    }

    /**
     * Pushes the current event and mode into the adapter and shows or hides the buttons. It needs
     * both a loaded mFullEvent and a created view.
     */
    private void rebindView() {
        mFullEventAdapter.setFullEvent(getActivity(), mFullEvent, mEditMode);

        ViewUtils.showOrHideFloatingButtons(mEditButtons, mEditMode);

        // an event that is being added has nothing to delete yet
        if (mFullEvent.isEventAdding()) {
            ViewUtils.showOrHideFloatingButtons(mDeleteButton, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // In read mode, reminder changes from the dialog are only queued, and pausing commits
        // them. In edit mode nothing is committed here, so unsaved edits live only in mFullEvent.
        if (!mEditMode) {
            mEventsManager.commitPendingOperationsAsync();
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment does not hold on to a destroyed view.
        // mFullEvent and the adapter survive and are rebound in onViewCreated.
        super.onDestroyView();

        mEventRecyclerView = null;
        mEditButtons = null;
        mCancelButton = null;
        mDeleteButton = null;
        mDoneButton = null;
    }

    /**
     * Returns true, meaning this fragment handled Back, only in edit mode when the event differs
     * from the backup. In that case it asks whether to save. Yes saves and, if the event is valid,
     * passes Back on to the host. No passes Back on without saving. Cancelling the dialog does
     * nothing, so the user stays on the page. Returning false leaves Back to the host.
     */
    @Override
    public boolean onBackPressed() {
        boolean consume = false;
        if (mEditMode && mBackupedFullEvent != null && !mFullEvent.equals(mBackupedFullEvent)) {
            consume = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.save_changes_question);

            OnBackPressedDialogClickListener clickListener = new OnBackPressedDialogClickListener();
            builder.setOnCancelListener(clickListener);
            builder
                    .setPositiveButton(R.string.yes, clickListener)
                    .setNegativeButton(R.string.no, clickListener);


            AlertDialog dialog = builder.create();
            dialog.show();
        }
        return consume;
    }

    @Override
    public void enterEditMode() {
        setEditMode(true);
    }

    @Override
    public void exitEditMode() {
        exitEditModeInternal();
    }

    /**
     * Before the loader delivers, the colour of State.PROCESS is returned.
     */
    @Override
    public int getColor() {
        int color;
        if (mFullEvent != null) {
            color = mFullEvent.event.getColor();
        } else {
            color = State.PROCESS.getColor(getActivity());
        }
        return color;
    }

    /**
     * Derives the status bar colour from the event colour through ColorUtils.
     */
    @Override
    public int getDarkColor() {
        int color = getColor();
        return ColorUtils.makeStatusBarColor(color);
    }

    /**
     * Does nothing but return false when validation fails. A validation error shows a toast and
     * keeps edit mode. On success, changes are queued through batchEdits and committed. For a new
     * event the host is asked to confirm the addition, and the fragment stays in edit mode. For an
     * existing event the fragment switches to read mode and refreshes the backup, so the next Back
     * compares against the saved state.
     */
    private boolean exitEditModeInternal() {
        boolean valid = validateFullEvent();
        if (valid) {
            batchEdits();

            mEventsManager.commitPendingOperationsAsync();

            if (mFullEvent.isEventAdding()) {
                mFragmentHost.onConfirmAddEntityClick(this);
            } else {
                setEditMode(false);
                mBackupedFullEvent = mFullEvent.clone();
            }
        }
        return valid;
    }

    @Override
    public void onDateRangeClick(DateRange.Type dateType) {
        int titleResId;
        if (dateType == DateRange.Type.START) {
            titleResId = R.string.beginning;
        } else {
            titleResId = R.string.end;
        }
        SamsungCrashFixContext context = new SamsungCrashFixContext(getActivity());
        DateTimePicker dateTimePicker = new DateTimePicker(context);
        DateTime time;
        if (dateType == DateRange.Type.START) {
            time = mFullEvent.event.dateRange.dateStart;
        } else {
            time = mFullEvent.event.dateRange.dateEnd;
        }
        DialogInterface.OnClickListener listener = new OnEventDateSetDialogListener(dateType, dateTimePicker);
        showDateTimePickerDialog(titleResId, dateTimePicker, time, listener);
    }

    /**
     * The position is checked against the current item count before the item is read. The dialog
     * then edits this same reminder object, so confirming changes it in place within
     * mFullEvent.reminders.
     */
    @Override
    public void onReminderClick(int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullEventAdapter.getItemCount())) {
            EventReminder reminder = (EventReminder) mFullEventAdapter.getItem(adapterPosition);
            showReminderDialog(reminder);
        }
    }

    /**
     * Removes the reminder from both the model and the adapter. The manager learns of the removal
     * only in batchEdits, which deletes every backed-up reminder whose id is no longer in the
     * list.
     */
    @Override
    public void onDeleteReminder(int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullEventAdapter.getItemCount())) {
            EventReminder reminder = (EventReminder) mFullEventAdapter.getItem(adapterPosition);
            mFullEvent.reminders.remove(reminder);

            mFullEventAdapter.deleteReminder(reminder);
        }
    }

    /**
     * Only the colour item and the add-reminder item react. The new reminder carries the event id
     * and 10 minutes. It joins mFullEvent only if the dialog is confirmed, because
     * onReminderDialogClick adds it only when the list does not already contain it.
     */
    @Override
    public void onSimpleItemClick(int adapterPosition) {
        if (ViewUtils.validateItemPosition(adapterPosition, mFullEventAdapter.getItemCount())) {
            int itemType = mFullEventAdapter.getItemViewType(adapterPosition);
            if (itemType == FullEventAdapter.TYPE_CHANGE_COLOR) {
                onChangeColorItemClick();
            } else if (itemType == FullEventAdapter.TYPE_ADD_REMINDER) {
                EventReminder reminder = new EventReminder();
                reminder.eventId = mFullEvent.event.id;
                reminder.minutesBefore = MINUTES_DEFAULT;
                showReminderDialog(reminder);
            }
        }
    }

    /**
     * The dialog has no buttons. Tapping a colour applies it and dismisses the dialog, which is
     * why the dialog is created before its listener. The current colour is pre-checked only when
     * the palette contains it; indexOf returns a negative value otherwise, and then nothing is
     * checked.
     */
    @SuppressLint("InflateParams")
    private void onChangeColorItemClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.event_color);

        GridView gridView = (GridView) LayoutInflater
                .from(getActivity())
                .inflate(R.layout.color_grid_view, null);
        ColorGridAdapter adapter = new ColorGridAdapter();
        gridView.setAdapter(adapter);
        int checkedItem = adapter.indexOf(mFullEvent.event.getColor());
        if (checkedItem >= 0) {
            gridView.setItemChecked(checkedItem, true);
        }
        builder.setView(gridView);

        AlertDialog dialog = builder.create();
        OnColorGridItemClickListener clickListener = new OnColorGridItemClickListener(dialog);
        gridView.setOnItemClickListener(clickListener);
        dialog.show();
    }

    /**
     * Fills the minutes field and the method list from the reminder. Confirming writes the values
     * back into the same object. The positive button is still set on the builder so that it exists
     * and can be fetched after show.
     */
    @SuppressLint("InflateParams")
    private void showReminderDialog(EventReminder reminder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.reminder);

        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.event_reminder_dialog_layout, null);
        EditText minutesEditText = (EditText) dialogView.findViewById(R.id.minutes_edit_text);
        ListView methodListView = (ListView) dialogView.findViewById(R.id.methods_list_view);
        ReminderMethodAdapter adapter = new ReminderMethodAdapter();
        methodListView.setAdapter(adapter);

        // Converts the int to text, for example 10 becomes "10".
        minutesEditText.setText("" + reminder.minutesBefore);
        methodListView.setItemChecked(adapter.indexOf(reminder.method), true);

        builder.setView(dialogView);

        final OnReminderDialogClickListener clickListener = new OnReminderDialogClickListener(reminder, minutesEditText, methodListView);
        builder.setPositiveButton(R.string.done, clickListener);

        final AlertDialog dialog = builder.create();
        dialog.show();
        // Set after show, so the button no longer closes the dialog by itself: an invalid entry
        // keeps it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Done goes through exitEditMode, the same path the host uses to leave edit mode.
     */
    @Override
    public void onClick(View v) {
        if (v == mCancelButton) {
            onCancelButtonClick();
        } else if (v == mDeleteButton) {
            onDeleteButtonClick();
        } else if (v == mDoneButton) {
            exitEditMode();
        }
    }

    /**
     * For a new event, the host handles the cancel. Otherwise the backup is cloned, so that later
     * edits do not alter it, and mFullEvent is replaced before setEditMode so that its rebind
     * shows the restored data. The host then gets the restored colour, because a colour picked
     * during editing may have changed the theme.
     */
    private void onCancelButtonClick() {
        if (mFullEvent.isEventAdding()) {
            mFragmentHost.onCancelAddEntityClick(this);
        } else {
            mFullEvent = mBackupedFullEvent.clone();
            setEditMode(false);

            int color = mFullEvent.event.getColor();
            int darkColor = ColorUtils.makeStatusBarColor(color);
            mFragmentHost.onChangeColorTheme(this, color, darkColor);
        }
    }

    /**
     * The loader is destroyed first, so no further result for this event reaches
     * handleEventLoaderFinished. The delete is then queued and committed, and the host is told.
     */
    private void onDeleteButtonClick() {
        LoaderManager manager = getLoaderManager();
        manager.destroyLoader(FULL_EVENT_LOADER_ID);

        mEventsManager.deleteEvent(mFullEvent.event);

        mEventsManager.commitPendingOperationsAsync();

        mFragmentHost.onDeleteClick(this);
    }

    private void handleEventLoaderFinished(FullEvent fullEvent) {
        // FullEventLoader delivers null when the calendar may not be read. The page then stays
        // empty instead of crashing its host, which for CreateEntityActivity is also the goal page.
        if (fullEvent == null) {
            return;
        }
        // From here fullEvent and mFullEvent are the same object. The host therefore holds the
        // event whose dates are set just below, and for a new event both start and end become the
        // selected date, giving a zero-length range.
        mFullEvent = fullEvent;

        int color = mFullEvent.event.getColor();
        int darkColor = ColorUtils.makeStatusBarColor(color);
        mFragmentHost.onFragmentPrepared(this, mFullEvent, mEditMode, color, darkColor);

        if (mFullEvent.isEventAdding()) {
            Bundle args = getArguments();
            DateTime selectedDate = (DateTime) args.getSerializable(KEY_SELECTED_DATE);
            fullEvent.event.dateRange.dateStart = selectedDate;
            fullEvent.event.dateRange.dateEnd = selectedDate;
        }
        // The backup is taken after the selected date is set, as SingleGoalFragment does, so an
        // untouched new event equals it and Back does not ask to save.
        mBackupedFullEvent = mFullEvent.clone();

        // If the view does not exist yet, onViewCreated does the binding later.
        if (getView() != null) {
            rebindView();
        }
    }

    /**
     * Does nothing when the mode is unchanged, so there is no rebind and no host callback. It
     * requires mFullEvent to be loaded, because rebindView reads it.
     */
    private void setEditMode(boolean editMode) {
        if (mEditMode != editMode) {
            mEditMode = editMode;
            rebindView();
            mFragmentHost.onChangeEditMode(this, mFullEvent, mEditMode);
        }
    }

    /**
     * A new event is stored whole, with its reminders, through addFullEvent. For an existing
     * event, the event is always updated and its reminders are then compared by id. Example: the
     * backup holds {5: a, 7: b} and the current list is [5: a changed, 0: new]. Id 5 differs, so
     * it is updated. Id 0 is added. Id 7 is missing from the fresh map, so it is deleted.
     */
    private void batchEdits() {
        if (mFullEvent.isEventAdding()) {
            mEventsManager.addFullEvent(mFullEvent);
        } else {
            mEventsManager.updateEvent(mFullEvent.event);

            // find modified reminders
            // you have to remember, that reminder ids may be zero, so check it for avoid accidental equals
            Map<Long, EventReminder> oldReminders = remindersMapFromList(mBackupedFullEvent.reminders);
            Map<Long, EventReminder> freshReminders = remindersMapFromList(mFullEvent.reminders);

            for (EventReminder reminder : mFullEvent.reminders) {
                if (reminder.id > 0) {
                    EventReminder oldReminder = oldReminders.get(reminder.id);
                    // An unchanged reminder is skipped, so only edited ones are queued for update.
                    if (!reminder.equals(oldReminder)) {
                        mEventsManager.updateReminder(reminder);
                    }
                } else {
                    mEventsManager.addReminder(reminder);
                }
            }

            // find removed reminders
            for (Long oldRemindId : oldReminders.keySet()) {
                if (!freshReminders.containsKey(oldRemindId)) {
                    EventReminder reminder = oldReminders.get(oldRemindId);
                    mEventsManager.deleteReminder(reminder);
                }
            }
        }
    }

    /**
     * The title is trimmed in place, and it stays trimmed even if validation fails. An empty title
     * is checked first, so at most one toast appears. gt is a strict comparison, so a start equal
     * to the end is accepted, such as a new event's default range, while a start one minute after
     * the end is rejected.
     */
    private boolean validateFullEvent() {
        boolean valid = true;
        if (mFullEvent.event.title != null) {
            mFullEvent.event.title = mFullEvent.event.title.trim();
        }
        if (TextUtils.isEmpty(mFullEvent.event.title)) {
            onEmptyEventTitleError();
            valid = false;
        } else if (mFullEvent.event.dateRange.dateStart.gt(mFullEvent.event.dateRange.dateEnd)) {
            onDateRangeError();
            valid = false;
        }
        return valid;
    }

    private void onEmptyEventTitleError() {
        Toast toast = Toast.makeText(getActivity(), R.string.event_title_error_empty, Toast.LENGTH_LONG);
        toast.show();
    }

    private void onDateRangeError() {
        Toast toast = Toast.makeText(getActivity(), R.string.event_date_range_error, Toast.LENGTH_LONG);
        toast.show();
    }

    private void showDateTimePickerDialog(int titleResId, DateTimePicker dateTimePicker, DateTime dateTime, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titleResId);

        int year = dateTime.getYear();
        // date4j counts months 1 to 12, while the picker is given one less, so March (3) becomes
        // 2. OnEventDateSetDialogListener adds the one back.
        int monthOfYear = dateTime.getMonth() - 1;
        int dayOfMonth = dateTime.getDay();
        int hourOfDay = dateTime.getHour();
        int minute = dateTime.getMinute();
        dateTimePicker.init(year, monthOfYear, dayOfMonth, hourOfDay, minute);
        builder.setView(dateTimePicker);
        builder.setPositiveButton(R.string.done, listener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Only the date-range item is refreshed. The start-before-end rule is checked later, in
     * validateFullEvent.
     */
    private void onEventDateSet(DateRange.Type dateType, DateTime dateTime) {
        if (dateType == DateRange.Type.START) {
            mFullEvent.event.dateRange.dateStart = dateTime;
        } else if (dateType == DateRange.Type.END) {
            mFullEvent.event.dateRange.dateEnd = dateTime;
        }
        // refresh the date range item
        mFullEventAdapter.updateItemOfType(FullEventAdapter.TYPE_CHANGE_DATE_RANGE);
    }

    /**
     * Refreshes the two items that display the colour, then recolours the host theme with the new
     * colour and its darker status bar variant.
     */
    private void onEventColorChosen(int color) {
        mFullEvent.event.eventColor = color;
        // refresh the items that show the event color
        mFullEventAdapter.updateItemOfType(FullEventAdapter.TYPE_EVENT);
        mFullEventAdapter.updateItemOfType(FullEventAdapter.TYPE_CHANGE_COLOR);
        int darkColor = ColorUtils.makeStatusBarColor(color);
        mFragmentHost.onChangeColorTheme(this, color, darkColor);
    }

    /**
     * Traces: "90" sets 90 minutes. "-5" fails isDigitsOnly. "" fails isEmpty. "1234567890" is ten
     * characters and is rejected. A reminder already in the list is refreshed in the adapter; in
     * read mode it is also updated in the manager at once, but only if it has a stored id. A new
     * reminder is appended, and in read mode it is added to the manager immediately and committed
     * in onPause. In edit mode, batchEdits takes care of both cases later.
     */
    private boolean onReminderDialogClick(EventReminder reminder, String strMinutes, int method) {
        boolean valid = true;
        // Only a non-empty string of up to nine digits is accepted, so a minus sign, a blank field
        // or a number past the int range is rejected with a toast.
        if (!TextUtils.isEmpty(strMinutes) && TextUtils.isDigitsOnly(strMinutes) && strMinutes.length() < 10) {
            reminder.minutesBefore = Integer.valueOf(strMinutes);
            reminder.method = method;
            if (mFullEvent.reminders.contains(reminder)) {
                mFullEventAdapter.updateReminder(reminder);
                if (!mEditMode && reminder.id > 0) {
                    mEventsManager.updateReminder(reminder);
                }
            } else {
                mFullEvent.reminders.add(reminder);
                mFullEventAdapter.addReminder(reminder);
                if (!mEditMode) {
                    mEventsManager.addReminder(reminder);
                }
            }
        } else {
            Toast toast = Toast.makeText(getActivity(), R.string.reminder_minutes_text_error, Toast.LENGTH_LONG);
            toast.show();
            valid = false;
        }
        return valid;
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Long, EventReminder> remindersMapFromList(List<EventReminder> reminders) {
        Map<Long, EventReminder> remindsMap = new HashMap<>();
        for (EventReminder reminder : reminders) {
            if (reminder.id > 0) {
                remindsMap.put(reminder.id, reminder);
            }
        }
        return remindsMap;
    }

    /**
     * Reads the picker back into a date4j DateTime, adding one to the month and setting seconds
     * and nanoseconds to zero. For example, picker month 11 becomes 12, which is December.
     */
    private class OnEventDateSetDialogListener implements DialogInterface.OnClickListener {
        private final DateRange.Type mDateType;
        private final DateTimePicker mDateTimePicker;

        public OnEventDateSetDialogListener(DateRange.Type dateType, DateTimePicker dateTimePicker) {
            mDateType = dateType;
            mDateTimePicker = dateTimePicker;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                int year = mDateTimePicker.getYear();
                int monthOfYear = mDateTimePicker.getMonth() + 1;
                int dayOfMonth = mDateTimePicker.getDayOfMonth();
                int hourOfDay = mDateTimePicker.getHourOfDay();
                int minute = mDateTimePicker.getMinute();
                DateTime dateTime = new DateTime(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0, 0);
                onEventDateSet(mDateType, dateTime);
            }
        }
    }

    /**
     * Keeps the dialog so that picking a colour can close it, since the grid dialog has no
     * buttons.
     */
    private class OnColorGridItemClickListener implements AdapterView.OnItemClickListener {
        private final Dialog mDialog;

        public OnColorGridItemClickListener(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ColorGridAdapter adapter = (ColorGridAdapter) parent.getAdapter();
            int color = adapter.getItem(position);
            onEventColorChosen(color);
            mDialog.dismiss();
        }
    }

    /**
     * Handles the save question shown by onBackPressed. Yes saves first, No leaves without saving,
     * and cancel is ignored.
     */
    private class OnBackPressedDialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPositiveClick();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mFragmentHost.onHandleBackPressed(SingleEventFragment.this);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // ignored
        }

        /**
         * The host handles Back only if the save succeeds. On invalid input a toast is shown, and
         * the user stays on the page in edit mode.
         */
        private void onPositiveClick() {
            boolean valid = exitEditModeInternal();
            if (valid) {
                mFragmentHost.onHandleBackPressed(SingleEventFragment.this);
            }
        }
    }

    /**
     * Carries the reminder being edited and the two input views, so the confirm click can read the
     * entered minutes and the checked method.
     */
    private class OnReminderDialogClickListener implements DialogInterface.OnClickListener {
        private final EventReminder mReminder;
        private final EditText mMinutesEditText;
        private final ListView mMethodListView;

        public OnReminderDialogClickListener(EventReminder reminder, EditText minutesEditText, ListView methodListView) {
            mReminder = reminder;
            mMinutesEditText = minutesEditText;
            mMethodListView = methodListView;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                String strMinutes = mMinutesEditText.getText().toString();
                int methodPosition = mMethodListView.getCheckedItemPosition();
                ReminderMethodAdapter adapter = (ReminderMethodAdapter) mMethodListView.getAdapter();
                int method = adapter.getItem(methodPosition);
                // The returned validity decides whether the dialog is dismissed or stays open for
                // correction.
                boolean valid = onReminderDialogClick(mReminder, strMinutes, method);
                if (valid) {
                    alertDialog.dismiss();
                } else {
                    // An invalid entry leaves the dialog shown instead of dismissed.
                    alertDialog.show();
                }
            }
        }
    }

    private class FullEventLoaderCallbacks implements LoaderManager.LoaderCallbacks<FullEvent> {

        @Override
        public Loader<FullEvent> onCreateLoader(int id, Bundle args) {
            Loader<FullEvent> loader = null;
            long eventId = getArguments().getLong(KEY_EVENT_ID, -1);
            if (id == FULL_EVENT_LOADER_ID) {
                loader = new FullEventLoader(getActivity(), mEventsManager, eventId);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<FullEvent> loader, FullEvent data) {
            handleEventLoaderFinished(data);
        }

        @Override
        public void onLoaderReset(Loader<FullEvent> loader) {
            // ignore
        }
    }
}
