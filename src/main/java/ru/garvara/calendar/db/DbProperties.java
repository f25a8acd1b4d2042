/*
 * Maps each known database schema version to a fixed set of feature flags, so callers can ask
 * which tables and columns that version has. The static block registers one immutable instance per
 * version, 1 to 4, when the class loads, and every getter returns those shared instances.
 * EntitiesSQLiteInflater reads hasGoalDescription and hasGoalReadonly to decide which goal columns
 * to read or write.
 */
package ru.garvara.calendar.db;

import android.util.SparseArray;

public final class DbProperties {

    public static final int FIRST_VERSION = 1;

    public static final int SECOND_VERSION = 2;

    public static final int THIRD_VERSION = 3;

    public static final int FOURTH_VERSION = 4;


    /**
     * The release lookup resolves to version 3 and the test lookup to version 4, so only the test
     * lookup reports the image and video descriptor tables.
     */
    public static final int CURRENT_RELEASE_VERSION = THIRD_VERSION;

    public static final int CURRENT_TEST_VERSION = FOURTH_VERSION;


    private static final SparseArray<DbProperties> sProperties = new SparseArray<>();

    static {
        // Arguments follow constructor order: notes table, goal description, goal readonly,
        // filtered views, descriptor tables. Only version 1 has the notes table. Description and
        // filtered views start at 2, readonly at 3, and the descriptor tables appear only in 4.
        sProperties.put(FIRST_VERSION, new DbProperties(
                true, false, false, false, false));
        sProperties.put(SECOND_VERSION, new DbProperties(
                false, true, false, true, false));
        sProperties.put(THIRD_VERSION, new DbProperties(
                false, true, true, true, false));
        sProperties.put(FOURTH_VERSION, new DbProperties(
                false, true, true, true, true));
    }

    public final boolean hasTableNotes;

    public final boolean hasGoalDescription;

    public final boolean hasGoalReadonly;

    public final boolean hasFilteredViews;

    public final boolean hasTablesImageAndVideoDescriptors;


    public DbProperties(boolean hasTableNotes, boolean hasGoalDescription,
                        boolean hasGoalReadonly, boolean hasFilteredViews,
                        boolean hasTablesImageAndVideoDescriptors) {
        this.hasTableNotes = hasTableNotes;
        this.hasGoalDescription = hasGoalDescription;
        this.hasGoalReadonly = hasGoalReadonly;
        this.hasFilteredViews = hasFilteredViews;
        this.hasTablesImageAndVideoDescriptors = hasTablesImageAndVideoDescriptors;
    }

    /**
     * Returns null for any unregistered version, such as 0 or 5, because SparseArray.get yields
     * null for a missing key, so check the result before reading flags.
     */
    public static DbProperties getProperties(int dbVersion) {
        return sProperties.get(dbVersion);
    }

    public static DbProperties getMostActualReleaseProperties() {
        return sProperties.get(CURRENT_RELEASE_VERSION);
    }

    public static DbProperties getMostActualTestProperties() {
        return sProperties.get(CURRENT_TEST_VERSION);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbProperties that = (DbProperties) o;

        return hasTableNotes == that.hasTableNotes
                && hasGoalDescription == that.hasGoalDescription
                && hasGoalReadonly == that.hasGoalReadonly
                && hasFilteredViews == that.hasFilteredViews
                && hasTablesImageAndVideoDescriptors == that.hasTablesImageAndVideoDescriptors;

    }

    /**
     * Folds the flags in field order with multiplier 31, consistent with equals. For version 3
     * (false, true, true, true, false) the running value goes 0, 1, 32, 993, 30783.
     */
    @Override
    public int hashCode() {
        int result = (hasTableNotes ? 1 : 0);
        result = 31 * result + (hasGoalDescription ? 1 : 0);
        result = 31 * result + (hasGoalReadonly ? 1 : 0);
        result = 31 * result + (hasFilteredViews ? 1 : 0);
        result = 31 * result + (hasTablesImageAndVideoDescriptors ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append("{hasTableNotes=").append(hasTableNotes);
        sb.append(", hasGoalDescription=").append(hasGoalDescription);
        sb.append(", hasGoalReadonly=").append(hasGoalReadonly);
        sb.append(", hasFilteredViews=").append(hasFilteredViews);
        sb.append(", hasTablesImageAndVideoDescriptors=").append(hasTablesImageAndVideoDescriptors);
        sb.append('}');
        return sb.toString();
    }
}
