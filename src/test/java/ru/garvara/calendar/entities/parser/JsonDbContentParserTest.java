/*
 * Tests JsonDbContentParser. The first test builds two goals in goals.db, snapshots the database
 * through DbContentUtils, writes the snapshot as JSON, reads it back and compares every part,
 * including the rebuilt id and uid maps. The second test reads hand-written JSON that lacks later
 * fields and expects defaults, and expects ParserException for empty, non-JSON or incomplete
 * input.
 */
package ru.garvara.calendar.entities.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hirondelle.date4j.DateTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.db.GoalSQLiteOpenHelper;
import ru.garvara.calendar.db.SQLiteGoalDao;
import ru.garvara.calendar.entities.DbContent;
import ru.garvara.calendar.entities.FullGoal;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.Reminder;
import ru.garvara.calendar.entities.SubGoal;
import ru.garvara.calendar.factory.IManagerFactory;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.utils.DbContentUtils;
import ru.garvara.core.exception.ParserException;

/**
 * The snapshot of goals.db that the sync writes to sync.json and reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonDbContentParserTest {

    private static DbContent parse(String json) throws Exception {
        // Encodes the string in the platform's default charset.
        return new JsonDbContentParser().parseDbContent(new ByteArrayInputStream(json.getBytes()));
    }

    @Test
    public void snapshotOfTheDbIsWrittenAndReadBack() throws Exception {
        Host.setUp();
        final IManagerFactory managers = (IManagerFactory) RuntimeEnvironment.getApplication();
        final IGoalsManager goalsManager = managers.getGoalsManager();
        goalsManager.setAccountName(Host.ACCOUNT_NAME);
        final DateTime today = managers.getUtilsManager().getCurrentDate();
        // Day 0 and day 1 differ in every flag, and the Cyrillic descriptions check that non-ASCII
        // text survives the round trip.
        for (int day = 0; day < 2; day++) {
            final Goal goal = new Goal("Goal " + day, "Описание " + day, day == 0, today.plusDays(day), null, false);
            goal.setReached(day == 0);
            final FullGoal fullGoal = new FullGoal(goal);
            fullGoal.subGoals.add(new SubGoal("Step " + day, 0, goal.date, day == 0));
            // Reminders at 08:15 on day 0 and 09:15 on day 1; only the first has a ringtone URI,
            // so both null and non-null values are written.
            fullGoal.reminders.add(new Reminder(goal.date.plus(0, 0, 0, 8 + day, 15, 0, 0,
                    DateTime.DayOverflow.Spillover), day == 0 ? "content://ringtone/1" : null, 0));
            goalsManager.addFullGoal(fullGoal);
        }
        goalsManager.commitPendingOperations();

        // As DefaultSyncManager snapshots the shared DAO before its upload.
        final GoalDao dao = new SQLiteGoalDao(new GoalSQLiteOpenHelper(RuntimeEnvironment.getApplication()));
        final DbContent content = DbContentUtils.from(dao, Host.ACCOUNT_NAME);
        // The snapshot does not fill in the install date, so it is set here before serializing.
        content.installDateTime = managers.getUtilsManager().getInstallDate();
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        new JsonDbContentParser().serializeDbContent(file, content);
        final DbContent read = new JsonDbContentParser().parseDbContent(new ByteArrayInputStream(file.toByteArray()));

        assertEquals(2, read.goals.size());
        assertEquals(content.goals, read.goals);
        assertEquals(content.subGoals, read.subGoals);
        assertEquals(content.reminders, read.reminders);
        assertEquals(content.uidPairs, read.uidPairs);
        assertEquals(content.installDateTime, read.installDateTime);
        assertEquals(content.dbVersion, read.dbVersion);
        // The fixed count for this data. Journal logs are compared field by field without the
        // revision, and then by revision on its own.
        assertEquals(6, read.journalLogs.size());
        for (int i = 0; i < read.journalLogs.size(); i++) {
            assertTrue(content.journalLogs.get(i).equalsWithoutRevision(read.journalLogs.get(i)));
            assertEquals(content.journalLogs.get(i).revision, read.journalLogs.get(i).revision);
        }
        // The maps the merge works with are rebuilt from the file.
        assertEquals(read.goals.get(1), read.uidGoalMap.get(read.goalIdUidMap.get(read.goals.get(1).id)));
    }

    @Test
    public void olderFilesReadWithDefaultsAndBrokenFilesFail() throws Exception {
        // Unquoted keys and single quotes, which org.json accepts. There are no dbVersion,
        // imageDescriptors, description, readonly or reached fields.
        final DbContent old = parse("{installDateTime:'2016-01-05', goals:[{_id:3, title:'Old', priority:false,"
                + " date:'2016-01-06'}], subGoals:[], reminds:[], uidPairs:[], journalLogs:[]}");
        // A file without dbVersion is read as version 3.
        assertEquals(3, old.dbVersion);
        assertTrue(old.imageDescriptors.isEmpty());
        final Goal goal = old.goals.get(0);
        assertEquals(new DateTime(2016, 1, 6, 0, 0, 0, 0), goal.date);
        assertNull(goal.description);
        assertFalse(goal.readonly);
        assertFalse(goal.isReached());

        // An empty string, a non-JSON string, and an object missing the other arrays must all fail
        // with ParserException.
        for (String broken : new String[]{"", "<xml/>", "{installDateTime:'2016-01-05', goals:[]}"}) {
            try {
                parse(broken);
                fail("parsed " + broken);
            } catch (ParserException expected) {
            }
        }
    }
}
