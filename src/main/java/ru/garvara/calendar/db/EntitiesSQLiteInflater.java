package ru.garvara.calendar.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.db.GoalContract.GoalsColumns;
import ru.garvara.calendar.db.GoalContract.ImageDescriptorsColumns;
import ru.garvara.calendar.db.GoalContract.JournalLogColumns;
import ru.garvara.calendar.db.GoalContract.RemindersColumns;
import ru.garvara.calendar.db.GoalContract.SubGoalsColumns;
import ru.garvara.calendar.db.GoalContract.UidColumns;
import ru.garvara.calendar.db.GoalContract.VideoDescriptorsColumns;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.PairToString;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.utils.DateFormats;

/**
 * Инструмент для преобразования сущностей в {@link ContentValues наборы значений} и обратно
 */
public final class EntitiesSQLiteInflater {

    /*** Методы работы с данными в {@link Cursor} ***/

    private static String getString(Cursor cursor, String columnName) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing from
        // the cursor. Every projection must therefore contain each column its matching reader asks
        // for.
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndexOrThrow(columnName);
        return cursor.getLong(index);
    }

    /**
     * A NULL column yields null instead of an exception. A non-null string is parsed by date4j
     * DateTime in the stored text format.
     */
    private static DateTime getDateTime(Cursor cursor, String columnName) {
        DateTime result = null;
        String strDate = getString(cursor, columnName);
        if (strDate != null) {
            result = new DateTime(strDate);
        }

        return result;
    }

//===================================== Методы для работы с Goal =====================================

    /**
     * Создание новой цели из Cursor'а
     *
     * @param cursor курсор, содержащий поля цели
     */
    public static Goal createGoalFromCursor(Cursor cursor, DbProperties dbProperties) {
        // Reads the row at the cursor's current position. Description and readonly are read only
        // when the version has those columns; otherwise they default to null and false. A cursor
        // built from Goals.ALL_COLUMNS_VER_1 needs properties with both flags off.
        long id = getLong(cursor, BaseColumns._ID);
        String title = getString(cursor, GoalsColumns.TITLE);

        String description = null;
        if (dbProperties.hasGoalDescription) {
            description = getString(cursor, GoalsColumns.DESCRIPTION);
        }
        // Any non-zero stored value counts as true.
        boolean priority = (getInt(cursor, GoalsColumns.PRIORITY) != 0);
        DateTime date = getDateTime(cursor, GoalsColumns.DATE);
        DateTime dateReached = getDateTime(cursor, GoalsColumns.DATE_REACHED);

        boolean readonly = false;
        if (dbProperties.hasGoalReadonly) {
            readonly = (getInt(cursor, GoalsColumns.READONLY) != 0);
        }

        return new Goal(id, title, description, priority, date, dateReached, readonly);
    }

    /**
     * Создание списка целей из Cursor'а. Cursor не закрывается.
     *
     * @param cursor курсор, содержащий поля множества целей
     */
    public static List<Goal> createGoalsListFromCursor(Cursor cursor, DbProperties dbProperties) {
        // Reads from the current position until after the last row, so the caller must first move
        // to the first row. A cursor still before its first row fails on the first read. An empty
        // cursor gives an empty list. On return the cursor is after the last row.
        List<Goal> goals = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            Goal goal = createGoalFromCursor(cursor, dbProperties);
            goals.add(goal);
            cursor.moveToNext();
        }

        return goals;
    }

    /**
     * Создание ContentValues для таблицы GOALS из цели
     *
     * @param goal цель
     * @return набор данных для вставки или обновления данных в бд
     */
    public static ContentValues createContentValuesFromGoal(Goal goal,
                                                            DbProperties dbProperties) {
        // _ID is never put, so the same values serve both an insert, where SQLite assigns the id,
        // and an update, where the caller's where clause chooses the row.
        ContentValues values = new ContentValues();

        values.put(GoalsColumns.TITLE, goal.title);
        // On versions without this column the key is left out entirely rather than set to null,
        // because naming an absent column in an insert or update makes SQLite fail.
        if (dbProperties.hasGoalDescription) {
            values.put(GoalsColumns.DESCRIPTION, goal.description);
        }
        values.put(GoalsColumns.PRIORITY, goal.priority ? 1 : 0);

        // Dates are stored as fixed-width text of 29 characters: a 4-digit year, zero-padded
        // fields and 9 fraction digits. Text ordering in SQL therefore matches time ordering.
        // goal.date must not be null here, while dateReached may be.
        String strDate = goal.date.format(DateFormats.DateTimeFormats.DB_DATE_FORMAT);
        values.put(GoalsColumns.DATE, strDate);

        // A null dateReached is put explicitly as NULL, so an update clears a previously reached
        // date instead of keeping it.
        if (goal.dateReached != null) {
            strDate = goal.dateReached.format(DateFormats.DateTimeFormats.DB_DATE_FORMAT);
        } else {
            strDate = null;
        }
        values.put(GoalsColumns.DATE_REACHED, strDate);

        if (dbProperties.hasGoalReadonly) {
            values.put(GoalsColumns.READONLY, goal.readonly ? 1 : 0);
        }

        return values;
    }

//===================================== Методы для работы с SubGoal =====================================

    /**
     * Создание целочки из Cursor'а. Cursor не закрывается.
     *
     * @param cursor текущий курсор, содержащий как минимум поля целочки
     */
    public static SubGoal createSubGoalFromCursor(Cursor cursor) {
        long id = getLong(cursor, BaseColumns._ID);
        String title = getString(cursor, SubGoalsColumns.TITLE);
        DateTime date = getDateTime(cursor, SubGoalsColumns.DATE);
        long parentId = getLong(cursor, SubGoalsColumns.PARENT_ID);
        boolean reached = (getInt(cursor, SubGoalsColumns.REACHED) != 0);

        return new SubGoal(id, title, date, parentId, reached);
    }

    /**
     * Создание списка целочек из Cursor'а. Cursor не закрывается.
     *
     * @param cursor текущий курсор, содержащий как минимум поля для целочек
     */
    public static List<SubGoal> createSubGoalsListFromCursor(Cursor cursor) {
        List<SubGoal> subGoals = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            SubGoal subGoal = createSubGoalFromCursor(cursor);
            subGoals.add(subGoal);
            cursor.moveToNext();
        }

        return subGoals;
    }

    /**
     * Создание ContentValues для таблицы SUB_GOALS из целочки
     *
     * @param subGoal целочка
     * @return набор данных для вставки или обновления данных в бд
     */
    public static ContentValues createContentValuesFromSubGoal(SubGoal subGoal) {
        ContentValues values = new ContentValues();

        values.put(SubGoalsColumns.TITLE, subGoal.title);

        // Uses the same 29-character format as goal dates. subGoal.date must not be null.
        String strDateCreated = subGoal.date.format(DateFormats.DateTimeFormats.DB_DATE_FORMAT);
        values.put(SubGoalsColumns.DATE, strDateCreated);

        values.put(SubGoalsColumns.PARENT_ID, subGoal.parentId);

        values.put(SubGoalsColumns.REACHED, subGoal.reached ? 1 : 0);

        return values;
    }

//===================================== Методы для работы с Reminder =====================================

    /**
     * Создание напоминания из Cursor'а. Cursor не закрывается.
     */
    public static Reminder createReminderFromCursor(Cursor cursor) {
        long id = getLong(cursor, BaseColumns._ID);
        DateTime date = getDateTime(cursor, RemindersColumns.DATE);
        String ringtoneUri = getString(cursor, RemindersColumns.RINGTONE_URI);
        long goalId = getLong(cursor, RemindersColumns.GOAL_ID);

        return new Reminder(id, date, ringtoneUri, goalId);
    }

    /**
     * Создание списка напоминаний из курсора. Cursor не закрывается.
     */
    public static List<Reminder> createRemindersFromCursor(Cursor cursor) {
        List<Reminder> reminders = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Reminder reminder = createReminderFromCursor(cursor);
            reminders.add(reminder);
            cursor.moveToNext();
        }

        return reminders;
    }

    /**
     * Создание ContentValues для таблицы REMINDERS из напоминания
     *
     * @param reminder напоминалка
     * @return набор данных для вставки или обновления данных в бд
     */
    public static ContentValues createContentValuesFromReminder(Reminder reminder) {
        ContentValues values = new ContentValues();

        // The reminder date must not be null. It is written in the same 29-character format as
        // goal dates.
        String strDate = reminder.date.format(DateFormats.DateTimeFormats.DB_DATE_FORMAT);
        values.put(RemindersColumns.DATE, strDate);
        values.put(RemindersColumns.RINGTONE_URI, reminder.ringtoneUri);
        values.put(RemindersColumns.GOAL_ID, reminder.goalId);

        return values;
    }

//===================================== Методы для работы с ImageDescriptor =====================================

    /**
     * Создание дескриптора картинки из текущей позиции Cursor'а. Cursor не закрывается.
     * @param cursor курсор
     */
    public static ImageDescriptor createImageDescriptorFromCursor(Cursor cursor) {
        long id = getLong(cursor, BaseColumns._ID);
        long goalId = getLong(cursor, ImageDescriptorsColumns.GOAL_ID);
        String url = getString(cursor, ImageDescriptorsColumns.URL);

        return new ImageDescriptor(id, goalId, url);
    }

    /**
     * Создание списка дескрипторов из курсора. Cursor не закрывается.
     */
    public static List<ImageDescriptor> createImageDescriptorsListFromCursor(Cursor cursor) {
        List<ImageDescriptor> descriptors = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            ImageDescriptor descriptor = createImageDescriptorFromCursor(cursor);
            descriptors.add(descriptor);
            cursor.moveToNext();
        }

        return descriptors;
    }

    /**
     * Создание ContentValues для таблицы дескрипторов картинок из дескриптора
     *
     * @param goalImageDescriptor дескриптор
     * @return набор данных для вставки в бд
     */
    public static ContentValues createContentValuesFromImageDescriptor(
                                                ImageDescriptor goalImageDescriptor) {
        ContentValues values = new ContentValues();
        values.put(ImageDescriptorsColumns.GOAL_ID, goalImageDescriptor.goalId);
        values.put(ImageDescriptorsColumns.URL, goalImageDescriptor.url);
        return values;
    }

//===================================== Методы для работы с VideoDescriptor =====================================

    /**
     * Создание дескриптора видео из текущей позиции курсора. Курсор не закрывается.
     * @param cursor курсор
     */
    public static VideoDescriptor createVideoDescriptorFromCursor(Cursor cursor) {
        long id = getLong(cursor, BaseColumns._ID);
        long goalId = getLong(cursor, VideoDescriptorsColumns.GOAL_ID);
        String youtubeId = getString(cursor, VideoDescriptorsColumns.YOUTUBE_ID);

        return new VideoDescriptor(id, goalId, youtubeId);
    }

    /**
     * Создание списка дескрипторов из курсора. Cursor не закрывается.
     */
    public static List<VideoDescriptor> createVideoDescriptorsListFromCursor(Cursor cursor) {
        List<VideoDescriptor> descriptors = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            VideoDescriptor descriptor = createVideoDescriptorFromCursor(cursor);
            descriptors.add(descriptor);
            cursor.moveToNext();
        }

        return descriptors;
    }

    /**
     * Создание ContentValues для таблицы VideoDescriptors из дескриптора
     *
     * @param goalVideoDescriptor дескриптор
     * @return набор данных для вставки в бд
     */
    public static ContentValues createContentValuesFromVideoDescriptor(
                                                VideoDescriptor goalVideoDescriptor) {
        ContentValues values = new ContentValues();
        values.put(VideoDescriptorsColumns.GOAL_ID, goalVideoDescriptor.goalId);
        values.put(VideoDescriptorsColumns.YOUTUBE_ID, goalVideoDescriptor.youtubeId);

        return values;
    }

//===================================== Методы для работы с UID =====================================

    /**
     * Создание пары UID'ов из Cursor'а по имени столбца локального ID. Cursor не закрывается.
     */
    public static PairToString<Long, Uid> createUidPairFromCursor(Cursor cursor,
                                                                  String column) {
        // The caller names the local id column, so this reader fits any row that carries the Uid
        // columns next to some id column, such as UidColumns.LOCAL_ID.
        long id = getLong(cursor, column);
        Uid uid = createUidFromCursor(cursor);
        return PairToString.create(id, uid);
    }

    /**
     * Создание UID'а из cursor'а. Cursor не закрывается.
     */
    private static Uid createUidFromCursor(Cursor cursor) {

        long originalId = getLong(cursor, UidColumns.ORIGINAL_ID);

        String deviceId = getString(cursor, UidColumns.DEVICE_ID);

        int idTable = getInt(cursor, UidColumns.TABLE_TYPE);
        // The table type is stored as the enum's ordinal. Reordering or inserting Uid.TableType
        // constants changes what existing rows decode to.
        Uid.TableType tableType = Uid.TableType.getValue(idTable);

        String account = getString(cursor, UidColumns.ACCOUNT_NAME);

        return new Uid(originalId, deviceId, tableType, account);
    }

    /**
     * Создание списка с парами UID'ов из Cursor'а. Cursor не закрывается.
     */
    public static List<Pair<Long, Uid>> createUidPairsListFromCursor(Cursor cursor,
                                                             String column) {
        List<Pair<Long, Uid>> uids = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            Pair<Long, Uid> uidPair = createUidPairFromCursor(cursor, column);
            uids.add(uidPair);

            cursor.moveToNext();
        }

        return uids;
    }


    /**
     * Создание ContentValues для таблицы Uids по паре локального ID и UID
     */
    public static ContentValues createContentValuesFromUidPair(long localId, Uid uid) {
        ContentValues values = new ContentValues();

        values.put(UidColumns.LOCAL_ID, localId);

        values.put(UidColumns.ORIGINAL_ID, uid.originalId);

        values.put(UidColumns.DEVICE_ID, uid.deviceId);

        // Written as an ordinal, which must stay in step with Uid.TableType.getValue on the
        // reading side.
        int idTable = uid.tableType.ordinal();
        values.put(UidColumns.TABLE_TYPE, idTable);

        values.put(UidColumns.ACCOUNT_NAME, uid.accountName);

        return values;
    }

//===================================== Методы для работы с JournalLog =====================================

    /**
     * Создание лога из cursor'а с условием, что лог содержит UID в исходном виде. Cursor не закрывается.
     */
    public static JournalLog createJournalLogFromCursor(Cursor cursor) {
        long id = getLong(cursor, BaseColumns._ID);

        // The row must also carry the Uid columns, as in GoalContract.JournalLogsWithUids. With a
        // plain JournalLogs projection this call throws.
        Uid uid = createUidFromCursor(cursor);

        String column = getString(cursor, JournalLogColumns.COLUMN);

        int idOperation = getInt(cursor, JournalLogColumns.OPERATION);
        // Operation is also stored as its ordinal, so the order of the JournalLog.Operation
        // constants is part of the stored format.
        JournalLog.Operation operation = JournalLog.Operation.getValue(idOperation);

        long timestamp = getLong(cursor, JournalLogColumns.TIMESTAMP);

        long revision = getLong(cursor, JournalLogColumns.REVISION);

        return new JournalLog(id, uid, operation, column,
                timestamp, revision);
    }

    /**
     * Создание списка логов из Cursor'а. Cursor не закрывается.
     */
    public static List<JournalLog> createJournalLogListFromCursor(Cursor cursor) {
        List<JournalLog> journalLogs = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            JournalLog journalLog = createJournalLogFromCursor(cursor);
            journalLogs.add(journalLog);

            cursor.moveToNext();
        }

        return journalLogs;
    }


    /**
     * Создание ContentValues для таблицы JournalLogs из журнального лога и локального UID
     */
    public static ContentValues createContentValuesFromJournalLog(JournalLog journalLog, long uidId,
                                                                  boolean includeTimestamp) {
        ContentValues values = new ContentValues();

        // The log refers to its Uid by the row id uidId rather than copying the Uid fields. This
        // is why the reader needs the joined columns.
        values.put(JournalLogColumns.UID_ID, uidId);

        values.put(JournalLogColumns.COLUMN, journalLog.column);

        int idOperation = journalLog.operation.ordinal();
        values.put(JournalLogColumns.OPERATION, idOperation);

        //Дата добавляется в ContentValues только если это запрошено явно
        if(includeTimestamp) {
            values.put(JournalLogColumns.TIMESTAMP, journalLog.timestamp);
        }

        values.put(JournalLogColumns.REVISION, journalLog.revision);

        return values;
    }
}
