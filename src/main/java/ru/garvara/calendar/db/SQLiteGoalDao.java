/*
 * Stores and reads goals, subgoals, reminders, image and video descriptors, uid records and
 * journal logs in SQLite through a GoalSQLiteOpenHelper, and converts rows to and from entities
 * through EntitiesSQLiteInflater. Each public call opens its own database handle and closes it
 * before returning. Each write runs in one transaction, so a thrown exception leaves nothing
 * committed. Inserts can add a row to the uids table that links the new local id to an origin
 * (original id, device, account, table type), plus an ADD journal entry. applyEntitiesBatch
 * applies a whole batch inside one transaction with the journal triggers dropped, then writes the
 * batch's own journal logs. The mJournalLogsEnabled flag is shared state: it decides whether
 * single inserts write ADD entries and whether triggers exist after a batch.
 */
package ru.garvara.calendar.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.garvara.calendar.entities.EntitiesBatch;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;

/**
 * Public methods wrap a private *Internal helper that takes an already open database. Batch
 * methods can then run many helpers inside one transaction, while single-item methods run exactly
 * one.
 */
public final class SQLiteGoalDao implements GoalDao
{
    /**
     * Supplies every database handle and reports the schema version; close() delegates to it.
     */
    private final GoalSQLiteOpenHelper mSqliteOpenHelper;
    /**
     * Chosen once from the schema version in the constructor, so its flags (filtered views,
     * descriptor tables) stay fixed for the lifetime of this object.
     */
    private final DbProperties mDbProperties;
    /**
     * Starts true and changes only through setJournalLogEnabled; no database state is read back
     * into it on construction.
     */
    private boolean mJournalLogsEnabled;

    /**
     * The version is read here, so DbProperties matches whatever version the helper reports when
     * this DAO is built.
     */
    public SQLiteGoalDao(GoalSQLiteOpenHelper sqliteOpenHelper) {
        mSqliteOpenHelper = sqliteOpenHelper;
        mDbProperties = DbProperties.getProperties(mSqliteOpenHelper.getVersion());
        mJournalLogsEnabled = true;
    }


    /**
     * Turns (row id, Uid) pairs into a Uid-to-id lookup. Keys match through Uid's equals and
     * hashCode. If two pairs carry equal Uids, put overwrites, so the later pair's id wins.
     */
    private static Map<Uid, Long> createUidToIdMapFromUidIdPairs(List<Pair<Long, Uid>> uidPairs) {
        Map<Uid, Long> uidMap = new HashMap<>();
        for (Pair<Long, Uid> uidPair : uidPairs) {
            uidMap.put(uidPair.second, uidPair.first);
        }
        return uidMap;
    }

    /**
     * Reads the filtered_goals view filtered by account only when the schema has filtered views
     * and an account is given. Otherwise it returns every row of goals with no filter, so a null
     * account means all goals, not none.
     */
    @Override
    public List<Goal> getGoalsForAccount(String accountName) {
        String table = "goals";
        String selection = null;
        String[] selectionArgs = null;
        if (mDbProperties.hasFilteredViews && (accountName != null)) {
            table = "filtered_goals";
            selection = "account_name = ?";
            selectionArgs = new String[]{ accountName };
        }
        return getGoalsInternal(table, selection, selectionArgs);
    }

    /**
     * The inflater is called only after moveToNext has placed the cursor on the first row. With no
     * rows, the result is a new empty list, never null.
     */
    private List<Goal> getGoalsInternal(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Goal> goals;
        try {
            // A null column list selects all columns of the table or view, so the inflater sees
            // whatever columns that source exposes.
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                goals = EntitiesSQLiteInflater.createGoalsListFromCursor(cursor, mDbProperties);
            } else {
                goals = new ArrayList<Goal>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs after the cursor is closed, even when the query throws, so no handle outlives
            // the call.
            db.close();
        }
        return goals;
    }

    /**
     * Returns null when no goal row has this _id; only the first matching row is inflated.
     */
    @Override
    public Goal getGoalById(long id) {
        Goal goal = null;
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String table = "goals";
            String selection = "_id = ?";
            // The id is bound as a string argument, which SQLite compares against the integer _id
            // column.
            String[] selectionArgs = new String[] { String.valueOf(id) };
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                goal = EntitiesSQLiteInflater.createGoalFromCursor(cursor, mDbProperties);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return goal;
    }

    /**
     * Inserts through insertGoalInternal with shouldLog true. A uid row and, while logging is
     * enabled, an ADD journal entry are committed together with the goal. Returns the new row id,
     * or -1 if SQLite could not insert it.
     */
    @Override
    public long insertGoal(Goal goal, long originalId, String deviceId, String accountName) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        // Without setTransactionSuccessful, endTransaction rolls back. An exception in the insert
        // therefore undoes the goal, uid and journal rows as one unit.
        db.beginTransaction();
        long id;
        try {
            id = insertGoalInternal(db, goal, originalId, deviceId, accountName, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }

    /**
     * Returns the number of goal rows whose _id matched goal.id: 0 if none matched, 1 normally.
     */
    @Override
    public int updateGoal(Goal goal) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        int updatedRows;
        try {
            updatedRows = updateGoalInternal(db, goal);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedRows;
    }

    /**
     * All updates share one transaction, so a failure on any goal discards the earlier ones in the
     * list. Example: three goals matching rows 1, 1 and 0 give a result of 2. An empty list
     * commits nothing and returns 0.
     */
    @Override
    public int updateGoals(List<Goal> goals) {
        int updatedRows = 0;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Goal goal : goals) {
                updatedRows += updateGoalInternal(db, goal);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedRows;
    }

    /**
     * Deletes the goal together with its subgoals and reminders, and returns the combined row
     * count from deleteGoalInternal.
     */
    @Override
    public int deleteGoal(Goal goal) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        int deletedRows;
        try {
            deletedRows = deleteGoalInternal(db, goal);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return deletedRows;
    }

    /**
     * Sums the per-goal counts from deleteGoalInternal inside one transaction. A goal with two
     * subgoals and one reminder adds 4 to the total.
     */
    @Override
    public int deleteGoals(List<Goal> goals) {
        int deletedRows = 0;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Goal goal : goals) {
                deletedRows += deleteGoalInternal(db, goal);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return deletedRows;
    }

    /**
     * Same source choice as getGoalsForAccount: filtered_subgoals by account only when filtered
     * views exist and accountName is non-null, otherwise the whole subgoals table.
     */
    @Override
    public List<SubGoal> getSubGoals(String accountName) {
        String table = "subgoals";
        String selection = null;
        String[] selectionArgs = null;
        if (mDbProperties.hasFilteredViews && (accountName != null)) {
            table = "filtered_subgoals";
            selection = "account_name = ?";
            selectionArgs = new String[]{ accountName };
        }
        return getSubGoalsInternal(table, selection, selectionArgs);
    }

    /**
     * Selects subgoals by parent_id, reading the base table directly. This does not depend on
     * mDbProperties.hasFilteredViews.
     */
    @Override
    public List<SubGoal> getSubGoalsByGoal(Goal goal) {
        String table = "subgoals";
        String selection = "parent_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(goal.id) };
        return getSubGoalsInternal(table, selection, selectionArgs);
    }

    /**
     * Same cursor pattern as getGoalsInternal, except the subgoal inflater is not given
     * mDbProperties.
     */
    private List<SubGoal> getSubGoalsInternal(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<SubGoal> subGoals;
        try {
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                subGoals = EntitiesSQLiteInflater.createSubGoalsListFromCursor(cursor);
            } else {
                subGoals = new ArrayList<SubGoal>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return subGoals;
    }

    /**
     * Follows insertGoal but writes to subgoals; the uid row gets table type SUBGOALS.
     */
    @Override
    public long insertSubGoal(SubGoal subGoal, long originalId, String deviceId, String accountName) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        long id;
        try {
            id = insertSubGoalInternal(db, subGoal, originalId, deviceId, accountName, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }

    /**
     * Builds the update inline rather than through updateSubGoalInternal, using the same table,
     * values and _id match, so both paths write the same columns.
     */
    @Override
    public int updateSubGoal(SubGoal subGoal) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        int updatedRows;
        try {
            String table = "subgoals";
            ContentValues values = EntitiesSQLiteInflater.createContentValuesFromSubGoal(subGoal);
            String whereClause = "_id = ?";
            String[] whereArgs = new String[]{ String.valueOf(subGoal.id) };
            updatedRows = db.update(table, values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedRows;
    }

    /**
     * Per-subgoal counts from updateSubGoalInternal are summed in one transaction; any exception
     * rolls back the whole list.
     */
    @Override
    public int updateSubGoals(List<SubGoal> subGoals) {
        int updatedRows = 0;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SubGoal subGoal : subGoals) {
                updatedRows += updateSubGoalInternal(db, subGoal);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedRows;
    }

    /**
     * Removes only the subgoal row matching subGoal.id; returns 0 or 1 in practice.
     */
    @Override
    public int deleteSubGoal(SubGoal subGoal) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        int deletedRows;
        try {
            deletedRows = deleteSubGoalInternal(db, subGoal);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return deletedRows;
    }

    /**
     * Each subgoal is deleted by its own id inside one shared transaction, and the counts are
     * summed.
     */
    @Override
    public int deleteSubGoals(List<SubGoal> subGoals) {
        int deletedRows = 0;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (SubGoal subGoal : subGoals) {
                deletedRows += deleteSubGoalInternal(db, subGoal);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return deletedRows;
    }

    /**
     * Reminders live in the reminds table; the filtered_reminds view is used under the same two
     * conditions as goals and subgoals.
     */
    @Override
    public List<Reminder> getReminders(String accountName) {
        String table = "reminds";
        String selection = null;
        String[] selectionArgs = null;
        if (mDbProperties.hasFilteredViews && (accountName != null)) {
            table = "filtered_reminds";
            selection = "account_name = ?";
            selectionArgs = new String[]{ accountName };
        }
        return getRemindersInternal(table, selection, selectionArgs);
    }

    /**
     * Matches reminders by goal_id against goal.id, always from the base reminds table.
     */
    @Override
    public List<Reminder> getRemindersByGoal(Goal goal) {
        String table = "reminds";
        String selection = "goal_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(goal.id) };
        return getRemindersInternal(table, selection, selectionArgs);
    }

    /**
     * The inflater receives the cursor already on its first row; an empty result gives a new empty
     * list.
     */
    private List<Reminder> getRemindersInternal(String table, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<Reminder> reminders;
        try {
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                reminders = EntitiesSQLiteInflater.createRemindersFromCursor(cursor);
            } else {
                reminders = new ArrayList<Reminder>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return reminders;
    }

    /**
     * The uid row written with the reminder is typed REMINDERS.
     */
    @Override
    public long insertReminder(Reminder reminder, long originalId, String deviceId, String accountName) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        long id;
        try {
            id = insertReminderInternal(db, reminder, originalId, deviceId, accountName, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }

    /**
     * Returns the count of reminds rows updated by the reminder's _id.
     */
    @Override
    public int updateReminder(Reminder reminder) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        int updatedRows;
        try {
            updatedRows = updateReminderInternal(db, reminder);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedRows;
    }

    /**
     * Uses one transaction for the whole list, so partial updates are never committed.
     */
    @Override
    public int updateReminders(List<Reminder> reminders) {
        int updatedRows = 0;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Reminder reminder : reminders) {
                updatedRows += updateReminderInternal(db, reminder);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return updatedRows;
    }

    /**
     * Deletes by reminder.id only; the returned count is 0 when no row matched.
     */
    @Override
    public int deleteReminder(Reminder reminder) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        int deletedRows;
        try {
            deletedRows = deleteReminderInternal(db, reminder);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return deletedRows;
    }

    /**
     * Summed delete counts for each reminder's id, all committed together or not at all.
     */
    @Override
    public int deleteReminders(List<Reminder> reminders) {
        int deletedRows = 0;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Reminder reminder : reminders) {
                deletedRows += deleteReminderInternal(db, reminder);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return deletedRows;
    }

    /**
     * Returns an empty list without querying when the schema lacks the descriptor tables.
     */
    @Override
    public List<ImageDescriptor> getImageDescriptors(String accountName) {
        List<ImageDescriptor> descriptors;
        // Unlike goals, the account filter here is applied whenever accountName is non-null; there
        // is no separate hasFilteredViews check inside this branch.
        if (mDbProperties.hasTablesImageAndVideoDescriptors) {
            String table = "image_descriptors";
            String selection = null;
            String[] selectionArgs = null;
            if (accountName != null) {
                table = "filtered_image_descriptors";
                selection = "account_name = ?";
                selectionArgs = new String[]{ accountName };
            }
            descriptors = getImageDescriptorsInternal(table, selection, selectionArgs);
        } else {
            descriptors = new ArrayList<ImageDescriptor>();
        }
        return descriptors;
    }

    /**
     * Queries image_descriptors by goal_id directly, without consulting
     * hasTablesImageAndVideoDescriptors first.
     */
    @Override
    public List<ImageDescriptor> getImageDescriptorsByGoal(Goal goal) {
        String table = "image_descriptors";
        String selection = "goal_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(goal.id) };
        return getImageDescriptorsInternal(table, selection, selectionArgs);
    }

    /**
     * Same cursor-to-list pattern as the other *Internal readers; a cursor with no rows yields an
     * empty list.
     */
    private List<ImageDescriptor> getImageDescriptorsInternal(String table,
            String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<ImageDescriptor> descriptors;
        try {
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                descriptors = EntitiesSQLiteInflater.createImageDescriptorsListFromCursor(cursor);
            } else {
                descriptors = new ArrayList<ImageDescriptor>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return descriptors;
    }

    /**
     * The uid row is typed IMAGE_DESCRIPTORS; otherwise this matches the other single inserts.
     */
    @Override
    public long insertImageDescriptor(ImageDescriptor imageDescriptor, long originalId,
            String deviceId, String accountName)
    {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        long id;
        try {
            id = insertImageDescriptorInternal(db, imageDescriptor, originalId, deviceId, accountName, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }

    /**
     * Mirrors getImageDescriptors: empty list when the descriptor tables are absent, otherwise the
     * filtered view by account when one is given.
     */
    @Override
    public List<VideoDescriptor> getVideoDescriptors(String accountName) {
        List<VideoDescriptor> descriptors;
        if (mDbProperties.hasTablesImageAndVideoDescriptors) {
            String table = "video_descriptors";
            String selection = null;
            String[] selectionArgs = null;
            if (accountName != null) {
                table = "filtered_video_descriptors";
                selection = "account_name = ?";
                selectionArgs = new String[]{ accountName };
            }
            descriptors = getVideoDescriptorsInternal(table, selection, selectionArgs);
        } else {
            descriptors = new ArrayList<VideoDescriptor>();
        }
        return descriptors;
    }

    /**
     * Reads video_descriptors by goal_id straight from the base table.
     */
    @Override
    public List<VideoDescriptor> getVideoDescriptorsByGoal(Goal goal) {
        String table = "video_descriptors";
        String selection = "goal_id = ?";
        String[] selectionArgs = new String[] { String.valueOf(goal.id) };
        return getVideoDescriptorsInternal(table, selection, selectionArgs);
    }

    /**
     * Inflates video descriptors from a cursor positioned on its first row, or returns a new empty
     * list.
     */
    private List<VideoDescriptor> getVideoDescriptorsInternal(String table,
            String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<VideoDescriptor> descriptors;
        try {
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToNext()) {
                descriptors = EntitiesSQLiteInflater.createVideoDescriptorsListFromCursor(cursor);
            } else {
                descriptors = new ArrayList<VideoDescriptor>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return descriptors;
    }

    /**
     * The uid row is typed VIDEO_DESCRIPTORS.
     */
    @Override
    public long insertVideoDescriptor(VideoDescriptor videoDescriptor, long originalId,
            String deviceId, String accountName)
    {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        long id;
        try {
            id = insertVideoDescriptorInternal(db, videoDescriptor, originalId, deviceId, accountName, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }


    /**
     * Pairs each uid with its local_id column; contrast insertJournalLog, which asks for the uid
     * rows' own _id.
     */
    @Override
    public List<Pair<Long, Uid>> getUidLocalIdPairs() {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        List<Pair<Long, Uid>> uidPairs;
        try {
            // getUidPairsInternal does not close the database, so this method closes it in
            // finally.
            uidPairs = getUidPairsInternal(db, "local_id");
        } finally {
            db.close();
        }
        return uidPairs;
    }

    /**
     * Reads the journal_logs_with_uids source in every case; a non-null account only adds an
     * account_name filter. This method does not check areJournalLogsSupported.
     */
    @Override
    public List<JournalLog> getJournalLogs(String accountName) {
        SQLiteDatabase db = mSqliteOpenHelper.getReadableDatabase();
        Cursor cursor = null;
        List<JournalLog> journalLogs;
        try {
            String table = "journal_logs_with_uids";
            String selection = null;
            String[] selectionArgs = null;
            if (accountName != null) {
                selection = "account_name = ?";
                selectionArgs = new String[]{ accountName };
            }
            cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            // moveToFirst, like moveToNext on a fresh cursor, leaves the cursor on row 0 before
            // inflation.
            if (cursor.moveToFirst()) {
                journalLogs = EntitiesSQLiteInflater.createJournalLogListFromCursor(cursor);
            } else {
                journalLogs = new ArrayList<JournalLog>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return journalLogs;
    }

    /**
     * Resolves log.uid to the id of its uids row and stores the log against that id. Returns -1
     * when the uid is unknown.
     */
    @Override
    public long insertJournalLog(JournalLog log) {
        long id = -1;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Every uids row is loaded and mapped, so the cost grows with the total number of
            // uids, not with the single log.
            List<Pair<Long, Uid>> uidIdPairs = getUidPairsInternal(db, "_id");
            Map<Uid, Long> uidMap = createUidToIdMapFromUidIdPairs(uidIdPairs);
            Long uidId = uidMap.get(log.uid);
            // When the uid is not found, no insert happens and setTransactionSuccessful is
            // skipped. The result stays -1 and the empty transaction is rolled back.
            if (uidId != null) {
                id = insertJournalLogInternal(db, log, uidId, true);
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
            db.close();
        }
        return id;
    }

    /**
     * The order of steps matters. Triggers are dropped first, so none of the batch writes fire
     * them. Goals are inserted before their children, so child rows can take the new local goal
     * ids. Journal logs come last, resolved against uids that include the ones just inserted.
     * Everything commits in one transaction.
     */
    @Override
    public void applyEntitiesBatch(EntitiesBatch batch) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removing the update and delete triggers before any writes keeps the batch's own
            // updates and deletes from adding trigger-driven rows; the batch supplies its logs
            // explicitly.
            GoalSQLiteOpenHelper.dropUpdateTriggers(db);
            GoalSQLiteOpenHelper.dropDeleteTriggers(db);

            // shouldLog is false for every batch insert, so no ADD entries are generated here. Uid
            // rows are still written when journals are supported and uid.accountName is non-null.
            for (Pair<Uid, Goal> uidGoalPair : batch.goals.entitiesToAdd) {
                Goal goal = uidGoalPair.second;
                Uid uid = uidGoalPair.first;
                // The new local goal id is known only after this insert, which is why parent ids
                // are patched here rather than before the loop.
                long goalId = insertGoalInternal(db, goal, uid.originalId, uid.deviceId, uid.accountName, false);

                // The child entity objects are mutated in place. Example: if this goal's uid maps
                // to a subgoal uid that is present in subGoals.entitiesToAdd, that subgoal's
                // parentId becomes goalId before the subgoal loop inserts it. A missing map entry
                // leaves children untouched.
                List<Uid> childSubGoalUids = batch.goalUidsToSubGoalUids.get(uid);
                if (childSubGoalUids != null) {
                    for (Pair<Uid, SubGoal> subGoalPair : batch.subGoals.entitiesToAdd) {
                        if (childSubGoalUids.contains(subGoalPair.first)) {
                            subGoalPair.second.parentId = goalId;
                        }
                    }
                }

                // The same patching for reminders, which carry the link in goalId rather than
                // parentId.
                List<Uid> childRemindUids = batch.goalUidsToReminderUids.get(uid);
                if (childRemindUids != null) {
                    for (Pair<Uid, Reminder> reminderPair : batch.reminders.entitiesToAdd) {
                        if (childRemindUids.contains(reminderPair.first)) {
                            reminderPair.second.goalId = goalId;
                        }
                    }
                }

                // Image descriptors receive the new goal id through their goalId field.
                List<Uid> childImageDescriptorUids = batch.goalUidsToImageDescriptorUids.get(uid);
                if (childImageDescriptorUids != null) {
                    for (Pair<Uid, ImageDescriptor> descriptorPair : batch.imageDescriptors.entitiesToAdd) {
                        if (childImageDescriptorUids.contains(descriptorPair.first)) {
                            descriptorPair.second.goalId = goalId;
                        }
                    }
                }

                // Video descriptors are patched the same way before their own insert loop runs.
                List<Uid> childVideoDescriptorUids = batch.goalUidsToVideoDescriptorUids.get(uid);
                if (childVideoDescriptorUids != null) {
                    for (Pair<Uid, VideoDescriptor> descriptorPair : batch.videoDescriptors.entitiesToAdd) {
                        if (childVideoDescriptorUids.contains(descriptorPair.first)) {
                            descriptorPair.second.goalId = goalId;
                        }
                    }
                }
            }

            // Each subgoal now carries the parent id assigned above, provided its uid was listed
            // under an inserted goal. Other subgoals keep whatever parentId the batch gave them.
            for (Pair<Uid, SubGoal> uidSubGoalPair : batch.subGoals.entitiesToAdd) {
                SubGoal subGoal = uidSubGoalPair.second;
                Uid uid = uidSubGoalPair.first;
                insertSubGoalInternal(db, subGoal, uid.originalId, uid.deviceId, uid.accountName, false);
            }

            for (Pair<Uid, Reminder> uidReminderPair : batch.reminders.entitiesToAdd) {
                Reminder reminder = uidReminderPair.second;
                Uid uid = uidReminderPair.first;
                insertReminderInternal(db, reminder, uid.originalId, uid.deviceId, uid.accountName, false);
            }

            for (Pair<Uid, ImageDescriptor> uidDescriptorPair : batch.imageDescriptors.entitiesToAdd) {
                ImageDescriptor descriptor = uidDescriptorPair.second;
                Uid uid = uidDescriptorPair.first;
                insertImageDescriptorInternal(db, descriptor, uid.originalId, uid.deviceId, uid.accountName, false);
            }

            for (Pair<Uid, VideoDescriptor> uidDescriptorPair : batch.videoDescriptors.entitiesToAdd) {
                VideoDescriptor descriptor = uidDescriptorPair.second;
                Uid uid = uidDescriptorPair.first;
                insertVideoDescriptorInternal(db, descriptor, uid.originalId, uid.deviceId, uid.accountName, false);
            }

            // Updates apply only to goals, subgoals and reminders; the batch's descriptor sets are
            // used for adds and deletes only.
            for (Goal goal : batch.goals.entitiesToUpdate) {
                updateGoalInternal(db, goal);
            }

            for (SubGoal subGoal : batch.subGoals.entitiesToUpdate) {
                updateSubGoalInternal(db, subGoal);
            }

            for (Reminder reminder : batch.reminders.entitiesToUpdate) {
                updateReminderInternal(db, reminder);
            }

            // Deletes here go through deleteEntity, which removes just the row with that _id.
            // Unlike deleteGoal, a goal's subgoals and reminders are not removed by this step.
            for (Long entityId : batch.goals.entityIdsToDelete) {
                deleteEntity(db, "goals", entityId);
            }

            for (Long entityId : batch.subGoals.entityIdsToDelete) {
                deleteEntity(db, "subgoals", entityId);
            }

            for (Long entityId : batch.reminders.entityIdsToDelete) {
                deleteEntity(db, "reminds", entityId);
            }

            for (Long entityId : batch.imageDescriptors.entityIdsToDelete) {
                deleteEntity(db, "image_descriptors", entityId);
            }

            for (Long entityId : batch.videoDescriptors.entityIdsToDelete) {
                deleteEntity(db, "video_descriptors", entityId);
            }

            // Так как предыдущие операции могли породить новые UID, то нам нужно запросить актуальные
            List<Pair<Long, Uid>> uidIdPairs = getUidPairsInternal(db, "_id");
            // Built after all inserts in this transaction, so uids added by the loops above are
            // present in the map.
            Map<Uid, Long> uidMap = createUidToIdMapFromUidIdPairs(uidIdPairs);
            // Logs are inserted with includeTimestamp true. A log whose uid is not in the map is
            // skipped silently rather than failing the batch.
            for (JournalLog log : batch.logsToAdd) {
                Long uidId = uidMap.get(log.uid);
                if (uidId != null) {
                    insertJournalLogInternal(db, log, uidId, true);
                }
            }

            // Updates match journal rows by log.id and rewrite the uid link with the freshly
            // resolved uid row id.
            for (JournalLog log : batch.logsToUpdate) {
                Long uidId = uidMap.get(log.uid);
                if (uidId != null) {
                    updateJournalLogInternal(db, log, uidId);
                }
            }

            // Triggers are recreated before the commit only while journal logging is enabled, so
            // after a successful batch they match the flag.
            if (mJournalLogsEnabled) {
                GoalSQLiteOpenHelper.createUpdateTriggers(db);
                GoalSQLiteOpenHelper.createDeleteTriggers(db);
            }

            // Reached only if no step threw, so triggers, entity rows and logs either all commit
            // or all roll back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Versions below DbProperties.SECOND_VERSION have no uid or journal support. The insert
     * helpers check this before writing uid rows.
     */
    @Override
    public boolean areJournalLogsSupported() {
        return mSqliteOpenHelper.getVersion() >= DbProperties.SECOND_VERSION;
    }

    /**
     * Creates or drops the update and delete triggers in their own transaction, and sets the flag
     * that the insert helpers check before writing ADD entries.
     */
    @Override
    public void setJournalLogEnabled(boolean enabled) {
        // The flag is assigned before the transaction starts, so it changes even if trigger
        // creation or removal throws.
        mJournalLogsEnabled = enabled;
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            if (enabled) {
                GoalSQLiteOpenHelper.createUpdateTriggers(db);
                GoalSQLiteOpenHelper.createDeleteTriggers(db);
            } else {
                GoalSQLiteOpenHelper.dropUpdateTriggers(db);
                GoalSQLiteOpenHelper.dropDeleteTriggers(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Runs the same claim on goals, subgoals and reminders in one transaction, so either all three
     * are claimed or none are.
     */
    @Override
    public void grabUnownedEntities(String deviceId, String accountName) {
        SQLiteDatabase db = mSqliteOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            grabUnownedEntitiesInternal(db, "filtered_goals",
                    Uid.TableType.GOALS, deviceId, accountName);
            grabUnownedEntitiesInternal(db, "filtered_subgoals",
                    Uid.TableType.SUBGOALS,deviceId, accountName);
            grabUnownedEntitiesInternal(db, "filtered_reminds",
                    Uid.TableType.REMINDERS, deviceId, accountName);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Reads the version live from the helper, while mDbProperties reflects the version seen at
     * construction.
     */
    @Override
    public int getVersion() {
        return mSqliteOpenHelper.getVersion();
    }

    /**
     * Closes the helper itself. Later calls depend on the helper opening the database again.
     */
    @Override
    public void close() {
        mSqliteOpenHelper.close();
    }


    /**
     * Reads every row of uids using the caller's open database and leaves that database open.
     * idColumn selects which column becomes the Long in each pair, for example "_id" for journal
     * links or "local_id" for entity ids.
     */
    private List<Pair<Long, Uid>> getUidPairsInternal(SQLiteDatabase db, String idColumn) {
        Cursor cursor = null;
        List<Pair<Long, Uid>> uidPairs;
        try {
            String table = "uids";
            cursor = db.query(table, null, null, null, null, null, null);
            // With an empty uids table, callers get an empty list. insertJournalLog then finds no
            // uid and returns -1.
            if (cursor.moveToFirst()) {
                uidPairs = EntitiesSQLiteInflater.createUidPairsListFromCursor(cursor, idColumn);
            } else {
                uidPairs = new ArrayList<Pair<Long, Uid>>();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uidPairs;
    }

    /**
     * Returns the goals row id. A uid row is added only when the schema supports journals and
     * accountName is non-null; an ADD entry is added only when shouldLog is also true and logging
     * is enabled. Example: a null accountName gives just the goal row and its id.
     */
    private long insertGoalInternal(SQLiteDatabase db, Goal goal, long originalId,
            String deviceId, String accountName, boolean shouldLog)
    {
        final String TABLE_GOALS = "goals";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromGoal(goal, mDbProperties);
        long id = db.insert(TABLE_GOALS, null, values);
        // areJournalLogsSupported reads the helper version on every insert, so the check follows
        // the live version, not mDbProperties.
        if (areJournalLogsSupported() && (accountName != null)) {
            long uidId = insertUidPairInternal(db, id, Uid.TableType.GOALS, originalId, deviceId, accountName);
            // Batch inserts pass shouldLog false, so only single inserts produce automatic ADD
            // entries.
            if (shouldLog && mJournalLogsEnabled) {
                insertJournalLogAddOperation(db, uidId);
            }
        }
        return id;
    }

    /**
     * Same three-step pattern as insertGoalInternal, but the values are built without
     * mDbProperties and the uid is typed SUBGOALS.
     */
    private long insertSubGoalInternal(SQLiteDatabase db, SubGoal subGoal, long originalId,
            String deviceId, String accountName, boolean shouldLog)
    {
        final String TABLE_SUBGOALS = "subgoals";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromSubGoal(subGoal);
        long id = db.insert(TABLE_SUBGOALS, null, values);
        if (areJournalLogsSupported() && (accountName != null)) {
            long uidId = insertUidPairInternal(db, id, Uid.TableType.SUBGOALS, originalId, deviceId, accountName);
            if (shouldLog && mJournalLogsEnabled) {
                insertJournalLogAddOperation(db, uidId);
            }
        }
        return id;
    }

    /**
     * Inserts into reminds, then optionally writes a REMINDERS uid and an ADD entry under the same
     * conditions as goals.
     */
    private long insertReminderInternal(SQLiteDatabase db, Reminder reminder, long originalId,
            String deviceId, String accountName, boolean shouldLog)
    {
        final String TABLE_REMINDS = "reminds";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromReminder(reminder);
        long id = db.insert(TABLE_REMINDS, null, values);
        if (areJournalLogsSupported() && (accountName != null)) {
            long uidId = insertUidPairInternal(db, id, Uid.TableType.REMINDERS, originalId, deviceId, accountName);
            if (shouldLog && mJournalLogsEnabled) {
                insertJournalLogAddOperation(db, uidId);
            }
        }
        return id;
    }

    /**
     * Follows the same pattern for image_descriptors, with the uid typed IMAGE_DESCRIPTORS.
     */
    private long insertImageDescriptorInternal(SQLiteDatabase db, ImageDescriptor descriptor,
            long originalId, String deviceId, String accountName, boolean shouldLog)
    {
        final String TABLE_IMAGE_DESCRIPTORS = "image_descriptors";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromImageDescriptor(descriptor);
        long id = db.insert(TABLE_IMAGE_DESCRIPTORS, null, values);
        if (areJournalLogsSupported() && (accountName != null)) {
            long uidId = insertUidPairInternal(db, id, Uid.TableType.IMAGE_DESCRIPTORS,
                    originalId, deviceId, accountName);
            if (shouldLog && mJournalLogsEnabled) {
                insertJournalLogAddOperation(db, uidId);
            }
        }
        return id;
    }

    /**
     * Follows the same pattern for video_descriptors, with the uid typed VIDEO_DESCRIPTORS.
     */
    private long insertVideoDescriptorInternal(SQLiteDatabase db, VideoDescriptor descriptor,
            long originalId, String deviceId, String accountName, boolean shouldLog)
    {
        final String TABLE_VIDEO_DESCRIPTORS = "video_descriptors";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromVideoDescriptor(descriptor);
        long id = db.insert(TABLE_VIDEO_DESCRIPTORS, null, values);
        if (areJournalLogsSupported() && (accountName != null)) {
            long uidId = insertUidPairInternal(db, id, Uid.TableType.VIDEO_DESCRIPTORS,
                    originalId, deviceId, accountName);
            if (shouldLog && mJournalLogsEnabled) {
                insertJournalLogAddOperation(db, uidId);
            }
        }
        return id;
    }

    /**
     * Records which origin a local row belongs to and returns the new uids row id, which journal
     * entries use as their link.
     */
    private long insertUidPairInternal(SQLiteDatabase db, long entityId, Uid.TableType tableType,
            long originalId, String deviceId, String accountName)
    {
        // An originalId above NO_ORIGINAL_ID is kept as given. Otherwise the local row id stands
        // in, so a locally created entity with row id 42 gets a uid whose original id is 42.
        long uidOriginalId = (originalId > NO_ORIGINAL_ID) ? originalId : entityId;
        Uid uid = new Uid(uidOriginalId, deviceId, tableType, accountName);
        final String TABLE_UIDS = "uids";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromUidPair(entityId, uid);
        return db.insert(TABLE_UIDS, null, values);
    }

    /**
     * Writes an ADD entry linked to uidId, marked with JournalLog.UNCOMMITTED_REVISION.
     */
    private long insertJournalLogAddOperation(SQLiteDatabase db, long uidId) {
        // The id 0 and the null fields come from this constructor call. The current time is set
        // here, but includeTimestamp false below tells the inflater not to include it.
        JournalLog log = new JournalLog(0, null, JournalLog.Operation.ADD, null,
                System.currentTimeMillis(), JournalLog.UNCOMMITTED_REVISION);
        return insertJournalLogInternal(db, log, uidId, false);
    }

    /**
     * The includeTimestamp flag is passed straight to the inflater; batch logs pass true,
     * generated ADD entries pass false.
     */
    private long insertJournalLogInternal(SQLiteDatabase db, JournalLog log, long uidId,
            boolean includeTimestamp)
    {
        final String TABLE_JOURNAL_LOGS = "journal_logs";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromJournalLog(log, uidId, includeTimestamp);
        return db.insert(TABLE_JOURNAL_LOGS, null, values);
    }

    /**
     * Rewrites every column the inflater produces for the goal, matched by goal.id; returns the
     * number of rows changed.
     */
    private int updateGoalInternal(SQLiteDatabase db, Goal goal) {
        final String TABLE_GOALS = "goals";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromGoal(goal, mDbProperties);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(goal.id) };
        return db.update(TABLE_GOALS, values, whereClause, whereArgs);
    }

    private int updateSubGoalInternal(SQLiteDatabase db, SubGoal subGoal) {
        final String TABLE_SUBGOALS = "subgoals";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromSubGoal(subGoal);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(subGoal.id) };
        return db.update(TABLE_SUBGOALS, values, whereClause, whereArgs);
    }

    private int updateReminderInternal(SQLiteDatabase db, Reminder reminder) {
        final String TABLE_REMINDS = "reminds";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromReminder(reminder);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(reminder.id) };
        return db.update(TABLE_REMINDS, values, whereClause, whereArgs);
    }

    /**
     * Matches the journal row by log.id and rewrites its values, including the timestamp and the
     * given uid row id.
     */
    private int updateJournalLogInternal(SQLiteDatabase db, JournalLog log, long uidId) {
        final String TABLE_JOURNAL_LOGS = "journal_logs";
        ContentValues values = EntitiesSQLiteInflater.createContentValuesFromJournalLog(log, uidId, true);
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(log.id) };
        return db.update(TABLE_JOURNAL_LOGS, values, whereClause, whereArgs);
    }

    /**
     * Deletes subgoals by parent_id, reminders by goal_id, then the goal by _id, and adds the
     * three counts. Example: a goal with two subgoals and one reminder returns 2 + 1 + 1 = 4.
     */
    private int deleteGoalInternal(SQLiteDatabase db, Goal goal) {
        // Удаляем вложенные подцели
        String table = "subgoals";
        String whereClause = "parent_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(goal.id) };
        // Children are removed before the goal itself, and all three deletes run inside the
        // caller's transaction.
        int deletedRows = db.delete(table, whereClause, whereArgs);

        // Удаляем вложенные напоминания
        table = "reminds";
        whereClause = "goal_id = ?";
        // whereArgs still holds goal.id, so the same bound value serves all three deletes.
        deletedRows += db.delete(table, whereClause, whereArgs);

        table = "goals";
        whereClause = "_id = ?";
        deletedRows += db.delete(table, whereClause, whereArgs);

        return deletedRows;
    }

    /**
     * Deletes a single subgoals row by its id and returns 0 or 1.
     */
    private int deleteSubGoalInternal(SQLiteDatabase db, SubGoal subGoal) {
        final String TABLE_SUBGOALS = "subgoals";
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(subGoal.id) };
        return db.delete(TABLE_SUBGOALS, whereClause, whereArgs);
    }

    private int deleteReminderInternal(SQLiteDatabase db, Reminder reminder) {
        final String TABLE_REMINDS = "reminds";
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(reminder.id) };
        return db.delete(TABLE_REMINDS, whereClause, whereArgs);
    }

    /**
     * Deletes by _id in any named table; the caller supplies the table name, which is placed into
     * the statement as given.
     */
    private int deleteEntity(SQLiteDatabase db, String table, long id) {
        String whereClause = "_id = ?";
        String[] whereArgs = new String[]{ String.valueOf(id) };
        return db.delete(table, whereClause, whereArgs);
    }

    /**
     * Claims rows that have no owner. Each row in the filtered view with a null account_name gets
     * a uid owned by deviceId and accountName, plus an ADD journal entry.
     */
    private void grabUnownedEntitiesInternal(SQLiteDatabase db, String filteredView,
            Uid.TableType tableType, String deviceId, String accountName)
    {
        Cursor cursor = null;
        try {
            // IS NULL is required because a bound "= ?" comparison never matches NULL.
            String selection = "account_name IS NULL";
            cursor = db.query(filteredView, null, selection, null, null, null, null);
            // The cursor is walked with moveToNext until isAfterLast, so every unowned row is
            // claimed exactly once in this pass.
            if (cursor.moveToFirst()) {
                while ( ! cursor.isAfterLast()) {
                    int columnIndex = cursor.getColumnIndex("_id");
                    long id = cursor.getLong(columnIndex);
                    // The row's own id is passed as originalId. insertUidPairInternal keeps it
                    // when it is above NO_ORIGINAL_ID and otherwise falls back to the same id, so
                    // the uid's original id always equals the local id.
                    long uidId = insertUidPairInternal(db, id, tableType, id, deviceId, accountName);
                    // This ADD entry is written without consulting mJournalLogsEnabled, unlike the
                    // insert helpers.
                    insertJournalLogAddOperation(db, uidId);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
