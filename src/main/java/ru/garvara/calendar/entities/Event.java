/*
 * Holds one calendar event as a record of public mutable fields, plus a range object built once
 * from the start and end passed to the constructor. The shorter constructors delegate to the full
 * one: id defaults to 0, and the no-argument form also sets every other field to null or 0. equals
 * and hashCode cover the same seven fields. clone rebuilds an event from those values.
 */
package ru.garvara.calendar.entities;

import hirondelle.date4j.DateTime;

import ru.garvara.calendar.utils.AppUtils;

public final class Event implements Cloneable {

    public long id;
    public long calendarId;
    public String title;
    public String description;
    /**
     * Final and assigned only in the full constructor, which every other constructor reaches, so
     * it is never null and cannot be swapped for another range afterwards.
     */
    public final DateRange dateRange;
    public int calendarColor;
    public int eventColor;

    public Event() {
        this(0L, 0L, null, null, null, null, 0, 0);
    }

    public Event(long calendarId, String title, String description, DateTime dateStart, DateTime dateEnd, int calendarColor, int eventColor) {
        this(0L, calendarId, title, description, dateStart, dateEnd, calendarColor, eventColor);
    }

    public Event(long id, long calendarId, String title, String description, DateTime dateStart, DateTime dateEnd, int calendarColor, int eventColor) {
        this.id = id;
        this.calendarId = calendarId;
        this.title = title;
        this.description = description;
        this.dateRange = new DateRange(dateStart, dateEnd);
        this.calendarColor = calendarColor;
        this.eventColor = eventColor;
    }

    /**
     * Getting color priority:
     * - if eventColor is specified, then eventColor
     * - else calendarColor
     */
    public int getColor() {
        // A zero eventColor counts as unset. With eventColor 0 and calendarColor 0xFF3366 the
        // result is 0xFF3366; any nonzero eventColor wins.
        return eventColor != 0 ? eventColor : calendarColor;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the high 32 bits onto the low 32 before the int cast, so ids that differ only
        // above bit 31 still change the hash; for id 1L << 32 this term is 1.
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + (int) (calendarId ^ (calendarId >>> 32));
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((description != null) ? description.hashCode() : 0);
        result = prime * result + dateRange.hashCode();
        result = prime * result + calendarColor;
        result = prime * result + eventColor;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj != null && obj instanceof Event) {
            Event other = (Event) obj;
            // The cheap primitive checks come first. Because of &&, each later comparison is
            // skipped once result is false.
            result = (id == other.id && calendarId == other.calendarId);

            result = result && AppUtils.fieldEqualsCompat(title, other.title);
            result = result && AppUtils.fieldEqualsCompat(description, other.description);
            result = result && AppUtils.fieldEqualsCompat(dateRange, other.dateRange);

            result = result && (calendarColor == other.calendarColor);
            result = result && (eventColor == other.eventColor);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getClass().getSimpleName());
        builder.append(" [");
        builder.append("id=");
        builder.append(id);
        builder.append(", calendarId=");
        builder.append(calendarId);
        builder.append(", title=");
        builder.append(title);
        builder.append(", description=");
        builder.append(description);
        builder.append(", dateRange=");
        builder.append(dateRange);
        builder.append(", calendarColor=");
        builder.append(calendarColor);
        builder.append(", eventColor=");
        builder.append(eventColor);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public Event clone() {
        // Passes the original's start and end into a new DateRange, so the copy gets its own range
        // object; the DateTime and String references are shared with this event.
        return new Event(
                this.id,
                this.calendarId,
                this.title,
                this.description,
                this.dateRange.dateStart,
                this.dateRange.dateEnd,
                this.calendarColor,
                this.eventColor);
    }
}
