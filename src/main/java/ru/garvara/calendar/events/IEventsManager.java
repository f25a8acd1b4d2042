package ru.garvara.calendar.events;

import android.util.Pair;

import java.util.List;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.core.exception.PermissionSecurityException;

/**
 * Interface for DB operations with access to Android device Calendar.
 * <p>
 * {@link #addEvent(Event)}, {@link #updateEvent(Event)} and {@link #deleteEvent(Event)} operations
 * support deferred merging and execution. These pending operations can be executed synchronously
 * through {@link #commitPendingOperations()} or asynchronously with {@link #commitPendingOperationsAsync()}.
 * Pending {@code delete} operations with {@link Event} entities can be rolled back.
 * Reminder methods doesn't support rollbacks after {@code delete} operations.
 * <p>
 * {@link FullEvent} entities store an {@link Event} with nested reminders, which are inserted
 * together; only {@code add} operations are supported for them.
 * All pending operations are executed in a single ContentResolver.applyBatch() call.
 */
public interface IEventsManager {

    /**
     * @return an entity list containing currently stored events
     */
    List<Event> getEvents() throws PermissionSecurityException;

    /**
     * Get event by its stored id.
     *
     * @param id id of the event
     * @return an event with provided id or null if such event was not found
     */
    Event getEventById(long id) throws PermissionSecurityException;

    /**
     * Pending insert operation.
     *
     * @param event event to insert
     */
    void addEvent(Event event);

    /**
     * Pending update operation.
     *
     * @param event event data to replace existing event
     */
    void updateEvent(Event event);

    /**
     * Pending delete operation.
     * Method returns immediately, all stored entities are deleted with {@link #commitPendingOperations()} call.
     *
     * @param event entity to permanently delete
     */
    void deleteEvent(Event event);

    /**
     * Pending delete operation rollback.
     *
     * @param event event earlier passed to {@link #deleteEvent(Event)}
     */
    void rollbackDeleteEvent(Event event);

    /**
     * @param eventId an id of an event which reminders will be returned
     * @return reminders for particular event, never null
     */
    List<EventReminder> getRemindersByEventId(long eventId) throws PermissionSecurityException;

    /**
     * Pending insert operation.
     *
     * @param reminder new event reminder to insert into permanent storage
     */
    void addReminder(EventReminder reminder);

    /**
     * Pending update operation.
     *
     * @param reminder replacement data to update referred reminder entity
     */
    void updateReminder(EventReminder reminder);

    /**
     * Pending delete operation.
     *
     * @param reminder entity to delete
     */
    void deleteReminder(EventReminder reminder);

    /**
     * Pending insert operation of full event.
     * All reminders from {@code FullEvent.reminders} also will be added with this method.
     *
     * @param fullEvent event with its reminders to insert
     */
    void addFullEvent(FullEvent fullEvent);

    /**
     * Special method to get calendar identifier with its default color.
     * Currently, this method is not designed to return correct identifiers for
     * multiple accounts, it returns only app's Google or Local account id.
     *
     * @return pair of calendar id (first element), color (second element)
     */
    Pair<Long, Integer> getCalendarIdWithColor() throws PermissionSecurityException;

    /**
     * Commit events and reminders to Android Calendar database.
     * <p>
     * Method executes all internal operations queue for {@code insert},
     * {@code update} and {@code delete} statements.
     * {@link #commitPendingOperationsAsync()} should be preferred over this when possible, because
     * it's non-blocking asynchronous call.
     */
    void commitPendingOperations() throws PermissionSecurityException;

    /**
     * Asynchronously commit pending {@code add/update/delete} operations with {@link #commitPendingOperations()}.
     */
    void commitPendingOperationsAsync();

    /**
     * @return account name for Android Calendar operations
     */
    String getAccountName();

    /**
     * Sets the account name which would be used in Calendar operations.
     *
     * @param accountName value of {@link android.accounts.Account#name}
     */
    void setAccountName(String accountName);

    /**
     * Registers listener for change notifications.
     * It supposes that listener will do something with updated data by itself.
     *
     * @param listener content change notifier
     */
    void registerOnContentChangeListener(OnDbContentChangeListener listener);

    /**
     * Unregisters previously registered change listener.
     */
    void unregisterOnContentChangeListener(OnDbContentChangeListener listener);

    /**
     * In DefaultEventsManager the two callbacks come from different places. onDbContentChanged is
     * called from commitPendingOperations after a non-empty batch, on the committing thread, which
     * is the single worker thread when commitPendingOperationsAsync is used. onDbContentSync is
     * called from the content observer on the thread that created the manager, for notifications
     * not flagged as self changes. A listener can therefore be called on two different threads.
     * Registration uses a CopyOnWriteArrayList, so listeners may register or unregister while
     * notifications are running.
     */
    interface OnDbContentChangeListener {

        /**
         * Content provider synchronization notification event.
         */
        void onDbContentSync(IEventsManager eventsManager);

        /**
         * Content provider change notification event.
         * Called only when changes are done by this application.
         */
        void onDbContentChanged(IEventsManager eventsManager);
    }
}
