/*
 * Checks how SyncDriveEventService handles Drive completion events for the sync upload. setUp
 * stores one goal and runs a sync that must return OK; that upload is expected to leave a start of
 * Drive's event service among the started services. nextCompletion finds that start, and deliver
 * runs the service with it as the system would. The tests compare the journal-log revisions in the
 * local database with those in the uploaded sync.json. They also check what a completion for
 * another file or a failed one leaves behind.
 */
package ru.garvara.calendar.google;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.DriveEventService;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garvara.calendar.Host;
import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.db.GoalSQLiteOpenHelper;
import ru.garvara.calendar.db.SQLiteGoalDao;
import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.entities.DbContent;
import ru.garvara.calendar.entities.Goal;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.parser.JsonDbContentParser;
import ru.garvara.calendar.lite.CalendarApplication;

/**
 * Drive's completion event of an upload commits the logs it carried, or hands them back to the
 * next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDriveEventServiceTest {

    private CalendarApplication mApplication;
    private IGoogleApiClientWrapper mClient;
    private GoalDao mGoalDao;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        mApplication = (CalendarApplication) RuntimeEnvironment.getApplication();
        // The wrapper uses the app's own goals and events managers around a newly built
        // GoogleApiClient.
        mClient = new GoogleApiClientWrapperImpl(mApplication.getGoalsManager(), mApplication.getEventsManager(),
                new GoogleApiClient.Builder(mApplication).build());
        // A separate DAO on its own open helper reads the journal logs straight from the database.
        mGoalDao = new SQLiteGoalDao(new GoalSQLiteOpenHelper(mApplication));
        mApplication.getGoalsManager().addGoal(new Goal("Paint the fence", mApplication.getUtilsManager().getCurrentDate()));
        mApplication.getGoalsManager().commitPendingOperations();
        assertEquals(ISyncManager.SyncOperationResult.OK, sync());
    }

    private int sync() throws Exception {
        // Runs the app's sync manager off the main thread and returns only the result code.
        return Host.inBackground(() -> mApplication.getSyncManager().sync(mClient, mApplication.getUtilsManager(),
                mApplication.getGoalsManager().getDeviceId(), true)).code;
    }

    private Set<Long> revisions(Iterable<JournalLog> logs) {
        // A TreeSet drops duplicate revisions, so the comparisons ignore how many logs there are
        // and their order.
        final Set<Long> revisions = new TreeSet<>();
        for (JournalLog log : logs) revisions.add(log.revision);
        return revisions;
    }

    private Set<Long> localRevisions() {
        return revisions(mGoalDao.getJournalLogs(Host.ACCOUNT_NAME));
    }

    private Intent nextCompletion() {
        // Drains started services until one with Drive's handle-event action; any other start is
        // discarded, and null is returned when none is left.
        for (Intent started; (started = shadowOf(mApplication).getNextStartedService()) != null; ) {
            if (DriveEventService.ACTION_HANDLE_EVENT.equals(started.getAction())) return started;
        }
        return null;
    }

    /**
     * As the system starts the app's service for Drive.
     */
    private void deliver(Intent event) {
        // The service is created, then given one start command with flags 0 and start id 1.
        Robolectric.buildService(SyncDriveEventService.class, event).create().startCommand(0, 1);
    }

    @Test
    public void uploadCompletionCommitsTheLogsWithTheRevisionTheFileCarries() throws Exception {
        // After setUp's sync the local logs carry only revision -2; delivering the upload's
        // completion must turn it into 1, the revision the uploaded file holds.
        assertEquals(Collections.singleton(-2L), localRevisions());
        deliver(nextCompletion());

        final Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, "sync.json")).build();
        final DbContent uploaded = Host.inBackground(() -> {
            // A one-element array lets the read callback hand the parsed content back out of the
            // lambda; a parse failure becomes an AssertionError so it fails the test.
            final DbContent[] read = new DbContent[1];
            // Connects before the Drive API is used, both to find the file's id and to open it.
            mClient.blockingConnect();
            mClient.getDriveApi().openForRead(stream -> {
                try {
                    read[0] = new JsonDbContentParser().parseDbContent(stream);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, mClient.getDriveApi().getDriveIdInAppFolder(query));
            return read[0];
        });
        assertEquals(Collections.singleton(1L), revisions(uploaded.journalLogs));
        assertEquals(Collections.singleton(1L), localRevisions());
    }

    @Test
    public void failedOrOtherFileCompletionLeavesTheLogsUncommitted() throws Exception {
        final Intent uploaded = nextCompletion();
        // A successful completion for another file, notes.txt, must leave the logs at -2, and the
        // next sync then reports them as not committed.
        final MetadataChangeSet otherFile = new MetadataChangeSet.Builder()
                .setTitle("notes.txt").setMimeType("text/plain").build();
        deliver(new Intent(uploaded).putExtra(DriveEventService.EXTRA_EVENT,
                new CompletionEvent(otherFile, Host.ACCOUNT_NAME, CompletionEvent.STATUS_SUCCESS)));
        assertEquals(Collections.singleton(-2L), localRevisions());
        assertEquals(ISyncManager.SyncOperationResult.PENDING_LOGS_NOT_COMMITTED, sync());

        // The metadata of the real sync file is taken from the original event, so only the failure
        // status differs; the logs then move from -2 to -1.
        final MetadataChangeSet syncFile = ((CompletionEvent) uploaded.getSerializableExtra(DriveEventService.EXTRA_EVENT))
                .getModifiedMetadataChangeSet();
        deliver(new Intent(uploaded).putExtra(DriveEventService.EXTRA_EVENT,
                new CompletionEvent(syncFile, Host.ACCOUNT_NAME, CompletionEvent.STATUS_FAILURE)));
        // Fresh again: the next sync uploads them once more.
        assertEquals(Collections.singleton(-1L), localRevisions());
    }
}
