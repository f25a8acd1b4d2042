/*
 * Builds and migrates the SQLite schema for goals, subgoals and reminders, from plain tables up to
 * a change journal and media descriptor tables. onCreate builds the whole schema for the version
 * passed to the constructor in one pass, while onUpgrade walks each step from the old version to
 * the new one and raises oldVersion after each step so later steps see its result. From version 2
 * a uids table ties local rows to synced identities, filtered views left-join each data table to
 * account_name through it, and AFTER UPDATE and AFTER DELETE triggers write journal_logs rows for
 * rows that have a uids entry. All SQL is assembled by concatenating the constants declared here
 * with column lists taken from GoalContract.
 */
package ru.garvara.calendar.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Uid;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the file has no schema yet and
 * onUpgrade when the stored version is lower than the one given to the constructor.
 */
public final class GoalSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * File name used by the two shorter constructors; the three-argument constructor can put the
     * same schema into another file.
     */
    public static final String DATABASE_NAME = "goals.db";

    public static final String TABLE_GOALS = "goals";
    public static final String TABLE_SUBGOALS = "subgoals";
    public static final String TABLE_REMINDERS = "reminds";

    public static final String TABLE_UIDS = "uids";
    public static final String TABLE_JOURNAL_LOGS = "journal_logs";

    public static final String TABLE_IMAGE_DESCRIPTORS = "image_descriptors";
    public static final String TABLE_VIDEO_DESCRIPTORS = "video_descriptors";

    public static final String TABLE_NOTES = "notes";
    public static final String TABLE_GOAL_NOTE_REFS = "goal_note_refs";

    /**
     * Views built by createFilteredView; each lists the table's own columns followed by
     * uids.account_name, taken from the uid row of the matching table type.
     */
    public static final String VIEW_FILTERED_GOALS = "filtered_goals";
    public static final String VIEW_FILTERED_SUBGOALS = "filtered_subgoals";
    public static final String VIEW_FILTERED_REMINDS = "filtered_reminds";

    public static final String VIEW_FILTERED_IMAGE_DESCRIPTORS = "filtered_image_descriptors";
    public static final String VIEW_FILTERED_VIDEO_DESCRIPTORS = "filtered_video_descriptors";

    /**
     * Adds original_id, device_id, table_type and account_name from the referenced uid to every
     * journal row.
     */
    public static final String VIEW_JOURNAL_LOGS_WITH_UIDS = "journal_logs_with_uids";

    /**
     * Exists only in schemas below version 2; the upgrade to version 2 drops it together with both
     * notes tables.
     */
    public static final String VIEW_NOTES_WITH_GOALS = "note_with_goals";

    /**
     * Index and constraint names are kept private because only the create statements in this class
     * use them.
     */
    private static final String INDEX_SUBGOALS_PARENT_ID = "subgoals_parent_id_idx";

    private static final String FOREIGN_KEY_SUBGOALS_PARENT_ID = "subgoals_parent_id_fk";

    private static final String INDEX_REMINDERS_GOAL_ID = "reminds_goal_id_idx";

    private static final String FOREIGN_KEY_REMINDERS_GOAL_ID = "reminds_goal_id_fk";

    private static final String INDEX_IMAGE_DESCRIPTORS_GOAL_ID = "image_descriptors_goal_id_idx";

    private static final String FOREIGN_KEY_IMAGE_DESCRIPTORS_GOAL_ID = "image_descriptors_goal_id_fk";

    private static final String INDEX_VIDEO_DESCRIPTORS_GOAL_ID = "video_descriptors_goal_id_idx";
    private static final String FOREIGN_KEY_VIDEO_DESCRIPTORS_GOAL_ID = "video_descriptors_goal_id_fk";

    private static final String INDEX_UIDS_LOCAL_ID = "uids_local_id_idx";

    private static final String INDEX_UIDS_ORIGINAL_ID = "uids_original_id_idx";

    private static final String INDEX_UIDS_ACCOUNT_NAME = "uids_account_name_idx";

    private static final String INDEX_JOURNAL_LOGS_UID_ID = "journal_logs_uid_id_idx";

    /**
     * Constraint names used only by the deprecated goal_note_refs table.
     */
    private static final String FOREIGN_KEY_GOAL_NOTE_REFS_NOTE_ID = "goal_note_refs_note_id";
    private static final String FOREIGN_KEY_GOAL_NOTE_REFS_GOAL_ID = "goal_note_refs_goal_id";

    /**
     * Update triggers are named table + "_" + column + this suffix and delete triggers table +
     * this suffix; the drop methods rebuild the same names, so both sides must keep the same
     * pattern.
     */
    private static final String UPDATE_OPERATION_TRIGGER_SUFFIX = "_update_journal_trigger";
    private static final String DELETE_OPERATION_TRIGGER_SUFFIX = "_delete_journal_trigger";

    /**
     * Schema version this helper was built for; onCreate reads it instead of the database, so a
     * new file gets the full schema of that version at once.
     */
    private final int mVersion;

    /**
     * Maps a schema version to the goal columns filtered_goals must list. Version 4 reuses the
     * version 3 list because the goals table gains no column at 4. SparseArray.get returns null
     * for an unmapped key, so any version passed to createFilteredViewsAndTriggers needs an entry
     * here.
     */
    private static final SparseArray<String[]> sVersionToGoalColumns = new SparseArray<String[]>();

    static {
        sVersionToGoalColumns.put(2, GoalContract.Goals.ALL_COLUMNS_VER_2);
        sVersionToGoalColumns.put(3, GoalContract.Goals.ALL_COLUMNS_VER_3);
        sVersionToGoalColumns.put(4, GoalContract.Goals.ALL_COLUMNS_VER_3);
    }

    /**
     * Opens the default file at the current release version.
     */
    public GoalSQLiteOpenHelper(Context context) {
        this(context, DbProperties.CURRENT_RELEASE_VERSION);
    }

    public GoalSQLiteOpenHelper(Context context, int version) {
        this(context, DATABASE_NAME, version);
    }

    /**
     * The cursor factory is null, so the framework's default cursors are used.
     */
    public GoalSQLiteOpenHelper(Context context, String name, int version) {
        super(context, name, null, version);
        mVersion = version;
    }

    /**
     * The goals view lists its columns explicitly, so this must run only after the goals table has
     * every column of the given version, and after the uids and journal_logs tables exist, since
     * the views and triggers reference them.
     */
    private static void createFilteredViewsAndTriggers(SQLiteDatabase db, int version) {
        final String[] goalTableColumns = sVersionToGoalColumns.get(version);

        createFilteredView(db,
                VIEW_FILTERED_GOALS,
                TABLE_GOALS,
                goalTableColumns,
                Uid.TableType.GOALS);

        createFilteredView(db,
                VIEW_FILTERED_SUBGOALS,
                TABLE_SUBGOALS,
                GoalContract.SubGoals.ALL_COLUMNS,
                Uid.TableType.SUBGOALS);

        createFilteredView(db,
                VIEW_FILTERED_REMINDS,
                TABLE_REMINDERS,
                GoalContract.Reminders.ALL_COLUMNS,
                Uid.TableType.REMINDERS);

        createViewJournalLogsWithUids(db);
        createUpdateTriggers(db);
        createDeleteTriggers(db);
    }

    /**
     * The tables must exist before the views that select from them. These two tables get no
     * journal triggers, so their changes are never logged.
     */
    private static void createImageAndVideoDescriptorTablesAndViews(SQLiteDatabase db) {
        createTableImageDescriptors(db);
        createTableVideoDescriptors(db);

        createFilteredView(db,
                VIEW_FILTERED_IMAGE_DESCRIPTORS,
                TABLE_IMAGE_DESCRIPTORS,
                GoalContract.ImageDescriptors.ALL_COLUMNS,
                Uid.TableType.IMAGE_DESCRIPTORS);

        createFilteredView(db,
                VIEW_FILTERED_VIDEO_DESCRIPTORS,
                TABLE_VIDEO_DESCRIPTORS,
                GoalContract.VideoDescriptors.ALL_COLUMNS,
                Uid.TableType.VIDEO_DESCRIPTORS);
    }

    /**
     * Removes what createFilteredViewsAndTriggers built, apart from the media descriptor views;
     * triggers go first, then the views.
     */
    private static void dropFilteredViewsAndTriggers(SQLiteDatabase db) {
        dropUpdateTriggers(db);
        dropDeleteTriggers(db);

        dropView(db, VIEW_FILTERED_GOALS);

        dropView(db, VIEW_FILTERED_SUBGOALS);
        dropView(db, VIEW_FILTERED_REMINDS);

        dropView(db, VIEW_JOURNAL_LOGS_WITH_UIDS);
    }

    /**
     * Builds the goals table as it looks at the given version, so a fresh install matches an
     * upgraded database: version 1 stops after date_reached, 2 adds description and 3 or later
     * also adds readonly.
     */
    private static void createTableGoals(SQLiteDatabase db, int version) {
        final StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE ").append(TABLE_GOALS).append("(");
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row, and uids.local_id and
        // the triggers match rows by these ids.
        builder.append("_id").append(" INTEGER PRIMARY KEY ASC AUTOINCREMENT, ");
        builder.append("title").append(" TEXT NOT NULL, ");
        builder.append("priority").append(" INTEGER NOT NULL, ");
        builder.append("date").append(" TEXT NOT NULL, ");
        // No comma here: each optional column adds its own leading comma, so the list stays valid
        // whichever versions apply.
        builder.append("date_reached").append(" TEXT ");

        if (version >= 2) {
            builder.append(", ").append("description").append(" TEXT");
        }

        if (version >= 3) {
            builder.append(", ").append("readonly").append(" INTEGER NOT NULL DEFAULT 0");
        }

        builder.append(");");

        final String query = builder.toString();

        db.execSQL(query);
    }

    private static void createTableSubGoals(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE ").append(TABLE_SUBGOALS).append("(");
        builder.append("_id").append(" INTEGER PRIMARY KEY ASC AUTOINCREMENT, ");
        builder.append("title").append(" TEXT NOT NULL, ");
        builder.append("date").append(" TEXT NOT NULL, ");
        // Each subgoal belongs to one goal; while SQLite foreign-key enforcement is on, deleting
        // the goal deletes its subgoals too.
        builder.append("parent_id").append(" INTEGER NOT NULL CONSTRAINT ");
        builder.append(FOREIGN_KEY_SUBGOALS_PARENT_ID).append(" REFERENCES ");
        builder.append(TABLE_GOALS).append("(").append("_id").append(")");
        builder.append(" ON DELETE CASCADE, ");
        builder.append("reached").append(" TEXT NOT NULL");
        builder.append(");");

        String query = builder.toString();

        db.execSQL(query);

        // Clear the builder to use it again:
        builder.delete(0, builder.length());

        // Indexes the foreign key so lookups and cascades by parent_id need no full table scan.
        builder.append("CREATE INDEX ").append(INDEX_SUBGOALS_PARENT_ID);
        builder.append(" ON ").append(TABLE_SUBGOALS).append("(");
        builder.append("parent_id").append(");");

        query = builder.toString();

        db.execSQL(query);
    }

    private static void createTableReminders(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE ").append(TABLE_REMINDERS).append("(");
        builder.append("_id").append(" INTEGER PRIMARY KEY ASC AUTOINCREMENT, ");
        builder.append("date").append(" TEXT NOT NULL, ");
        // ringtone_uri is the only column of this table that may be null.
        builder.append("ringtone_uri").append(" TEXT, ");
        builder.append("goal_id").append(" INTEGER NOT NULL CONSTRAINT ");
        builder.append(FOREIGN_KEY_REMINDERS_GOAL_ID).append(" REFERENCES ");
        builder.append(TABLE_GOALS).append("(").append("_id").append(")");
        builder.append(" ON DELETE CASCADE");
        builder.append(");");

        String query = builder.toString();

        db.execSQL(query);

        // Clear the builder to use it again:
        builder.delete(0, builder.length());

        builder.append("CREATE INDEX ").append(INDEX_REMINDERS_GOAL_ID);
        builder.append(" ON ").append(TABLE_REMINDERS).append("(");
        builder.append("goal_id").append(");");

        query = builder.toString();

        db.execSQL(query);
    }

    private static void createTableImageDescriptors(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE ").append(TABLE_IMAGE_DESCRIPTORS).append("(");
        builder.append("_id").append(" INTEGER PRIMARY KEY ASC AUTOINCREMENT, ");
        builder.append("goal_id").append(" INTEGER NOT NULL CONSTRAINT ");
        builder.append(FOREIGN_KEY_IMAGE_DESCRIPTORS_GOAL_ID).append(" REFERENCES ");
        builder.append(TABLE_GOALS).append("(").append("_id").append(")");
        builder.append(" ON DELETE CASCADE, ");
        builder.append("url").append(" TEXT NOT NULL");
        builder.append(");");

        String query = builder.toString();

        db.execSQL(query);

        // Clear the builder to use it again:
        builder.delete(0, builder.length());

        builder.append("CREATE INDEX ").append(INDEX_IMAGE_DESCRIPTORS_GOAL_ID);
        builder.append(" ON ").append(TABLE_IMAGE_DESCRIPTORS).append("(");
        builder.append("goal_id").append(");");

        query = builder.toString();

        db.execSQL(query);
    }

    private static void createTableVideoDescriptors(SQLiteDatabase db) {
        final StringBuilder builder = new StringBuilder();

        builder.append("CREATE TABLE ").append(TABLE_VIDEO_DESCRIPTORS).append("(");
        builder.append("_id").append(" INTEGER PRIMARY KEY ASC AUTOINCREMENT, ");
        builder.append("goal_id").append(" INTEGER NOT NULL CONSTRAINT ");
        builder.append(FOREIGN_KEY_VIDEO_DESCRIPTORS_GOAL_ID).append(" REFERENCES ");
        builder.append(TABLE_GOALS).append("(").append("_id").append(")");
        builder.append(" ON DELETE CASCADE, ");
        // Video rows keep a youtubeId string where image rows keep a url.
        builder.append("youtubeId").append(" TEXT NOT NULL");
        builder.append(");");

        String query = builder.toString();

        db.execSQL(query);

        // Clear the builder to use it again:
        builder.delete(0, builder.length());

        builder.append("CREATE INDEX ").append(INDEX_VIDEO_DESCRIPTORS_GOAL_ID);
        builder.append(" ON ").append(TABLE_VIDEO_DESCRIPTORS).append("(");
        builder.append("goal_id").append(");");

        query = builder.toString();

        db.execSQL(query);

    }

    /**
     * Each row ties one local row, found by local_id together with table_type, to an original_id,
     * device_id and account_name. There is no foreign key, because local_id can point into several
     * tables.
     */
    private static void createTableUids(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_UIDS + "("
                + "_id" + " INTEGER PRIMARY KEY ASC AUTOINCREMENT, "
                + "local_id" + " INTEGER NOT NULL, "
                + "original_id" + " INTEGER NOT NULL, "
                + "device_id" + " TEXT NOT NULL, "
                + "table_type" + " INTEGER NOT NULL, "
                + "account_name" + " TEXT NOT NULL "
                + ")";

        db.execSQL(query);

        // Separate single-column indexes serve lookups by local_id (used by every trigger), by
        // original_id and by account_name.
        query = "CREATE INDEX " + INDEX_UIDS_LOCAL_ID + " ON " + TABLE_UIDS + "("
                + "local_id"
                + ");";

        db.execSQL(query);

        query = "CREATE INDEX " + INDEX_UIDS_ORIGINAL_ID + " ON " + TABLE_UIDS + "("
                + "original_id"
                + ");";

        db.execSQL(query);

        query = "CREATE INDEX " + INDEX_UIDS_ACCOUNT_NAME + " ON " + TABLE_UIDS + "("
                + "account_name"
                + ");";

        db.execSQL(query);
    }

    private static void createTableJournalLogs(SQLiteDatabase db) {
        // timestamp defaults to Unix seconds times 1000, so it reads as milliseconds but only
        // moves once per second: second 1000 is stored as 1000000. The triggers never set
        // timestamp, so every trigger row gets this default; column stays null for delete entries.
        String query = "CREATE TABLE " + TABLE_JOURNAL_LOGS + "("
                + "_id" + " INTEGER PRIMARY KEY ASC AUTOINCREMENT, "
                + "uid_id" + " INTEGER NOT NULL, "
                + "operation" + " INTEGER NOT NULL, "
                + "column" + " TEXT, "
                + "timestamp" + " DATETIME DEFAULT (strftime('%s','now')*1000) NOT NULL, "
                + "revision" + " INTEGER NOT NULL "
                + ")";

        db.execSQL(query);

        query = "CREATE INDEX " + INDEX_JOURNAL_LOGS_UID_ID + " ON " + TABLE_JOURNAL_LOGS + "("
                + "uid_id"
                + ");";

        db.execSQL(query);
    }

    /**
     * @deprecated notes are replaced by the uids table, the filtered views and the journal triggers.
     */
    @Deprecated
    private static void createTableNotes(SQLiteDatabase db) {
        // Used only when onCreate builds a schema below version 2.
        String query = "CREATE TABLE " + TABLE_NOTES + "("
                + "_id" + " INTEGER PRIMARY KEY ASC AUTOINCREMENT, "
                + "text" + " TEXT NOT NULL "
                + ");";

        db.execSQL(query);
    }

    /**
     * @deprecated notes are replaced by the uids table, the filtered views and the journal triggers.
     */
    @Deprecated
    private static void createTableGoalNoteRefs(SQLiteDatabase db) {
        String query = "CREATE TABLE " + TABLE_GOAL_NOTE_REFS + "(";

        // UNIQUE on both columns makes the link one to one: a goal has at most one note and a note
        // belongs to at most one goal.
        query += "note_id" + " INTEGER UNIQUE NOT NULL CONSTRAINT "
                + FOREIGN_KEY_GOAL_NOTE_REFS_NOTE_ID + " REFERENCES " + TABLE_NOTES
                + "(" + "_id" + ") ON DELETE CASCADE, "
                + "goal_id" + " INTEGER UNIQUE NOT NULL CONSTRAINT "
                + FOREIGN_KEY_GOAL_NOTE_REFS_GOAL_ID + " REFERENCES " + TABLE_GOALS
                + "(" + "_id" + ")"
                + " ON DELETE CASCADE"
                + ")";

        db.execSQL(query);
    }

    private static void createFilteredView(
            SQLiteDatabase db,
            String viewName,
            String tableName,
            String[] columns,
            Uid.TableType type) {
        // LEFT JOIN keeps rows that have no uids entry, with account_name null, and the table_type
        // test stops a row from matching a uid of another table with the same local id. For
        // example a reminder with _id 5 joins only the uid with local_id 5 and the reminders
        // ordinal.
        String query = "CREATE VIEW " + viewName
                + " AS SELECT " +
                createIndexedColumnsForView(tableName,
                        columns,
                        TABLE_UIDS,
                        new String[]{"account_name"}) +
                " FROM " + tableName + " LEFT JOIN " + TABLE_UIDS + " ON " + tableName + "." + "_id" +
                "=" + "local_id" + " AND " + TABLE_UIDS + "." + "table_type" + "=" + type.ordinal() +
                ";";

        db.execSQL(query);
    }

    private static void createViewJournalLogsWithUids(SQLiteDatabase db) {
        // Joins on uid_id against uids._id rather than local_id, because each journal row points
        // straight at a uid row.
        String query = "CREATE VIEW " + VIEW_JOURNAL_LOGS_WITH_UIDS
                + " AS SELECT " +
                createIndexedColumnsForView(TABLE_JOURNAL_LOGS,
                        GoalContract.JournalLogs.ALL_COLUMNS,
                        TABLE_UIDS,
                        new String[]{"original_id", "device_id", "table_type", "account_name"}) +
                " FROM " + TABLE_JOURNAL_LOGS + " LEFT JOIN " + TABLE_UIDS + " ON " + TABLE_JOURNAL_LOGS + "." + "uid_id" + "=" + TABLE_UIDS + "." + "_id" +
                ";";

        db.execSQL(query);
    }

    /**
     * Returns a comma-separated SELECT list of table-qualified names, A's columns first. For
     * example tableA reminds with {"_id", "date"} and tableB uids with {"account_name"} gives
     * "reminds._id, reminds.date, uids.account_name".
     */
    private static String createIndexedColumnsForView(String tableA,
                                                      String[] columnsA,
                                                      String tableB,
                                                      String[] columnsB) {
        StringBuilder builder = new StringBuilder();

        final int countA = columnsA.length;
        final int countB = columnsB.length;

        final int totalSize = countA + countB;

        for (int i = 0; i < countA; i++) {
            final String column = columnsA[i];
            builder.append(tableA).append(".").append(column);

            // A comma follows every entry but the overall last; comparing with totalSize instead
            // of countA keeps a comma between the two lists, and when columnsB is empty the last A
            // column ends the list.
            if (i < totalSize - 1) {
                builder.append(", ");
            }
        }

        for (int i = 0; i < countB; i++) {
            final String column = columnsB[i];

            builder.append(tableB).append(".").append(column);

            if (countA + i < totalSize - 1) {
                builder.append(", ");
            }
        }

        return builder.toString();
    }

    /**
     * @deprecated notes are replaced by the uids table, the filtered views and the journal triggers.
     */
    @Deprecated
    private static void createViewNotesWithGoals(SQLiteDatabase db) {
        // Notes without a ref row still appear, with goal_id null.
        String query = "CREATE VIEW " + VIEW_NOTES_WITH_GOALS + " AS SELECT " + "note_id" + ", " + "text" + ", " + "goal_id" + " FROM " + TABLE_NOTES + " LEFT JOIN " + TABLE_GOAL_NOTE_REFS
                + " ON " + TABLE_NOTES + "." + "_id" + "=" + "note_id" + ";";

        db.execSQL(query);
    }

    /**
     * Uses CREATE TRIGGER IF NOT EXISTS, so calling it again leaves triggers that already exist as
     * they are instead of failing.
     */
    public static void createUpdateTriggers(SQLiteDatabase db) {
        createUpdateTriggersForTable(db, TABLE_GOALS, GoalContract.Goals.TRIGGER_WATCHED_COLUMNS, Uid.TableType.GOALS);
        createUpdateTriggersForTable(db, TABLE_SUBGOALS, GoalContract.SubGoals.TRIGGER_WATCHED_COLUMNS, Uid.TableType.SUBGOALS);
        createUpdateTriggersForTable(db, TABLE_REMINDERS, GoalContract.Reminders.TRIGGER_WATCHED_COLUMNS, Uid.TableType.REMINDERS);
    }

    private static void createUpdateTriggersForTable(
            SQLiteDatabase db,
            String table,
            String[] columns,
            Uid.TableType type) {
        for (String column : columns) {
            createUpdateTrigger(db, table, column, type);
        }
    }

    /**
     * One trigger per watched column, so a single UPDATE that changes two watched columns writes
     * two journal rows, each naming its own column.
     */
    private static void createUpdateTrigger(
            SQLiteDatabase db,
            String table,
            String column,
            Uid.TableType type) {
        final StringBuilder builder = new StringBuilder();

        builder.append("CREATE TRIGGER IF NOT EXISTS ");
        builder.append(table).append("_").append(column).append(UPDATE_OPERATION_TRIGGER_SUFFIX);
        builder.append(" AFTER UPDATE ON ").append(table).append(" FOR EACH ROW");

        // IS NOT treats NULL as a value: a change from NULL to text fires, NULL to NULL does not,
        // while a plain != would miss changes to or from NULL.
        builder.append(" WHEN (OLD.").append(column).append(" IS NOT NEW.").append(column).append(")");

        builder.append(" BEGIN");

        builder.append(" INSERT INTO ").append(TABLE_JOURNAL_LOGS).append("(");
        builder.append("uid_id").append(", ");
        builder.append("operation").append(", ");
        builder.append("column").append(", ");
        builder.append("revision");
        builder.append(") ");

        // INSERT with SELECT writes one row per matching uids row, so a changed row with no uid is
        // not journaled at all.
        builder.append(" SELECT ").append(TABLE_UIDS).append(".").append("_id");
        builder.append(", ").append(JournalLog.Operation.UPDATE.ordinal());
        // The column name is written as a quoted string literal, so it lands in the journal as
        // text.
        builder.append(", '").append(column).append("'");
        builder.append(", ").append(JournalLog.UNCOMMITTED_REVISION).append(" FROM ").append(TABLE_UIDS);
        builder.append(" WHERE (").append(TABLE_UIDS).append(".").append("local_id");
        builder.append("=old.").append("_id").append(") AND (");
        builder.append(TABLE_UIDS).append(".").append("table_type");
        builder.append("=").append(type.ordinal()).append(");");

        builder.append(" END");

        final String query = builder.toString();

        db.execSQL(query);
    }

    public static void createDeleteTriggers(SQLiteDatabase db) {
        createDeleteTrigger(db, TABLE_GOALS, Uid.TableType.GOALS);
        createDeleteTrigger(db, TABLE_SUBGOALS, Uid.TableType.SUBGOALS);
        createDeleteTrigger(db, TABLE_REMINDERS, Uid.TableType.REMINDERS);
    }

    /**
     * Fires for every deleted row whatever its columns held; the uids row is not removed, so the
     * journal entry can still point at it.
     */
    private static void createDeleteTrigger(
            SQLiteDatabase db,
            String table,
            Uid.TableType type) {
        final StringBuilder builder = new StringBuilder();

        builder.append("CREATE TRIGGER IF NOT EXISTS ");
        builder.append(table).append(DELETE_OPERATION_TRIGGER_SUFFIX);
        builder.append(" AFTER DELETE ON ").append(table).append(" FOR EACH ROW");

        builder.append(" BEGIN");

        builder.append(" INSERT INTO ").append(TABLE_JOURNAL_LOGS).append("(");
        builder.append("uid_id").append(", ");
        builder.append("operation").append(", ");
        builder.append("revision").append(") ");

        builder.append(" SELECT ").append(TABLE_UIDS).append(".").append("_id");
        builder.append(", ").append(JournalLog.Operation.DELETE.ordinal());
        builder.append(", ").append(JournalLog.UNCOMMITTED_REVISION).append(" FROM ").append(TABLE_UIDS);
        builder.append(" WHERE (").append(TABLE_UIDS).append(".").append("local_id");
        builder.append("=old.").append("_id").append(") AND (");
        builder.append(TABLE_UIDS).append(".").append("table_type");
        builder.append("=").append(type.ordinal()).append(");");

        builder.append(" END");

        final String query = builder.toString();

        db.execSQL(query);
    }

    /**
     * Migrations:
     */

    private static void alterTableGoalsWithDescriptionColumn(SQLiteDatabase db) {
        // Existing goals get NULL in the new column, and the column order matches createTableGoals
        // at version 2.
        final String query = "ALTER TABLE " + TABLE_GOALS + " ADD COLUMN " + "description" + " TEXT;";

        db.execSQL(query);
    }

    private static void alterTableGoalsWithReadonlyColumn(SQLiteDatabase db) {
        // SQLite only allows adding a NOT NULL column when it has a non-null default; every
        // existing goal gets readonly 0.
        final String query = "ALTER TABLE " + TABLE_GOALS +
                " ADD COLUMN " + "readonly" + " INTEGER NOT NULL DEFAULT "
                + "0"
                + ";";

        db.execSQL(query);
    }

    /*
     * END of Migrations.
     */

    private static void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS lets a migration run even when the table is already gone.
        final String query = "DROP TABLE IF EXISTS " + tableName;

        db.execSQL(query);
    }

    private static void dropView(SQLiteDatabase db, String viewName) {
        final String query = "DROP VIEW IF EXISTS " + viewName;

        db.execSQL(query);
    }

    /**
     * Drops triggers by names rebuilt from the current watched-column lists; only the names those
     * lists produce are dropped.
     */
    public static void dropUpdateTriggers(SQLiteDatabase db) {
        dropUpdateTriggersForTable(db, TABLE_GOALS, GoalContract.Goals.TRIGGER_WATCHED_COLUMNS);
        dropUpdateTriggersForTable(db, TABLE_SUBGOALS, GoalContract.SubGoals.TRIGGER_WATCHED_COLUMNS);
        dropUpdateTriggersForTable(db, TABLE_REMINDERS, GoalContract.Reminders.TRIGGER_WATCHED_COLUMNS);
    }

    private static void dropUpdateTriggersForTable(SQLiteDatabase db,
                                                   String table,
                                                   String[] columns) {
        for (String column : columns) {
            dropUpdateTrigger(db, table, column);
        }
    }

    private static void dropUpdateTrigger(SQLiteDatabase db,
                                          String table,
                                          String column) {
        final StringBuilder builder = new StringBuilder();

        builder.append("DROP TRIGGER IF EXISTS ");
        builder.append(table).append("_").append(column).append(UPDATE_OPERATION_TRIGGER_SUFFIX);

        final String query = builder.toString();

        db.execSQL(query);
    }

    /**
     * Drops the three delete triggers by the same names createDeleteTriggers gives them.
     */
    public static void dropDeleteTriggers(SQLiteDatabase db) {
        dropDeleteTrigger(db, TABLE_GOALS);
        dropDeleteTrigger(db, TABLE_SUBGOALS);
        dropDeleteTrigger(db, TABLE_REMINDERS);
    }

    private static void dropDeleteTrigger(SQLiteDatabase db, String table) {
        final StringBuilder builder = new StringBuilder();

        builder.append("DROP TRIGGER IF EXISTS ");
        builder.append(table).append(DELETE_OPERATION_TRIGGER_SUFFIX);

        final String query = builder.toString();

        db.execSQL(query);
    }

    /**
     * Builds the schema of mVersion directly: base tables always, notes tables only below version
     * 2, uids, journal, views and triggers from version 2, and media descriptors from version 4.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableGoals(db, mVersion);
        createTableSubGoals(db);
        createTableReminders(db);

        if (mVersion < 2) {
            createTableNotes(db);
            createTableGoalNoteRefs(db);

            createViewNotesWithGoals(db);
        }

        if (mVersion >= 2) {

            createTableUids(db);
            createTableJournalLogs(db);

            // Runs after the uids and journal tables exist, since the views and triggers reference
            // them.
            createFilteredViewsAndTriggers(db, mVersion);
        }

        if (mVersion >= 4) {
            createImageAndVideoDescriptorTablesAndViews(db);
        }
    }

    /**
     * Each block runs one step and sets oldVersion to the version it reached, so an upgrade from 1
     * to 4 runs all three blocks and one from 3 to 4 runs only the last.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2 && 2 <= newVersion) {

            // Notes data is discarded: the view goes first, then goal_note_refs before notes,
            // because the refs table references notes.
            dropView(db, VIEW_NOTES_WITH_GOALS);
            dropTable(db, TABLE_GOAL_NOTE_REFS);
            dropTable(db, TABLE_NOTES);

            //Add description column:
            alterTableGoalsWithDescriptionColumn(db);

            createTableUids(db);
            createTableJournalLogs(db);

            // Version 2 columns are passed explicitly, because readonly does not exist yet even
            // when newVersion is higher.
            createFilteredViewsAndTriggers(db, 2);

            oldVersion = 2;
        }

        // The views are created with plain CREATE VIEW, so they must be dropped before being
        // rebuilt with the version 3 goal columns, or creating them again would fail on the
        // existing names.
        if (oldVersion < 3 && 3 <= newVersion) {

            //Add readonly column:
            dropFilteredViewsAndTriggers(db);
            alterTableGoalsWithReadonlyColumn(db);
            createFilteredViewsAndTriggers(db, 3);

            oldVersion = 3;
        }

        // Adds new tables and views only; the existing views and triggers stay as they are.
        if (oldVersion < 4 && 4 <= newVersion) {

            //Add image descriptors and video descriptors
            createImageAndVideoDescriptorTablesAndViews(db);

            oldVersion = 4;
        }
    }

    /**
     * Returns the version given to the constructor, not the version stored in the file.
     */
    public int getVersion() {
        return mVersion;
    }
}
