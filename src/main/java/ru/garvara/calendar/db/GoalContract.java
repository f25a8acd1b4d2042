/*
 * Describes the SQLite schema as string constants: interfaces name each table's columns, and
 * nested classes add BaseColumns._ID and expose column arrays for use as query projections. When
 * an array is passed as a projection, its order sets the cursor's column order, while
 * EntitiesSQLiteInflater finds columns by name. Goals keeps one array per schema version to match
 * the DbProperties flags. The deprecated section covers notes tables, and DbProperties reports a
 * notes table only for version 1.
 */
package ru.garvara.calendar.db;

import android.provider.BaseColumns;

/**
 * Описание таблиц, столбцов и их порядка
 */
public final class GoalContract {

    /**
     * The private constructor keeps this constants holder from being instantiated outside the
     * class.
     */
    private GoalContract() {
    }

    /**
     * DATE and DATE_REACHED hold text written with DB_DATE_FORMAT and parsed back into DateTime,
     * and DATE_REACHED may be null. PRIORITY and READONLY hold 1 or 0, and any nonzero value reads
     * as true.
     */
    public interface GoalsColumns {
        String TITLE = "title";
        String DESCRIPTION = "description";
        String PRIORITY = "priority";
        String DATE = "date";
        String DATE_REACHED = "date_reached";
        String READONLY = "readonly";
    }

    public interface SubGoalsColumns {
        String TITLE = "title";
        String DATE = "date";
        String PARENT_ID = "parent_id";
        String REACHED = "reached";
    }

    public interface RemindersColumns {
        String DATE = "date";
        String RINGTONE_URI = "ringtone_uri";
        String GOAL_ID = "goal_id";
    }

    public interface ImageDescriptorsColumns {
        String GOAL_ID = "goal_id";
        String URL = "url";
    }

    public interface VideoDescriptorsColumns {
        String GOAL_ID = "goal_id";
        String YOUTUBE_ID = "youtubeId";
    }

    /**
     * TABLE_TYPE stores the ordinal of Uid.TableType, which TableType.getValue maps back, so
     * reordering that enum changes the meaning of rows already stored.
     */
    public interface UidColumns {
        String LOCAL_ID = "local_id";
        String ORIGINAL_ID = "original_id";
        String DEVICE_ID = "device_id";
        String TABLE_TYPE = "table_type";
        String ACCOUNT_NAME = "account_name";
    }

    /**
     * OPERATION stores the ordinal of JournalLog.Operation, so it is tied to that enum's order as
     * well. TIMESTAMP is put into ContentValues only when the inflater is called with
     * includeTimestamp set.
     */
    public interface JournalLogColumns {
        String UID_ID = "uid_id";
        String OPERATION = "operation";
        String COLUMN = "column";
        String TIMESTAMP = "timestamp";
        String REVISION = "revision";

    }

    //===================================== Deprecated =====================================

    /**
     * Константы для работы с заметками
     */
    @Deprecated
    public interface NotesColumns {
        String TEXT = "text";
    }

    /**
     * Константы для таблицы связей целей и заметок.
     * Используется для связи таблиц GOALS и NOTES
     */
    @Deprecated
    public interface GoalNoteRefsColumns {
        String GOAL_ID = "goal_id";
        String NOTE_ID = "note_id";
    }

    @Deprecated
    public static class Notes implements BaseColumns, NotesColumns {
        public static final String[] ALL_COLUMNS = {_ID, TEXT};

        private Notes() {
        }
    }

    @Deprecated
    public static class GoalNoteRefs implements BaseColumns, GoalNoteRefsColumns {
        public static final String[] ALL_COLUMNS = {GOAL_ID, NOTE_ID};

        private GoalNoteRefs() {
        }
    }

    @Deprecated
    public static class NoteWithGoals implements BaseColumns, NotesColumns {
        public static final String NOTE_ID = "note_id";
        public static final String GOAL_ID = "goal_id";
        public static final String[] ALL_COLUMNS = {NOTE_ID, TEXT, GOAL_ID};
    }


    //===================================== Actual =====================================

    public static class Goals implements BaseColumns, GoalsColumns {
        /**
         * Version 1 lacks DESCRIPTION and READONLY, version 2 adds DESCRIPTION, and version 3 adds
         * READONLY. The chosen array must agree with the DbProperties given to the inflater,
         * because getColumnIndexOrThrow throws on a column the projection left out.
         */
        public static final String[] ALL_COLUMNS_VER_1 = {_ID, TITLE, PRIORITY, DATE, DATE_REACHED};
        public static final String[] ALL_COLUMNS_VER_2 = {_ID, TITLE, DESCRIPTION, PRIORITY,
                DATE, DATE_REACHED};
        public static final String[] ALL_COLUMNS_VER_3 = {_ID, TITLE, DESCRIPTION, PRIORITY,
                DATE, DATE_REACHED, READONLY};
        /**
         * Leaves out _ID and READONLY. The SubGoals and Reminders arrays likewise leave out _ID
         * and their parent or goal link column.
         */
        public static final String[] TRIGGER_WATCHED_COLUMNS = {TITLE, PRIORITY,
                DATE, DATE_REACHED, DESCRIPTION};

        private Goals() {
        }
    }

    public static class SubGoals implements BaseColumns, SubGoalsColumns {
        public static final String[] ALL_COLUMNS = {_ID, TITLE, DATE, PARENT_ID, REACHED};
        public static final String[] TRIGGER_WATCHED_COLUMNS = {TITLE, DATE, REACHED};

        private SubGoals() {
        }
    }

    public static class Reminders implements BaseColumns, RemindersColumns {
        public static final String[] ALL_COLUMNS = {_ID, DATE, RINGTONE_URI, GOAL_ID};
        public static final String[] TRIGGER_WATCHED_COLUMNS = {DATE, RINGTONE_URI};

        private Reminders() {
        }
    }

    public static class ImageDescriptors implements BaseColumns, ImageDescriptorsColumns {
        public static final String[] ALL_COLUMNS = {_ID, GOAL_ID, URL};
    }

    public static class VideoDescriptors implements BaseColumns, VideoDescriptorsColumns {
        public static final String[] ALL_COLUMNS = {_ID, GOAL_ID, YOUTUBE_ID};
    }

    public static class Uids implements BaseColumns, UidColumns {
        /**
         * createContentValuesFromUidPair fills every column here except _ID. When reading, the
         * caller of createUidPairFromCursor names the column that holds the local id.
         */
        public static final String[] ALL_COLUMNS = {_ID, LOCAL_ID,
                ORIGINAL_ID, DEVICE_ID, TABLE_TYPE, ACCOUNT_NAME};
    }

    public static class JournalLogs implements BaseColumns, JournalLogColumns {
        public static final String[] ALL_COLUMNS = {_ID, UID_ID,
                OPERATION, COLUMN, TIMESTAMP, REVISION};
    }

    /**
     * Таблица, "обогащенная" по сравнению с {@link JournalLogs} данными из
     * таблицы {@link Uids}
     */
    public static class JournalLogsWithUids implements BaseColumns, JournalLogColumns, UidColumns {
        /**
         * Holds every journal column plus the Uid columns except LOCAL_ID, so
         * createJournalLogFromCursor can build the log and its Uid from one row.
         */
        public static final String[] ALL_COLUMNS = {_ID, UID_ID, OPERATION, COLUMN,
                TIMESTAMP, REVISION, ORIGINAL_ID, DEVICE_ID, TABLE_TYPE, ACCOUNT_NAME};
    }


    //===================================== Другие таблицы =====================================
    public static class FilteredGoals implements BaseColumns, GoalsColumns, UidColumns {

        //Структура бд версии 2
        public static final String[] ALL_COLUMNS_VER_2 = {_ID, TITLE, PRIORITY, DATE, DATE_REACHED,
                ACCOUNT_NAME};

        //Структура бд версии 3
        public static final String[] ALL_COLUMNS_VER_3 = {_ID, TITLE, PRIORITY, DATE, DATE_REACHED,
                READONLY, ACCOUNT_NAME};
    }

    /**
     * Each filtered projection is its base table's columns with ACCOUNT_NAME appended.
     */
    public static class FilteredSubGoals implements BaseColumns, SubGoalsColumns, UidColumns {
        public static final String[] ALL_COLUMNS = {_ID, TITLE, DATE, PARENT_ID, REACHED, ACCOUNT_NAME};

    }

    public static class FilteredReminds implements BaseColumns, RemindersColumns, UidColumns {
        public static final String[] ALL_COLUMNS = {_ID, DATE, RINGTONE_URI, GOAL_ID, ACCOUNT_NAME};
    }

    public static class FilteredImageDescriptors implements BaseColumns, ImageDescriptorsColumns,
                                                                                    UidColumns  {
        public static final String[] ALL_COLUMNS = {_ID, GOAL_ID, URL, ACCOUNT_NAME};
    }

    public static class FilteredVideoDescriptors implements BaseColumns, VideoDescriptorsColumns,
                                                                                    UidColumns  {
        public static final String[] ALL_COLUMNS = {_ID, GOAL_ID, YOUTUBE_ID, ACCOUNT_NAME};
    }
}
