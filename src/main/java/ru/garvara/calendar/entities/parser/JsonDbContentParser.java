/*
 * Converts a DbContent snapshot to and from one JSON document. When reading, the public
 * parseDbContent turns the stream into a string and then a JSONObject. Each top-level array goes
 * through a list helper that calls a per-record parser, and the resulting lists go to
 * DbContent.inflate. Writing mirrors this: serializeDbContent builds one object per record through
 * matching serialize helpers and writes the text through an OutputStreamWriter. The four static
 * lookup maps are shared by both directions, and any JSONException from either side surfaces as
 * ParserException.
 */
package ru.garvara.calendar.entities.parser;

import android.util.Pair;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.garvara.calendar.entities.DbContent;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.ImageDescriptor;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.entities.Uid;
import ru.garvara.calendar.entities.VideoDescriptor;
import ru.garvara.calendar.utils.AppUtils;
import ru.garvara.calendar.utils.CalendarHelper;
import ru.garvara.core.exception.ParserException;

/**
 * Has no instance fields; every helper is static and reads only constant maps filled at class
 * load, so one instance behaves exactly like any other.
 */
public final class JsonDbContentParser implements IDbContentParser {

    /**
     * Date-only pattern used for installDateTime and for goal and subgoal dates, both when parsing
     * and when formatting.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Used only for reminder dates, so the time of day survives a round trip; a reminder at
     * 9:05:07 in the evening is written with the time part "21:05:07" after the date part.
     */
    public static final String TIMESTAMP_FORMAT = DATE_FORMAT + " HH:mm:ss";

    /**
     * Key of the required top-level date; a document without it fails in getString and the whole
     * parse becomes a ParserException.
     */
    private static final String ATTR_INSTALL_DATE_TIME = "installDateTime";

    /**
     * The five table keys below also serve as the tableType strings stored in each Uid (see
     * sValuesToTableTypeMap), so renaming one changes both the document layout and every stored
     * table reference.
     */
    private static final String ATTR_GOALS = "goals";
    private static final String ATTR_SUB_GOALS = "subGoals";
    /**
     * Spelled "reminds"; both the array key and the reminder tableType value use this spelling.
     */
    private static final String ATTR_REMINDERS = "reminds";
    private static final String ATTR_IMAGE_DESCRIPTORS = "imageDescriptors";
    private static final String ATTR_VIDEO_DESCRIPTORS = "videoDescriptors";
    private static final String ATTR_UID_PAIRS = "uidPairs";
    private static final String ATTR_JOURNAL_LOGS = "journalLogs";

    /**
     * Optional on read; a document without it is treated as version 3.
     */
    private static final String ATTR_DB_VERSION = "dbVersion";

    /**
     * Record id key shared by goals, subgoals, reminders and both descriptor kinds.
     */
    private static final String ATTR_ID = "_id";
    private static final String ATTR_TITLE = "title";
    private static final String ATTR_DESCRIPTION = "description";
    private static final String ATTR_PRIORITY = "priority";
    private static final String ATTR_DATE = "date";
    private static final String ATTR_DATE_REACHED = "date_reached";
    private static final String ATTR_READONLY = "readonly";
    private static final String ATTR_PARENT_ID = "parentId";
    private static final String ATTR_REACHED = "reached";
    /**
     * Link from a reminder or a descriptor back to the _id of its goal.
     */
    private static final String ATTR_GOAL_ID = "goalId";
    private static final String ATTR_RINGTONE_URI = "ringtoneUri";
    private static final String ATTR_URL = "url";
    private static final String ATTR_YOUTUBE_ID = "youtubeId";
    /**
     * Sits in the same flat object as the Uid fields inside uidPairs, so it must not collide with
     * any Uid key.
     */
    private static final String ATTR_LOCAL_ID = "localId";
    private static final String ATTR_ORIGINAL_ID = "originalId";
    private static final String ATTR_DEVICE_ID = "deviceId";
    private static final String ATTR_TABLE_TYPE = "tableType";
    private static final String ATTR_ACCOUNT_NAME = "accountName";
    private static final String ATTR_UID = "uid";
    private static final String ATTR_OPERATION = "operation";
    private static final String ATTR_COLUMN = "column";
    private static final String ATTR_TIMESTAMP = "timestamp";
    private static final String ATTR_REVISION = "revision";

    /**
     * Used by parseUid; a tableType string not among its five keys maps to null rather than
     * raising an error.
     */
    private static final Map<String, Uid.TableType> sValuesToTableTypeMap = new HashMap<String, Uid.TableType>();
    /**
     * Used by serializeUid; holds the same five pairs as sValuesToTableTypeMap in the opposite
     * direction, so adding a table type means adding it to both maps.
     */
    private static final Map<Uid.TableType, String> sTableTypeToValuesMap;

    /**
     * Lookup for parseJournalLog; a string other than "add", "update" or "delete" yields a null
     * operation.
     */
    private static final Map<String, JournalLog.Operation> sValuesToOperationMap;
    /**
     * Inverse of sValuesToOperationMap, used by serializeJournalLog; the two must stay in step or
     * a written log will not read back to the same operation.
     */
    private static final Map<JournalLog.Operation, String> sOperationToValuesMap;

    static {
        sValuesToTableTypeMap.put(ATTR_GOALS, Uid.TableType.GOALS);
        sValuesToTableTypeMap.put(ATTR_SUB_GOALS, Uid.TableType.SUBGOALS);
        sValuesToTableTypeMap.put(ATTR_REMINDERS, Uid.TableType.REMINDERS);
        sValuesToTableTypeMap.put(ATTR_IMAGE_DESCRIPTORS, Uid.TableType.IMAGE_DESCRIPTORS);
        sValuesToTableTypeMap.put(ATTR_VIDEO_DESCRIPTORS, Uid.TableType.VIDEO_DESCRIPTORS);

        sTableTypeToValuesMap = new HashMap<Uid.TableType, String>();
        sTableTypeToValuesMap.put(Uid.TableType.GOALS, ATTR_GOALS);
        sTableTypeToValuesMap.put(Uid.TableType.SUBGOALS, ATTR_SUB_GOALS);
        sTableTypeToValuesMap.put(Uid.TableType.REMINDERS, ATTR_REMINDERS);
        sTableTypeToValuesMap.put(Uid.TableType.IMAGE_DESCRIPTORS, ATTR_IMAGE_DESCRIPTORS);
        sTableTypeToValuesMap.put(Uid.TableType.VIDEO_DESCRIPTORS, ATTR_VIDEO_DESCRIPTORS);

        sValuesToOperationMap = new HashMap<String, JournalLog.Operation>();
        sValuesToOperationMap.put("add", JournalLog.Operation.ADD);
        sValuesToOperationMap.put("update", JournalLog.Operation.UPDATE);
        sValuesToOperationMap.put("delete", JournalLog.Operation.DELETE);

        sOperationToValuesMap = new HashMap<JournalLog.Operation, String>();
        sOperationToValuesMap.put(JournalLog.Operation.ADD, "add");
        sOperationToValuesMap.put(JournalLog.Operation.UPDATE, "update");
        sOperationToValuesMap.put(JournalLog.Operation.DELETE, "delete");
    }

    /**
     * Builds a DbContent from the root object. Required parts are read with get methods, so a
     * missing installDateTime, goals, subGoals, reminds, uidPairs or journalLogs entry throws
     * JSONException at that step and nothing is returned.
     */
    private static DbContent parseDbContent(JSONObject jsonContent) throws JSONException {
        DbContent dbContent = new DbContent();

        dbContent.installDateTime = parseDateTimeAsDate(jsonContent.getString(ATTR_INSTALL_DATE_TIME));

        List<Goal> goals = parseGoalsArray(jsonContent.getJSONArray(ATTR_GOALS));
        List<SubGoal> subGoals = parseSubGoalsArray(jsonContent.getJSONArray(ATTR_SUB_GOALS));
        List<Reminder> reminders = parseRemindersArray(jsonContent.getJSONArray(ATTR_REMINDERS));
        // Descriptor arrays are optional: optJSONArray gives null when the key is absent, and the
        // list helpers turn null into an empty list.
        List<ImageDescriptor> imageDescriptors = parseImageDescriptorsArray(jsonContent.optJSONArray(ATTR_IMAGE_DESCRIPTORS));
        List<VideoDescriptor> videoDescriptors = parseVideoDescriptorsArray(jsonContent.optJSONArray(ATTR_VIDEO_DESCRIPTORS));
        List<Pair<Long, Uid>> uidPairs = parseUidPairsArray(jsonContent.getJSONArray(ATTR_UID_PAIRS));
        List<JournalLog> journalLogs = parseJournalLogsArray(jsonContent.getJSONArray(ATTR_JOURNAL_LOGS));

        // Documents without a dbVersion key get version 3; a document that has it, such as 5,
        // keeps that number.
        int dbVersion = jsonContent.optInt(ATTR_DB_VERSION, 3);

        // inflate takes journal logs before uid pairs, so the argument order here must follow its
        // signature rather than the read order above.
        dbContent.inflate(goals, subGoals, reminders, imageDescriptors, videoDescriptors, journalLogs, uidPairs, dbVersion);

        return dbContent;
    }

    /**
     * Null-tolerant date parse. A null string, as optString gives for an absent optional key,
     * returns null without calling CalendarHelper; otherwise the text must match DATE_FORMAT.
     */
    private static DateTime parseDateTimeAsDate(String dateString) {
        DateTime result = null;
        if(dateString != null) {
            result = CalendarHelper.getDateTimeFromString(dateString, DATE_FORMAT, Locale.ENGLISH, false);
        }
        return result;
    }

    /**
     * Same null handling as parseDateTimeAsDate, but it expects the date followed by the HH:mm:ss
     * time of TIMESTAMP_FORMAT; only reminder dates go through here.
     */
    private static DateTime parseDateTimeAsTimestamp(String dateString) {
        DateTime result = null;
        if(dateString != null) {
            result = CalendarHelper.getDateTimeFromString(dateString, TIMESTAMP_FORMAT, Locale.ENGLISH, true);
        }
        return result;
    }

    /**
     * Copies the DateTime fields into a Calendar in the default time zone and lets
     * SimpleDateFormat render them in that same zone, so the printed fields equal the DateTime's
     * fields. dateTime must be non-null: serializeGoal checks dateReached first, but
     * installDateTime and the required record dates are passed unchecked.
     */
    private static String dateTimeAsString(DateTime dateTime, String format) {
        // The calendar starts at the current instant; every field the two patterns print is
        // overwritten below, so the leftover milliseconds never appear in the output.
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.YEAR, dateTime.getYear());
        // DateTime months run from 1 to 12 while Calendar months start at 0, so month 3 becomes
        // index 2 here and is printed again as "03".
        calendar.set(Calendar.MONTH, dateTime.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, dateTime.getDay());
        calendar.set(Calendar.HOUR_OF_DAY, dateTime.getHour());
        calendar.set(Calendar.MINUTE, dateTime.getMinute());
        calendar.set(Calendar.SECOND, dateTime.getSecond());

        // A fixed locale keeps the formatted text independent of the device's locale settings.
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Converts each element in order. An element that is not a JSON object, or a goal missing a
     * required key, throws and aborts the whole parse.
     */
    private static List<Goal> parseGoalsArray(JSONArray jsonGoalsArray) throws JSONException {
        List<Goal> goals = new ArrayList<Goal>();
        for (int i = 0, size = jsonGoalsArray.length(); i < size; i++) {
            JSONObject jsonGoal = jsonGoalsArray.getJSONObject(i);
            Goal goal = parseGoal(jsonGoal);
            goals.add(goal);
        }
        return goals;
    }

    private static List<SubGoal> parseSubGoalsArray(JSONArray jsonSubGoalsArray) throws JSONException {
        List<SubGoal> subGoals = new ArrayList<SubGoal>();
        for (int i = 0, size = jsonSubGoalsArray.length(); i < size; i++) {
            JSONObject jsonSubGoal = jsonSubGoalsArray.getJSONObject(i);
            SubGoal subGoal = parseSubGoal(jsonSubGoal);
            subGoals.add(subGoal);
        }
        return subGoals;
    }

    private static List<Reminder> parseRemindersArray(JSONArray jsonRemindersArray) throws JSONException {
        List<Reminder> reminders = new ArrayList<Reminder>();
        for (int i = 0, size = jsonRemindersArray.length(); i < size; i++) {
            JSONObject jsonReminder = jsonRemindersArray.getJSONObject(i);
            Reminder reminder = parseReminder(jsonReminder);
            reminders.add(reminder);
        }
        return reminders;
    }

    /**
     * Unlike the goal, subgoal and reminder helpers, this one accepts null and then returns an
     * empty list, because the root key is optional.
     */
    private static List<ImageDescriptor> parseImageDescriptorsArray(JSONArray jsonDescriptorsArray) throws JSONException {
        List<ImageDescriptor> descriptors = new ArrayList<ImageDescriptor>();
        if(jsonDescriptorsArray != null) {
            for (int i = 0, size = jsonDescriptorsArray.length(); i < size; i++) {
                JSONObject jsonDescriptor = jsonDescriptorsArray.getJSONObject(i);
                ImageDescriptor descriptor = parseImageDescriptor(jsonDescriptor);
                descriptors.add(descriptor);
            }
        }
        return descriptors;
    }

    private static List<VideoDescriptor> parseVideoDescriptorsArray(JSONArray jsonDescriptorsArray) throws JSONException {
        List<VideoDescriptor> descriptors = new ArrayList<VideoDescriptor>();
        if(jsonDescriptorsArray != null) {
            for (int i = 0, size = jsonDescriptorsArray.length(); i < size; i++) {
                JSONObject jsonDescriptor = jsonDescriptorsArray.getJSONObject(i);
                VideoDescriptor descriptor = parseVideoDescriptor(jsonDescriptor);
                descriptors.add(descriptor);
            }
        }
        return descriptors;
    }

    /**
     * Each element is one flat object holding both localId and the Uid fields; see parseUidPair.
     */
    private static List<Pair<Long, Uid>> parseUidPairsArray(JSONArray jsonUidPairsArray) throws JSONException {
        List<Pair<Long, Uid>> uidPairs = new ArrayList<Pair<Long, Uid>>();
        for (int i = 0, size = jsonUidPairsArray.length(); i < size; i++) {
            JSONObject jsonUidPair = jsonUidPairsArray.getJSONObject(i);
            Pair<Long, Uid> uidPair = parseUidPair(jsonUidPair);
            uidPairs.add(uidPair);
        }
        return uidPairs;
    }

    /**
     * Every journal entry is rebuilt through parseJournalLog, which expects its uid as a nested
     * object.
     */
    private static List<JournalLog> parseJournalLogsArray(JSONArray jsonJournalLogsArray) throws JSONException {
        List<JournalLog> journalLogs = new ArrayList<JournalLog>();
        for (int i = 0, size = jsonJournalLogsArray.length(); i < size; i++) {
            JSONObject jsonJournalLog = jsonJournalLogsArray.getJSONObject(i);
            JournalLog journalLog = parseJournalLog(jsonJournalLog);
            journalLogs.add(journalLog);
        }
        return journalLogs;
    }

    /**
     * Required keys are _id, title, priority and date. description and date_reached may be absent
     * and become null, and readonly defaults to false when absent.
     */
    private static Goal parseGoal(JSONObject jsonGoal) throws JSONException {
        long id = jsonGoal.getLong(ATTR_ID);
        String title = jsonGoal.getString(ATTR_TITLE);
        // The null fallback matches serializeGoal, which leaves description out when it is null,
        // so a null description survives a round trip.
        String description = jsonGoal.optString(ATTR_DESCRIPTION, null);
        boolean priority = jsonGoal.getBoolean(ATTR_PRIORITY);
        DateTime date = parseDateTimeAsDate(jsonGoal.getString(ATTR_DATE));
        // An absent date_reached yields null here, which parseDateTimeAsDate passes through, so an
        // unreached goal keeps a null dateReached.
        DateTime dateReached = parseDateTimeAsDate(jsonGoal.optString(ATTR_DATE_REACHED, null));
        boolean readonly = jsonGoal.optBoolean(ATTR_READONLY, false);

        return new Goal(id, title, description, priority, date, dateReached, readonly);
    }

    /**
     * All five keys are required; parentId links the subgoal to the _id of a goal.
     */
    private static SubGoal parseSubGoal(JSONObject jsonSubGoal) throws JSONException {
        long id = jsonSubGoal.getLong(ATTR_ID);
        String title = jsonSubGoal.getString(ATTR_TITLE);
        DateTime date = parseDateTimeAsDate(jsonSubGoal.getString(ATTR_DATE));
        long parentId = jsonSubGoal.getLong(ATTR_PARENT_ID);
        boolean reached = jsonSubGoal.getBoolean(ATTR_REACHED);

        return new SubGoal(id, title, date, parentId, reached);
    }

    /**
     * The date goes through the timestamp parser because reminders are written with
     * TIMESTAMP_FORMAT. ringtoneUri is optional because serializeReminder drops it when it is
     * null.
     */
    private static Reminder parseReminder(JSONObject jsonReminder) throws JSONException {
        long id = jsonReminder.getLong(ATTR_ID);
        DateTime date = parseDateTimeAsTimestamp(jsonReminder.getString(ATTR_DATE));
        String ringtoneUri = jsonReminder.optString(ATTR_RINGTONE_URI, null);
        long goalId = jsonReminder.getLong(ATTR_GOAL_ID);

        return new Reminder(id, date, ringtoneUri, goalId);
    }

    /**
     * id, goalId and url are all required; getString throws when url is absent.
     */
    private static ImageDescriptor parseImageDescriptor(JSONObject jsonDescriptor) throws JSONException {
        long id = jsonDescriptor.getLong(ATTR_ID);
        long goalId = jsonDescriptor.getLong(ATTR_GOAL_ID);
        String url = jsonDescriptor.getString(ATTR_URL);

        return new ImageDescriptor(id, goalId, url);
    }

    /**
     * Same layout as the image descriptor, with youtubeId in place of url.
     */
    private static VideoDescriptor parseVideoDescriptor(JSONObject jsonDescriptor) throws JSONException {
        long id = jsonDescriptor.getLong(ATTR_ID);
        long goalId = jsonDescriptor.getLong(ATTR_GOAL_ID);
        String youtubeId = jsonDescriptor.getString(ATTR_YOUTUBE_ID);

        return new VideoDescriptor(id, goalId, youtubeId);
    }

    /**
     * Reads the four Uid fields from whatever object it is given. This lets it serve both the
     * nested uid of a journal log and the flat uid pair objects.
     */
    private static Uid parseUid(JSONObject jsonUid) throws JSONException {
        long originalId = jsonUid.getLong(ATTR_ORIGINAL_ID);
        String deviceId = jsonUid.getString(ATTR_DEVICE_ID);
        // get throws when tableType is absent, but a present value outside the five known keys is
        // looked up as-is and leaves tableType null.
        Uid.TableType tableType = sValuesToTableTypeMap.get(jsonUid.get(ATTR_TABLE_TYPE));
        String accountName = jsonUid.getString(ATTR_ACCOUNT_NAME);

        return new Uid(originalId, deviceId, tableType, accountName);
    }

    /**
     * localId and the Uid fields come from the same object, matching serializeUidPair, which adds
     * localId to the serialized Uid.
     */
    private static Pair<Long, Uid> parseUidPair(JSONObject jsonUidPair) throws JSONException {
        long localId = jsonUidPair.getLong(ATTR_LOCAL_ID);
        Uid uid = parseUid(jsonUidPair);


        return Pair.create(localId, uid);
    }

    /**
     * Here the uid is a nested object, unlike in uid pairs; column is optional and operation goes
     * through the string map.
     */
    private static JournalLog parseJournalLog(JSONObject jsonJournalLog) throws JSONException {
        Uid uid = parseUid(jsonJournalLog.getJSONObject(ATTR_UID));
        String column = jsonJournalLog.optString(ATTR_COLUMN, null);
        // The raw value is used as the map key, so only the exact strings "add", "update" and
        // "delete" resolve; anything else gives null.
        JournalLog.Operation operation= sValuesToOperationMap.get(jsonJournalLog.get(ATTR_OPERATION));
        long timestamp = jsonJournalLog.getLong(ATTR_TIMESTAMP);
        long revision = jsonJournalLog.getLong(ATTR_REVISION);

        // The first constructor argument is always 0; no key in the document feeds it.
        return new JournalLog(0, uid, operation, column, timestamp, revision);
    }

    /**
     * Writes every key that parseDbContent requires, plus dbVersion and both descriptor arrays,
     * even when they are empty. Each list on dbContent must be non-null, because the helpers
     * iterate them directly.
     */
    private static JSONObject serializeDbContent(DbContent dbContent) throws JSONException {
        JSONObject jsonContent = new JSONObject();
        // The install time is cut to DATE_FORMAT, so any time of day it carries is not written.
        jsonContent.put(ATTR_INSTALL_DATE_TIME, dateTimeAsString(dbContent.installDateTime, DATE_FORMAT));
        jsonContent.put(ATTR_DB_VERSION, dbContent.dbVersion);
        jsonContent.put(ATTR_GOALS, serializeGoalsList(dbContent.goals));
        jsonContent.put(ATTR_SUB_GOALS, serializeSubGoalsList(dbContent.subGoals));
        jsonContent.put(ATTR_REMINDERS, serializeRemindersList(dbContent.reminders));
        jsonContent.put(ATTR_IMAGE_DESCRIPTORS, serializeImageDescriptorsList(dbContent.imageDescriptors));
        jsonContent.put(ATTR_VIDEO_DESCRIPTORS, serializeVideoDescriptorsList(dbContent.videoDescriptors));
        jsonContent.put(ATTR_UID_PAIRS, serializeUidPairsList(dbContent.uidPairs));
        jsonContent.put(ATTR_JOURNAL_LOGS, serializeJournalLogsList(dbContent.journalLogs));

        return jsonContent;
    }

    /**
     * Serializes in list order, so the JSON array keeps the order that parseGoalsArray will
     * restore.
     */
    private static JSONArray serializeGoalsList(List<Goal> goals) throws JSONException {
        JSONArray jsonGoalsArray = new JSONArray();
        for(Goal goal : goals) {
            JSONObject jsonGoal = serializeGoal(goal);
            jsonGoalsArray.put(jsonGoal);
        }
        return jsonGoalsArray;
    }

    private static JSONArray serializeSubGoalsList(List<SubGoal> subGoals) throws JSONException {
        JSONArray jsonSubGoalsArray = new JSONArray();
        for(SubGoal subGoal : subGoals) {
            JSONObject jsonSubGoal = serializeSubGoal(subGoal);
            jsonSubGoalsArray.put(jsonSubGoal);
        }
        return jsonSubGoalsArray;
    }

    private static JSONArray serializeRemindersList(List<Reminder> reminders) throws JSONException {
        JSONArray jsonRemindersArray = new JSONArray();
        for(Reminder reminder : reminders) {
            JSONObject jsonReminder = serializeReminder(reminder);
            jsonRemindersArray.put(jsonReminder);
        }
        return jsonRemindersArray;
    }

    private static JSONArray serializeImageDescriptorsList(List<ImageDescriptor> descriptors) throws JSONException {
        JSONArray jsonDescriptorsArray = new JSONArray();
        for(ImageDescriptor descriptor : descriptors) {
            JSONObject jsonDescriptor = serializeImageDescriptor(descriptor);
            jsonDescriptorsArray.put(jsonDescriptor);
        }
        return jsonDescriptorsArray;
    }

    private static JSONArray serializeVideoDescriptorsList(List<VideoDescriptor> descriptors) throws JSONException {
        JSONArray jsonDescriptorsArray = new JSONArray();
        for(VideoDescriptor descriptor : descriptors) {
            JSONObject jsonDescriptor = serializeVideoDescriptor(descriptor);
            jsonDescriptorsArray.put(jsonDescriptor);
        }
        return jsonDescriptorsArray;
    }

    private static JSONArray serializeUidPairsList(List<Pair<Long, Uid>> uidPairs) throws JSONException {
        JSONArray jsonUidPairsArray = new JSONArray();
        for(Pair<Long, Uid> uidPair : uidPairs) {
            JSONObject jsonUidPair = serializeUidPair(uidPair);
            jsonUidPairsArray.put(jsonUidPair);
        }
        return jsonUidPairsArray;
    }

    private static JSONArray serializeJournalLogsList(List<JournalLog> journalLogs) throws JSONException {
        JSONArray jsonJournalLogsArray = new JSONArray();
        for(JournalLog journalLog : journalLogs) {
            JSONObject jsonJournalLog = serializeJournalLog(journalLog);
            jsonJournalLogsArray.put(jsonJournalLog);
        }
        return jsonJournalLogsArray;
    }

    /**
     * Optional fields are written only when non-null, so the reader's optString fallbacks see them
     * as absent and restore null.
     */
    private static JSONObject serializeGoal(Goal goal) throws JSONException {
        JSONObject jsonGoal = new JSONObject();
        jsonGoal.put(ATTR_ID, goal.id);
        jsonGoal.put(ATTR_TITLE, goal.title);
        if(goal.description != null) {
            jsonGoal.put(ATTR_DESCRIPTION, goal.description);
        }
        jsonGoal.put(ATTR_PRIORITY, goal.priority);
        jsonGoal.put(ATTR_DATE, dateTimeAsString(goal.date, DATE_FORMAT));
        if(goal.dateReached != null) {
            jsonGoal.put(ATTR_DATE_REACHED, dateTimeAsString(goal.dateReached, DATE_FORMAT));
        }
        // readonly is always written, although the reader defaults it to false when it is missing.
        jsonGoal.put(ATTR_READONLY, goal.readonly);

        return jsonGoal;
    }

    private static JSONObject serializeSubGoal(SubGoal subGoal) throws JSONException {
        JSONObject jsonSubGoal = new JSONObject();
        jsonSubGoal.put(ATTR_ID, subGoal.id);
        jsonSubGoal.put(ATTR_TITLE, subGoal.title);
        jsonSubGoal.put(ATTR_DATE, dateTimeAsString(subGoal.date, DATE_FORMAT));
        jsonSubGoal.put(ATTR_PARENT_ID, subGoal.parentId);
        jsonSubGoal.put(ATTR_REACHED, subGoal.reached);

        return jsonSubGoal;
    }

    /**
     * The date uses TIMESTAMP_FORMAT so the time of day survives; parseReminder reads it back with
     * the matching pattern.
     */
    private static JSONObject serializeReminder(Reminder reminder) throws JSONException {
        JSONObject jsonReminder = new JSONObject();
        jsonReminder.put(ATTR_ID, reminder.id);
        jsonReminder.put(ATTR_DATE, dateTimeAsString(reminder.date, TIMESTAMP_FORMAT));
        jsonReminder.put(ATTR_GOAL_ID, reminder.goalId);
        // Put with a null value leaves ringtoneUri out of the object. parseReminder reads it back as
        // null.
        jsonReminder.put(ATTR_RINGTONE_URI, reminder.ringtoneUri);

        return jsonReminder;
    }

    private static JSONObject serializeImageDescriptor(ImageDescriptor descriptor) throws JSONException {
        JSONObject jsonDescriptor = new JSONObject();
        jsonDescriptor.put(ATTR_ID, descriptor.id);
        jsonDescriptor.put(ATTR_GOAL_ID, descriptor.goalId);
        jsonDescriptor.put(ATTR_URL, descriptor.url);

        return jsonDescriptor;
    }

    private static JSONObject serializeVideoDescriptor(VideoDescriptor descriptor) throws JSONException {
        JSONObject jsonDescriptor = new JSONObject();
        jsonDescriptor.put(ATTR_ID, descriptor.id);
        jsonDescriptor.put(ATTR_GOAL_ID, descriptor.goalId);
        jsonDescriptor.put(ATTR_YOUTUBE_ID, descriptor.youtubeId);

        return jsonDescriptor;
    }

    /**
     * Shared by serializeUidPair, which extends the returned object, and by serializeJournalLog,
     * which nests it under "uid".
     */
    private static JSONObject serializeUid(Uid uid) throws JSONException {
        JSONObject jsonUid = new JSONObject();
        jsonUid.put(ATTR_ORIGINAL_ID, uid.originalId);
        jsonUid.put(ATTR_DEVICE_ID, uid.deviceId);
        // The table type becomes one of the five array key strings; for example, SUBGOALS is
        // written as "subGoals".
        jsonUid.put(ATTR_TABLE_TYPE, sTableTypeToValuesMap.get(uid.tableType));
        jsonUid.put(ATTR_ACCOUNT_NAME, uid.accountName);

        return jsonUid;
    }

    /**
     * Flattens the pair: localId is added to the Uid's own object instead of being nested, which
     * is the shape parseUidPair expects.
     */
    private static JSONObject serializeUidPair(Pair<Long, Uid> uidPair) throws JSONException {
        JSONObject jsonUidPair = serializeUid(uidPair.second);
        jsonUidPair.put(ATTR_LOCAL_ID, uidPair.first);

        return jsonUidPair;
    }

    private static JSONObject serializeJournalLog(JournalLog journalLog) throws JSONException {
        JSONObject jsonJournalLog = new JSONObject();
        // Nested under "uid" because parseJournalLog reads the Uid with getJSONObject.
        jsonJournalLog.put(ATTR_UID, serializeUid(journalLog.uid));
        // Written as "add", "update" or "delete" through the reverse map, which are the only
        // strings the reader resolves.
        jsonJournalLog.put(ATTR_OPERATION, sOperationToValuesMap.get(journalLog.operation));
        // Left out when null; the optString fallback in parseJournalLog restores null.
        if(journalLog.column != null) {
            jsonJournalLog.put(ATTR_COLUMN, journalLog.column);
        }
        jsonJournalLog.put(ATTR_TIMESTAMP, journalLog.timestamp);
        jsonJournalLog.put(ATTR_REVISION, journalLog.revision);

        return jsonJournalLog;
    }

    /**
     * Reads the whole stream into memory before parsing. A JSONException from malformed text or a
     * missing required key is wrapped in ParserException, while read failures propagate as
     * IOException.
     */
    @Override
    public DbContent parseDbContent(InputStream stream) throws IOException, ParserException {
        try {
            String jsonString = AppUtils.readStringFromInputStream(stream);
            JSONObject jsonContent = new JSONObject(jsonString);
            return parseDbContent(jsonContent);
        } catch (JSONException e) {
            throw new ParserException(e);
        }
    }

    /**
     * Builds the full JSON text in memory first, so a JSONException is thrown before anything
     * reaches target.
     */
    @Override
    public void serializeDbContent(OutputStream target, DbContent dbContent) throws IOException, ParserException {
        try {
            JSONObject jsonContent = serializeDbContent(dbContent);
            String jsonString = jsonContent.toString();

            // Uses the platform default charset. The writer is flushed but not closed, so target
            // stays open and its closing is left to the caller.
            OutputStreamWriter writer = new OutputStreamWriter(target);
            writer.write(jsonString);
            // Because the writer is never closed, this flush is what pushes its buffered
            // characters into target; without it output could be lost.
            writer.flush();
        } catch (JSONException e) {
            throw new ParserException(e);
        }
    }
}
