/*
 * Holds one reminder linked to an event by eventId, with an offset in minutes and an int method
 * code, all as public mutable fields. equals, hashCode, toString and clone all use these same four
 * fields, and the no-argument constructor sets them all to zero.
 */
package ru.garvara.calendar.entities;

public final class EventReminder implements Cloneable {

    public long id;
    public long eventId;
    public long minutesBefore;
    public int method;

    public EventReminder() {
        this(0L, 0L, 0L, 0);
    }

    public EventReminder(long id, long eventId, long minutesBefore, int method) {
        this.id = id;
        this.eventId = eventId;
        this.minutesBefore = minutesBefore;
        this.method = method;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (eventId ^ (eventId >>> 32));
        // minutesBefore is a long, so it is folded like the ids: its high 32 bits are xored into
        // the low 32 before the int cast.
        result = prime * result + (int) (minutesBefore ^ (minutesBefore >>> 32));
        result = prime * result + method;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof EventReminder) {
            EventReminder other = (EventReminder) obj;
            // The ids are compared first, and the remaining checks only run while result is still
            // true.
            result = (id == other.id && eventId == other.eventId);

            result = result && (minutesBefore == other.minutesBefore);
            result = result && (method == other.method);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getClass().getSimpleName());
        builder.append(" [id=");
        builder.append(id);
        builder.append(", eventId=");
        builder.append(eventId);
        builder.append(", minutesBefore=");
        builder.append(minutesBefore);
        builder.append(", method=");
        builder.append(method);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public EventReminder clone() {
        // Every field is primitive, so the new instance shares no state with this one.
        return new EventReminder(this.id, this.eventId, this.minutesBefore, this.method);
    }
}
