/*
 * Records one journal entry: which uid was touched, by which operation on which column, when, and
 * under which revision. Two negative revision values are reserved as markers, and getMaxRevision
 * finds the highest revision in a list. equalsWithoutRevision compares only the change itself,
 * while equals and hashCode also include id and revision. clone copies the entry and clones its
 * uid.
 */
package ru.garvara.calendar.entities;

import hirondelle.date4j.DateTime;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import ru.garvara.calendar.utils.AppUtils;

public final class JournalLog implements Cloneable {

    /**
     * Both markers are negative, which is below the 0 that getMaxRevision starts from, so they are
     * never its result.
     */
    public static final long UNCOMMITTED_REVISION = -1;
    public static final long PENDING_SYNC_REVISION = -2;

    public long id;
    public Uid uid;
    public Operation operation;
    public String column;
    public long timestamp;
    public long revision;

    public JournalLog() {
        this(0L, null, null, null, 0L, 0L);
    }

    public JournalLog(long id, Uid uid, Operation operation, String column, long timestamp, long revision) {
        this.id = id;
        this.uid = uid;
        this.operation = operation;
        this.column = column;
        this.timestamp = timestamp;
        this.revision = revision;
    }

    /**
     * An empty list gives 0. For revisions {-1, 4, 2} the result is 4, and for {-2} it is 0
     * because the running maximum starts at 0.
     */
    public static long getMaxRevision(List<JournalLog> journalLogs) {
        long maxRevision = 0;

        for (JournalLog log : journalLogs) {
            maxRevision = Math.max(maxRevision, log.revision);
        }

        return maxRevision;
    }

    /**
     * Ignores id and revision, so the same change stored under different ids or revisions still
     * matches; other must not be null.
     */
    public boolean equalsWithoutRevision(JournalLog other) {
        boolean result;

        result = AppUtils.fieldEqualsCompat(uid, other.uid);
        result = result && operation == other.operation;
        result = result && AppUtils.fieldEqualsCompat(column, other.column);
        result = result && timestamp == other.timestamp;

        return result;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (id ^ (id >>> 32));
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        result = prime * result + ((operation == null) ? 0 : operation.hashCode());
        result = prime * result + ((column != null) ? column.hashCode() : 0);
        result = prime * result + (int) (timestamp ^ (timestamp >>> 32));
        result = prime * result + (int) (revision ^ (revision >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (this == obj) {
            result = true;
        } else if (obj != null && getClass() == obj.getClass()) {
            JournalLog other = (JournalLog) obj;
            result = (id == other.id);

            result = result && AppUtils.fieldEqualsCompat(uid, other.uid);
            result = result && operation == other.operation;
            result = result && AppUtils.fieldEqualsCompat(column, other.column);
            result = result && (timestamp == other.timestamp && revision == other.revision);
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append(getClass().getSimpleName());
        builder.append(" [id=");
        builder.append(id);
        builder.append(", uid=");
        builder.append(uid);
        builder.append(", operation=");
        builder.append(operation);
        builder.append(", column=");
        builder.append(column);
        builder.append(", timestamp=");
        // Renders the timestamp as a date-time in the default time zone, treating it as epoch
        // milliseconds, which is what DateTime.forInstant takes.
        builder.append(DateTime.forInstant(timestamp, TimeZone.getDefault()));
        builder.append(", revision=");
        builder.append(revision);
        builder.append("]");

        return builder.toString();
    }

    @Override
    public JournalLog clone() {
        // The uid is cloned when present so the copy does not share it; a null uid stays null.
        Uid clonedUid = uid != null ? uid.clone() : null;
        return new JournalLog(this.id, clonedUid, this.operation, this.column, this.timestamp, this.revision);
    }

    public static enum Operation {

        ADD,
        UPDATE,
        DELETE;

        /**
         * Maps a stored ordinal back to a constant: 0 gives ADD, 1 UPDATE and 2 DELETE. Any other
         * value, such as -1 or 3, returns null instead of throwing. Reordering the constants would
         * change what stored ordinals mean.
         */
        public static Operation getValue(int ordinal) {
            Operation operation = null;

            Operation[] values = values();
            if (ordinal >= 0 && ordinal < values.length) {
                operation = values[ordinal];
            }

            return operation;
        }
    }

    public static class TimestampComparator implements Comparator<JournalLog>, Serializable {
        private static final long serialVersionUID = 6590362187310335784L;

        @Override
        public int compare(JournalLog lhs, JournalLog rhs) {
            // Compares timestamps only, so entries with equal timestamps return 0.
            return Long.valueOf(lhs.timestamp).compareTo(rhs.timestamp);
        }
    }
}
