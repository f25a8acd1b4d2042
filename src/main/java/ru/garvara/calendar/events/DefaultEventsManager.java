/*
 * Reads events, reminders and the app's calendar from the Android Calendar provider at once, but
 * holds inserts, updates and deletes in memory queues until a commit turns them into one batch.
 * The queue methods and the commit share this object's lock. commitPendingOperations empties every
 * queue into a ContentProviderOperation list: event inserts, updates and deletes, then the same
 * for reminders, then each full event followed by its reminders. It applies that list with
 * applyBatch, and after a non-empty batch it calls onDbContentChanged on each listener. Content
 * observer callbacks on the Events table whose selfChange flag is false reach the same listeners
 * as onDbContentSync, and async commits run one at a time on a single background thread.
 */
package ru.garvara.calendar.events;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.core.exception.PermissionSecurityException;

/**
 * Default implementation of {@link IEventsManager} interface.
 * Works with Android Calendar database.
 * All {@code add}, {@code update} and {@code delete} operations cached internally until
 * {@link #commitPendingOperations()} or {@link #commitPendingOperationsAsync()} invoked.
 * Under the hood, {@link ContentProviderOperation} list created and executed using
 * {@link ContentResolver#applyBatch(String, ArrayList)}.
 */
public final class DefaultEventsManager implements IEventsManager {

    /* Android Calendar accounts */
    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    /* Static helper methods */

    private static String getString(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
        // column, so a projection that leaves out a column read below fails here rather than
        // reading a wrong index.
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getString(columnIndex);
    }

    private static int getInt(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getInt(columnIndex);
    }

    private static long getLong(Cursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getLong(columnIndex);
    }

    /**
     * The provider stores DTSTART and DTEND as epoch milliseconds; they are wrapped in a Date and
     * converted by CalendarHelper, the inverse of getMillisFromDateTime below.
     */
    private static DateTime getDateTime(Cursor cursor, String columnName) {
        long millis = getLong(cursor, columnName);
        return CalendarHelper.convertDateToDateTime(new Date(millis), true);
    }

    /**
     * Needs a cursor already positioned on a row that holds every Events column read here;
     * getEvents and getEventById query with a null projection, which returns all columns.
     */
    private static Event createEventFromCursor(Cursor cursor) {
        long id = getLong(cursor, CalendarContract.Events._ID);
        long calendarId = getLong(cursor, CalendarContract.Events.CALENDAR_ID);
        String title = getString(cursor, CalendarContract.Events.TITLE);
        String description = getString(cursor, CalendarContract.Events.DESCRIPTION);
        DateTime dateStart = getDateTime(cursor, CalendarContract.Events.DTSTART);
        DateTime dateEnd = getDateTime(cursor, CalendarContract.Events.DTEND);
        int calendarColor = getInt(cursor, CalendarContract.Events.CALENDAR_COLOR);
        int eventColor = getInt(cursor, CalendarContract.Events.EVENT_COLOR);
        return new Event(id, calendarId, title, description, dateStart, dateEnd, calendarColor, eventColor);
    }

    private static EventReminder createReminderFromCursor(Cursor cursor) {
        long id = getLong(cursor, CalendarContract.Reminders._ID);
        long eventId = getLong(cursor, CalendarContract.Reminders.EVENT_ID);
        long minutesBefore = getLong(cursor, CalendarContract.Reminders.MINUTES);
        int method = getInt(cursor, CalendarContract.Reminders.METHOD);
        return new EventReminder(id, eventId, minutesBefore, method);
    }

    /**
     * Holds only the fields shared by insert and update; the insert builder adds CALENDAR_ID and
     * EVENT_TIMEZONE itself, so an update never changes an event's calendar or time zone.
     */
    private static ContentValues createContentValuesFromEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, event.title);
        values.put(CalendarContract.Events.DESCRIPTION, event.description);
        values.put(CalendarContract.Events.DTSTART, getMillisFromDateTime(event.dateRange.dateStart));
        values.put(CalendarContract.Events.DTEND, getMillisFromDateTime(event.dateRange.dateEnd));
        // A colour of 0 is left out, so an update with no colour keeps the stored event colour and
        // an insert takes none.
        if (event.eventColor != 0) values.put(CalendarContract.Events.EVENT_COLOR, event.eventColor);
        return values;
    }

    private static ContentValues createContentValuesFromReminder(EventReminder reminder) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.MINUTES, reminder.minutesBefore);
        values.put(CalendarContract.Reminders.METHOD, reminder.method);
        return values;
    }

    private static long getMillisFromDateTime(DateTime dateTime) {
        Date date = CalendarHelper.convertDateTimeToDate(dateTime, true);
        return date.getTime();
    }

    /**
     * Single worker thread: asynchronous commits run strictly in submission order and never
     * overlap one another.
     */
    private final ExecutorService mExecutor;
    private final ContentResolver mContentResolver;

    /**
     * Copy-on-write list, so listeners can be added or removed from any thread while a commit or
     * the observer iterates over them.
     */
    private final List<OnDbContentChangeListener> mOnDbContentChangeListeners;

    /**
     * Inserts are a list because new events have no id yet; every queued event becomes its own
     * insert.
     */
    private final List<Event> mEventsToAdd;
    /**
     * Keyed by event id, so queuing a second update for the same id replaces the first and only
     * the last one is written.
     */
    private final Map<Long, Event> mEventsToUpdate;
    /**
     * Keyed by event id; a queued delete for an id also cancels any queued update for it when the
     * commit runs.
     */
    private final Map<Long, Event> mEventsToDelete;

    /**
     * Reminder queues follow the same rules as the event queues above, but no method removes a
     * reminder delete once queued.
     */
    private final List<EventReminder> mRemindersToAdd;
    private final Map<Long, EventReminder> mRemindersToUpdate;
    private final Map<Long, EventReminder> mRemindersToDelete;

    /**
     * Events inserted together with their reminders, whose reminder rows get the new event id
     * through a back reference.
     */
    private final List<FullEvent> mFullEventsToAdd;
    /**
     * Volatile so getCalendarIdWithColor can read it without the lock; null selects the local
     * calendar account.
     */
    private volatile String mAccountName;

    @SuppressLint("UseSparseArrays")
    public DefaultEventsManager(ContentResolver contentResolver) {
        mContentResolver = contentResolver;

        // One thread keeps async commits serialised, so a later commit never applies its batch
        // before an earlier one.
        mExecutor = Executors.newSingleThreadExecutor();

        mOnDbContentChangeListeners = new CopyOnWriteArrayList<>();

        mEventsToAdd = new ArrayList<>();
        mEventsToUpdate = new HashMap<>();
        mEventsToDelete = new HashMap<>();

        mRemindersToAdd = new ArrayList<>();
        mRemindersToUpdate = new HashMap<>();
        mRemindersToDelete = new HashMap<>();

        mFullEventsToAdd = new ArrayList<>();

        // Handler() binds to the calling thread's Looper, so the constructor has to run on a
        // thread that has one, and observer callbacks are delivered on that thread.
        mContentResolver.registerContentObserver(CalendarContract.Events.CONTENT_URI,
                true, new ContentObserverImpl(new Handler()));
    }

    @Override
    public List<Event> getEvents() throws PermissionSecurityException {
        // Rows flagged as deleted can remain in the provider until sync removes them; this filter
        // hides them from the list.
        String selection = CalendarContract.Events.DELETED + " = 0";

        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    CalendarContract.Events.CONTENT_URI, null, selection, null, null);

            List<Event> entities = new ArrayList<>();
            // An empty result skips the loop and returns an empty list, not null.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) { // Потенциальная проблема с памятью
                    Event event = createEventFromCursor(cursor);
                    entities.add(event);

                    cursor.moveToNext();
                }
            }
            return entities;
        } catch (SecurityException e) {
            throw new PermissionSecurityException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public Event getEventById(long id) throws PermissionSecurityException {
        // The id is passed as a bound argument rather than concatenated into the selection.
        String selection = CalendarContract.Events._ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Event event = null;

        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    CalendarContract.Events.CONTENT_URI, null, selection, selectionArgs, null);

            // Only the first row is read; with no match the method returns null.
            if (cursor.moveToFirst()) {
                event = createEventFromCursor(cursor);
            }
        } catch (SecurityException e) {
            throw new PermissionSecurityException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return event;
    }

    @Override
    public synchronized void addEvent(Event event) {
        mEventsToAdd.add(event);
    }

    @Override
    public synchronized void updateEvent(Event event) {
        // A later update for the same id overwrites the earlier one in the map.
        mEventsToUpdate.put(event.id, event);
    }

    @Override
    public synchronized void deleteEvent(Event event) {
        // Queuing a delete does not remove a queued update; the commit drops the update for any id
        // that is also being deleted.
        mEventsToDelete.put(event.id, event);
    }

    @Override
    public synchronized void rollbackDeleteEvent(Event event) {
        // Removes only the queued delete; an update queued for the same id stays and is written on
        // commit.
        mEventsToDelete.remove(event.id);
    }

    @Override
    public List<EventReminder> getRemindersByEventId(long eventId) throws PermissionSecurityException {
        Cursor cursor = null;

        try {
            // CalendarContract.Reminders.query selects reminders by event id; a null projection
            // returns all columns, which createReminderFromCursor relies on.
            cursor = CalendarContract.Reminders.query(mContentResolver, eventId, null);

            List<EventReminder> entities = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) { // Потенциальная проблема с памятью
                    EventReminder reminder = createReminderFromCursor(cursor);
                    entities.add(reminder);

                    cursor.moveToNext();
                }
            }
            return entities;
        } catch (SecurityException e) {
            throw new PermissionSecurityException(e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public synchronized void addReminder(EventReminder reminder) {
        mRemindersToAdd.add(reminder);
    }

    @Override
    public synchronized void updateReminder(EventReminder reminder) {
        mRemindersToUpdate.put(reminder.id, reminder);
    }

    @Override
    public synchronized void deleteReminder(EventReminder reminder) {
        mRemindersToDelete.put(reminder.id, reminder);
    }

    @Override
    public synchronized void addFullEvent(FullEvent fullEvent) {
        mFullEventsToAdd.add(fullEvent);
    }

    @Override
    public Pair<Long, Integer> getCalendarIdWithColor() throws PermissionSecurityException {
        String[] projection = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_COLOR};

        // Имя аккаунта может меняться в другом потоке
        final String accountName = mAccountName;
        final String selection;
        final String[] selectionArgs;

        // Формируем запрос
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(CalendarContract.Calendars.ACCOUNT_TYPE).append(" = ?");

        // accountName is the local snapshot, so the branch choice and the bound arguments use the
        // same value even if setAccountName runs meanwhile.
        if (accountName != null) { // Google account
            selection = selectionBuilder
                    .append(" AND ")
                    .append(CalendarContract.Calendars.ACCOUNT_NAME).append(" = ?")
                    .toString();
            // Two arguments match the two placeholders: account type first, then account name.
            selectionArgs = new String[]{ACCOUNT_TYPE_GOOGLE, accountName};
        } else { // Local
            selection = selectionBuilder.toString();
            // One argument for the single ACCOUNT_TYPE placeholder, matching calendars of the
            // local account type.
            selectionArgs = new String[]{CalendarContract.ACCOUNT_TYPE_LOCAL};
        }

        Cursor cursor = null;
        // Defaults returned when no calendar matches: the pair is then (0, 0).
        long id = 0;
        int color = 0;
        try {
            cursor = mContentResolver.query(
                    CalendarContract.Calendars.CONTENT_URI, projection, selection, selectionArgs, null);

            // With several matching calendars only the first row in the provider's order is used.
            if (cursor.moveToFirst()) {
                id = getLong(cursor, CalendarContract.Calendars._ID);
                color = getInt(cursor, CalendarContract.Calendars.CALENDAR_COLOR);
            }
        } catch (SecurityException e) {
            throw new PermissionSecurityException(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return Pair.create(id, color);
    }

    @Override
    public void commitPendingOperations() throws PermissionSecurityException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Simple entities come first. FullEvent operations record their own absolute index into
        // this list for back references, so earlier entries only shift that index and never break
        // it. The queues are read and emptied under the lock the add, update and delete calls
        // take, since an async commit runs on the executor thread.
        synchronized (this) {
            commitSimpleEntities(operations); // Подготавливаем операции для простых сущностей Event, EventReminder
            commitFullEvents(operations); // Подготавливаем операции для сущностей FullEvent
        }

        try {
            // Called even when nothing was queued; the listener notification below is skipped for
            // an empty list.
            mContentResolver.applyBatch(CalendarContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            // A refused batch is logged, and listeners are not told of a change.
            Log.e(DefaultEventsManager.class.getSimpleName(), "applyBatch", e);
            return;
        } catch (SecurityException e) {
            // A denied calendar permission is reported as the reads report it and as the callers
            // expect: a training purchase still adds its goals, the async commit ignores it.
            throw new PermissionSecurityException(e);
        }
        // Reached only after applyBatch returned; an empty batch tells no listener of a change.
        if (operations.size() > 0) {
            // Получаем слушателей
            List<OnDbContentChangeListener> listeners = new ArrayList<>(mOnDbContentChangeListeners);

            for (OnDbContentChangeListener listener : listeners) {
                // Уведомляем подписчиков
                listener.onDbContentChanged(DefaultEventsManager.this);
            }
        }
    }

    private void commitSimpleEntities(ArrayList<ContentProviderOperation> operations) {
        // Each event queued with addEvent becomes one insert, kept in queue order.
        for (Event event : mEventsToAdd) {
            operations.add(createInsertOperation(event, true));
        }
        // Deletes win over updates: update id 5 then delete id 5, and only the delete for 5 is
        // added.
        Set<Long> ids = mEventsToDelete.keySet();
        for (Long id : ids) {
            mEventsToUpdate.remove(id); // Удаляем те, что надо удалить
        }
        for (Event event : mEventsToUpdate.values()) {
            operations.add(createUpdateOperation(event, true));
        }
        // Deletes are added after inserts and updates, so within one batch an update or insert
        // never runs against a row this batch already deleted.
        for (Event event : mEventsToDelete.values()) {
            operations.add(createDeleteOperation(event, true));
        }
        // Queues are cleared here, before applyBatch runs, so queued work is dropped even if the
        // batch then fails.
        mEventsToAdd.clear();
        mEventsToUpdate.clear();
        mEventsToDelete.clear();

        for (EventReminder reminder : mRemindersToAdd) {
            // With index -1 the builder clamps to 0, so a reminder whose eventId is not positive
            // takes the id produced by the batch's first operation.
            operations.add(createInsertOperation(reminder, true, -1)); // Не back reference
        }
        ids = mRemindersToDelete.keySet();
        for (Long id : ids) {
            mRemindersToUpdate.remove(id); // Удаляем те, что надо удалить
        }
        for (EventReminder reminder : mRemindersToUpdate.values()) {
            operations.add(createUpdateOperation(reminder, true));
        }
        for (EventReminder reminder : mRemindersToDelete.values()) {
            operations.add(createDeleteOperation(reminder, true));
        }
        mRemindersToAdd.clear();
        mRemindersToUpdate.clear();
        mRemindersToDelete.clear();

    }

    /**
     * Must run after commitSimpleEntities: each event insert's index is read from the list size at
     * the moment it is added.
     */
    private void commitFullEvents(ArrayList<ContentProviderOperation> operations) {
        for (FullEvent fullEvent : mFullEventsToAdd) {
            // The event insert is a yield point only when no reminders follow, so the provider
            // cannot yield between an event and its reminders.
            boolean noReminders = fullEvent.reminders.isEmpty();
            operations.add(createInsertOperation(fullEvent.event, noReminders));
            // Example: with three simple operations already queued, the event insert lands at
            // index 3 and its reminders use back reference 3.
            int eventIdValueIndex = operations.size() - 1; // index of the event insert operation
            int countRemindersToAdd = fullEvent.reminders.size();

            for (int i = 0; i < countRemindersToAdd; i++) {
                EventReminder reminder = fullEvent.reminders.get(i);
                // Only the last reminder of the group is a yield point; with two reminders, the
                // first gets false and the second true.
                boolean yieldAllowed = (i == (countRemindersToAdd - 1));
                operations.add(createInsertOperation(reminder, yieldAllowed, eventIdValueIndex));
            }
        }
        // Cleared together with the simple queues while the lock is still held.
        mFullEventsToAdd.clear();
    }

    @Override
    public void commitPendingOperationsAsync() {
        // The permission exception from the commit is swallowed on the executor thread, so an
        // async caller gets no failure signal.
        class CommitPendingOperations implements Runnable {

            @Override
            public void run() {
                try {
                    commitPendingOperations();
                } catch (PermissionSecurityException ignored) {
                }
            }
        }

        mExecutor.execute(new CommitPendingOperations());
    }

    @Override
    public synchronized String getAccountName() {
        return mAccountName;
    }

    @Override
    public synchronized void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    @Override
    public void registerOnContentChangeListener(OnDbContentChangeListener listener) {
        // The same listener can be added twice and would then be notified twice.
        mOnDbContentChangeListeners.add(listener);
    }

    @Override
    public void unregisterOnContentChangeListener(OnDbContentChangeListener listener) {
        mOnDbContentChangeListeners.remove(listener);
    }

    private ContentProviderOperation createInsertOperation(Event event, boolean addYieldAllowed) {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
                .newInsert(CalendarContract.Events.CONTENT_URI);
        ContentValues values = createContentValuesFromEvent(event);
        // CALENDAR_ID and EVENT_TIMEZONE are set only on insert; the provider requires both for a
        // new event row.
        values.put(CalendarContract.Events.CALENDAR_ID, event.calendarId);
        // Uses the device's current default zone ID at commit time, not at the time the event was
        // queued.
        String strTimeZone = TimeZone.getDefault().getID();
        values.put(CalendarContract.Events.EVENT_TIMEZONE, strTimeZone); // Make mandatory values pass

        operationBuilder.withValues(values);
        operationBuilder.withYieldAllowed(addYieldAllowed);

        return operationBuilder.build();
    }

    private ContentProviderOperation createUpdateOperation(Event event, boolean addYieldAllowed) {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
                .newUpdate(CalendarContract.Events.CONTENT_URI);
        // No CALENDAR_ID here, so updating an event never moves it to another calendar.
        ContentValues values = createContentValuesFromEvent(event);
        operationBuilder.withValues(values);

        // The row is matched by _ID; if no row has that id the update affects no rows.
        String selection = CalendarContract.Events._ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(event.id)};
        operationBuilder.withSelection(selection, selectionArgs);
        operationBuilder.withYieldAllowed(addYieldAllowed);

        return operationBuilder.build();
    }

    /**
     * Delete by _ID on the Events URI, without marking the URI as a sync adapter call.
     */
    private ContentProviderOperation createDeleteOperation(Event event, boolean addYieldAllowed) {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
                .newDelete(CalendarContract.Events.CONTENT_URI);
        String selection = CalendarContract.Events._ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(event.id)};
        operationBuilder.withSelection(selection, selectionArgs);
        operationBuilder.withYieldAllowed(addYieldAllowed);

        return operationBuilder.build();
    }

    private ContentProviderOperation createInsertOperation(
            EventReminder reminder, boolean addYieldAllowed, int backRefEventIdIndex) {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
                .newInsert(CalendarContract.Reminders.CONTENT_URI);
        ContentValues values = createContentValuesFromReminder(reminder);
        // A positive eventId is written directly; zero or a negative value means the event is
        // inserted in the same batch.
        if (reminder.eventId > 0) { // Regular with explicit event id
            values.put(CalendarContract.Reminders.EVENT_ID, reminder.eventId);
        } else { // Back reference to the result of the event insert operation
            // The provider fills EVENT_ID from the result of the operation at that index, the id
            // of the inserted event row.
            operationBuilder.withValueBackReference(CalendarContract.Reminders.EVENT_ID,
                    Math.max(backRefEventIdIndex, 0));
        }
        operationBuilder.withValues(values);
        operationBuilder.withYieldAllowed(addYieldAllowed);

        return operationBuilder.build();
    }

    private ContentProviderOperation createUpdateOperation(EventReminder reminder, boolean addYieldAllowed) {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
                .newUpdate(CalendarContract.Reminders.CONTENT_URI);
        ContentValues values = createContentValuesFromReminder(reminder);
        // Unlike the event update, a reminder update also rewrites its EVENT_ID, so a reminder can
        // be moved to another event.
        values.put(CalendarContract.Reminders.EVENT_ID, reminder.eventId);
        operationBuilder.withValues(values);

        String selection = CalendarContract.Reminders._ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(reminder.id)};
        operationBuilder.withSelection(selection, selectionArgs);
        operationBuilder.withYieldAllowed(addYieldAllowed);

        return operationBuilder.build();
    }

    private ContentProviderOperation createDeleteOperation(EventReminder reminder, boolean addYieldAllowed) {
        ContentProviderOperation.Builder operationBuilder = ContentProviderOperation
                .newDelete(CalendarContract.Reminders.CONTENT_URI);
        String selection = CalendarContract.Reminders._ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(reminder.id)};
        operationBuilder.withSelection(selection, selectionArgs);
        operationBuilder.withYieldAllowed(addYieldAllowed);

        return operationBuilder.build();
    }

    /**
     * Non-static inner class so onChange can reach this manager's listener list.
     */
    private class ContentObserverImpl extends ContentObserver {

        public ContentObserverImpl(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            // Callbacks flagged as self-changes are skipped; a successful commit reports through
            // onDbContentChanged instead.
            if (!selfChange) {
                // Get listeners
                for (OnDbContentChangeListener listener : mOnDbContentChangeListeners) {
                    // Notify subscribers
                    listener.onDbContentSync(DefaultEventsManager.this);
                }
            }
        }
    }
}
