/*
 * Pairs an Event with a list of its reminders; the list starts empty and callers fill it after
 * construction. Equality and hashing delegate to the event and to the list, so the order of the
 * reminders matters. clone copies the event and each reminder into a new list.
 */
package ru.garvara.calendar.entities;

import java.util.ArrayList;
import java.util.List;

public final class FullEvent implements Cloneable {

    public final Event event;
    public final List<EventReminder> reminders;

    public FullEvent(Event event) {
        this.event = event;
        reminders = new ArrayList<>();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + event.hashCode();
        result = prime * result + reminders.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof FullEvent) {
            FullEvent other = (FullEvent) obj;

            result = event.equals(other.event);
            result = result && reminders.equals(other.reminders);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getClass().getSimpleName());
        builder.append(" [event=");
        builder.append(event);
        builder.append(", reminders=");
        builder.append(reminders);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public FullEvent clone() {
        // Builds the copy's list from each reminder's clone() rather than copying the list
        // reference, so adding or removing reminders on the copy leaves this instance's list
        // unchanged.
        FullEvent other = new FullEvent(this.event.clone());

        for (EventReminder reminder : this.reminders) {
            other.reminders.add(reminder.clone());
        }

        return other;
    }

    public boolean isEventAdding() {
        // Any id of zero or below counts as adding. Event's shorter constructors default id to 0,
        // so a freshly built event returns true here.
        return event.id <= 0;
    }
}
