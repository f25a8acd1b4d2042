/*
 * Describes a goal with a title, description, priority flag, target date, reach date and readonly
 * flag, all public and mutable. A goal counts as reached exactly when dateReached is set, and
 * setReached either stamps or clears that date. equals and hashCode cover all seven fields. clone
 * copies them into a new instance that shares the same String and DateTime references. The
 * Parcelable part writes and reads the fields in one fixed order, and two nested comparators order
 * goals by id or by reach date.
 */
package ru.garvara.calendar.entities;

import android.os.Parcel;
import android.os.Parcelable;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.Comparator;

import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.DateFormats;

public final class Goal implements Parcelable, Cloneable {

    public long id;
    public String title;
    public String description;
    public boolean priority;
    public DateTime date;
    public DateTime dateReached;
    public boolean readonly;

    public Goal() {
        // Goes through the six-argument constructor, which passes id 0 on to the full one.
        this(null, null, false, null, null, false);
    }

    public Goal(String title, DateTime date) {
        this(0L, title, null, false, date, null, false);
    }

    public Goal(String title, String description, boolean priority, DateTime date, DateTime dateReached, boolean readonly) {
        this(0L, title, description, priority, date, dateReached, readonly);
    }

    public Goal(long id, String title, String description, boolean priority, DateTime date, DateTime dateReached, boolean readonly) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.priority = priority;
        this.date = date;
        this.dateReached = dateReached;
        this.readonly = readonly;
    }

    public boolean isReached() {
        return dateReached != null;
    }

    public void setReached(boolean reached) {
        // Passing true stores the current date-time from AppUtils, so a second call with true
        // replaces the earlier date; passing false clears it back to null.
        this.dateReached = reached ? AppUtils.getCurrentDateTime() : null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + ((priority) ? 1231 : 1237);
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        result = prime * result + ((dateReached != null) ? dateReached.hashCode() : 0);
        result = prime * result + ((readonly) ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            Goal other = (Goal) obj;
            result = id == other.id;

            result = result && AppUtils.fieldEqualsCompat(title, other.title);
            result = result && AppUtils.fieldEqualsCompat(description, other.description);
            result = result && priority == other.priority;
            result = result && AppUtils.fieldEqualsCompat(date, other.date);
            result = result && AppUtils.fieldEqualsCompat(dateReached, other.dateReached);
            result = result && readonly == other.readonly;
        }

        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                " [id=" + id +
                ", title=" + title +
                ", description=" + description +
                ", priority=" + priority +
                ", date=" + date +
                ", dateReached=" + dateReached +
                ", readonly=" + readonly +
                "]";
    }

    @Override
    public Goal clone() {
        return new Goal(this.id, this.title, this.description, this.priority, this.date, this.dateReached, this.readonly);
    }

    // ///////////////
    // Parcelable
    // ///////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        // Booleans travel as ints 1 or 0 and are read back with != 0, so any nonzero value reads
        // as true.
        dest.writeInt(this.priority ? 1 : 0);
        // Both DateTime fields go through Java serialization, and a null date comes back as null.
        dest.writeSerializable(this.date);
        dest.writeSerializable(this.dateReached);
        dest.writeInt(this.readonly ? 1 : 0);
    }

    public static final Parcelable.Creator<Goal> CREATOR = new GoalParcelableCreator();

    private static class GoalParcelableCreator implements Parcelable.Creator<Goal> {

        /**
         * Reads must follow writeToParcel's order exactly: id, title, description, priority, date,
         * dateReached, readonly.
         */
        public Goal createFromParcel(Parcel source) {
            long id = source.readLong();
            String title = source.readString();
            String description = source.readString();
            boolean priority = source.readInt() != 0;
            DateTime date = (DateTime) source.readSerializable();
            DateTime dateReached = (DateTime) source.readSerializable();
            boolean readonly = source.readInt() != 0;

            return new Goal(id, title, description, priority, date, dateReached, readonly);
        }

        public Goal[] newArray(int size) {
            return new Goal[size];
        }
    }

    public static class GoalIdComparator implements Comparator<Goal>, Serializable {
        private static final long serialVersionUID = 157009301938305148L;

        @Override
        public int compare(Goal lhs, Goal rhs) {
            // Long.compareTo orders ids numerically without subtracting, so extreme ids cannot
            // overflow the result.
            return Long.valueOf(lhs.id).compareTo(rhs.id);
        }
    }

    public static class GoalDateReachedComparator implements Comparator<Goal>, Serializable {
        private static final long serialVersionUID = -7697862257573388533L;

        @Override
        public int compare(Goal lhs, Goal rhs) {
            // A goal with no reach date sorts as if it were reached on DateFormats.DEFAULT_DATE,
            // which places unreached goals wherever that date falls among the reached ones.
            DateTime lhsDate = lhs.dateReached == null ? DateFormats.DEFAULT_DATE : lhs.dateReached;
            
            int result = lhsDate.compareTo(rhs.dateReached == null ? DateFormats.DEFAULT_DATE : rhs.dateReached);
            
            // Ensure stable sorting, if dates equals, sort by id
            if (result == 0) {
                // For example, two unreached goals with ids 7 and 3 tie on date, and this step
                // puts id 3 first.
                result = Long.valueOf(lhs.id).compareTo(rhs.id);
            }
            
            return result;
        }
    }
}
