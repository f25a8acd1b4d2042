/*
 * Provides fixed in-memory calendar data and ignores all changes, for screens that must show a
 * known sample instead of the device calendar. The constructor fills one event list and one
 * reminder list with 1-based ids, and the read methods filter those lists. Every queue, commit,
 * account and listener method does nothing, and the calendar lookup returns a constant pair.
 */
package ru.garvara.calendar.events;

import android.content.Context;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.entities.Event;
import ru.garvara.calendar.entities.EventReminder;
import ru.garvara.calendar.entities.FullEvent;
import ru.garvara.calendar.lite.R;

public final class StoreScreenEventsManager implements IEventsManager {

    /**
     * Order matters: addEvent assigns the event's id, and the reminder built afterwards copies it,
     * so reminder25_1 gets eventId 1 and id 1.
     */
    private static void init(Context context, List<Event> events, List<EventReminder> reminders) {
        int color7 = Color.parseColor("#A776CC"); // Фиолетовый

        Event event25_1 = createEvent(context.getString(R.string.event_25_1), 25, 20, 29, 15, color7);
        addEvent(events, event25_1);
        EventReminder reminder25_1 = createReminder(event25_1, 60, CalendarContract.Reminders.METHOD_ALERT);
        addReminder(reminders, reminder25_1);

    }

    /**
     * Dates are fixed in January 2016 at whole hours; the call above yields the 25th 20:00 to the
     * 29th 15:00.
     */
    private static Event createEvent(String title, int dayStart, int hourStart, int dayEnd, int hourEnd, int color) {
        DateTime dateStart = new DateTime(2016, 1, dayStart, hourStart, 0, 0, 0);
        DateTime dateEnd = new DateTime(2016, 1, dayEnd, hourEnd, 0, 0, 0);
        return new Event(0L, title, null, dateStart, dateEnd, 0, color);
    }

    private static EventReminder createReminder(Event event, int minutesBefore, int method) {
        return new EventReminder(0L, event.id, minutesBefore, method);
    }

    /**
     * Ids are the list size after adding, so the first item gets 1, the second 2, and no item
     * keeps the 0 given at creation.
     */
    private static void addEvent(List<Event> events, Event event) {
        events.add(event);
        event.id = events.size();
    }

    private static void addReminder(List<EventReminder> reminders, EventReminder reminder) {
        reminders.add(reminder);
        reminder.id = reminders.size();
    }

    private final List<Event> mEvents = new ArrayList<>();
    private final List<EventReminder> mReminders = new ArrayList<>();

    public StoreScreenEventsManager(Context context) {
        init(context, mEvents, mReminders);
    }

    @Override
    public List<Event> getEvents() {
        // Returns a new list, so callers cannot change the stored list, though the Event objects
        // are shared.
        return new ArrayList<>(mEvents);
    }

    @Override
    public Event getEventById(long id) {
        // Linear search; returns null when no stored event has that id.
        Event event = null;
        for (Event e : mEvents) {
            if (e.id == id) {
                event = e;
                break;
            }
        }
        return event;
    }

    @Override
    public void addEvent(Event event) {

    }

    @Override
    public void updateEvent(Event event) {

    }

    @Override
    public void deleteEvent(Event event) {

    }

    @Override
    public void rollbackDeleteEvent(Event event) {

    }

    @Override
    public List<EventReminder> getRemindersByEventId(long eventId) {
        // Always a new list, empty when no reminder matches.
        List<EventReminder> reminders = new ArrayList<>();

        for (EventReminder reminder : mReminders) {
            if (reminder.eventId == eventId) {
                reminders.add(reminder);
            }
        }

        return reminders;
    }

    @Override
    public void addReminder(EventReminder reminder) {

    }

    @Override
    public void updateReminder(EventReminder reminder) {

    }

    @Override
    public void deleteReminder(EventReminder reminder) {

    }

    @Override
    public void addFullEvent(FullEvent fullEvent) {

    }

    @Override
    public Pair<Long, Integer> getCalendarIdWithColor() {
        // Constant calendar id and colour, independent of any account.
        return Pair.create(1L, 1);
    }

    @Override
    public void commitPendingOperations() {

    }

    @Override
    public void commitPendingOperationsAsync() {

    }

    @Override
    public String getAccountName() {
        return null;
    }

    @Override
    public void setAccountName(String accountName) {

    }

    @Override
    public void registerOnContentChangeListener(OnDbContentChangeListener listener) {

    }

    @Override
    public void unregisterOnContentChangeListener(OnDbContentChangeListener listener) {

    }
}
