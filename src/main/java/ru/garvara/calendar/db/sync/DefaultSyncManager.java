/*
 * Synchronises the local goal database with one JSON file in the app's Drive app folder. sync()
 * checks the stored last-sync time, connects, asks Drive to sync and hands off to syncInternal.
 * syncInternal downloads and parses the server file, merges it into the DAO under
 * IGoalsManager.DB_LOCK, and uploads the merged content when the merge reports fresh client logs.
 * Journal logs move between revisions: PENDING_SYNC_REVISION logs block a sync, commitPendingLogs
 * gives them max + 1 and uncommitPendingLogs resets them to UNCOMMITTED_REVISION. SYNC_LOCK makes
 * whole syncs run one at a time.
 */
package ru.garvara.calendar.db.sync;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.ExecutionOptions;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import hirondelle.date4j.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import ru.garvara.calendar.db.GoalDao;
import ru.garvara.calendar.entities.DbContent;
import ru.garvara.calendar.entities.EntitiesBatch;
import ru.garvara.calendar.entities.JournalLog;
import ru.garvara.calendar.entities.parser.IDbContentParser;
import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.utils.DbContentUtils;
import ru.garvara.calendar.utils.IUtilsManager;
import ru.garvara.calendar.utils.InputStreamReceiver;
import ru.garvara.calendar.utils.OutputStreamReceiver;
import ru.garvara.calendar.utils.PreferenceKeys;
import ru.garvara.core.exception.ParserException;

public final class DefaultSyncManager implements ISyncManager {

    /**
     * Static, so syncs from every instance of this class run one at a time; the empty array serves
     * only as a monitor.
     */
    public static final Object[] SYNC_LOCK = new Object[0];

    /**
     * Tags the uploaded sync file's metadata with the id of the device that wrote it.
     */
    public static final CustomPropertyKey DEVICE_ID_KEY =
            new CustomPropertyKey("deviceId", 1);

    private final SharedPreferences mPreferences;
    private final GoalDao mGoalDao;
    private final IDatabaseMerger mDatabaseMerger;
    private final IDbContentParser mDbContentParser;



    public DefaultSyncManager(GoalDao goalDao, IDatabaseMerger databaseMerger,
                              IDbContentParser dbContentParser,
                              SharedPreferences preferences){
        mGoalDao = goalDao;
        mDatabaseMerger = databaseMerger;
        mDbContentParser = dbContentParser;
        mPreferences = preferences;
    }

    // Pending logs (revision -2) are written out with the next revision, max + 1, the one
    // commitPendingLogs gives them, so an install already holding max still fetches them.
    private static void changePendingLogsRevisionBeforeSerialization(DbContent clientDbContent) {
        // Copied first because the loop refills the cleared clientDbContent.journalLogs; each log
        // is cloned, so the objects first in the list keep their pending revision.
        List<JournalLog> journalLogs = new ArrayList<>(clientDbContent.journalLogs);
        clientDbContent.journalLogs.clear();
        // Taken over all logs before any of them is changed, so every pending log gets the same
        // revision.
        long maxRevision = JournalLog.getMaxRevision(journalLogs);

        for (JournalLog originalLog : journalLogs) {
            JournalLog log = originalLog.clone();
            // For example, with a max revision of 5, a pending log is written as 6 and committed
            // logs keep their own revision.
            if(log.revision == JournalLog.PENDING_SYNC_REVISION){
                log.revision = maxRevision + 1;
            }
            clientDbContent.journalLogs.add(log);
        }
    }

    /**
     * Both new and updated uploads get the title and MIME type that syncInternal's query searches
     * for, so the next sync finds the file again.
     */
    private static MetadataChangeSet createMetadataChangeSet(String deviceId) {
        MetadataChangeSet.Builder builder = new MetadataChangeSet.Builder();
        builder.setTitle(SYNC_FILE_NAME).setMimeType(JSON_MIME_TYPE);
        builder.setCustomProperty(DEVICE_ID_KEY, deviceId);
        return builder.build();
    }

    @Override
    public SyncOperationResult sync(IGoogleApiClientWrapper googleApiClient, IUtilsManager utilsManager,
                                    String deviceId, boolean force) {

        synchronized (SYNC_LOCK) {
            SyncOperationResult result = new SyncOperationResult();
            // With no stored sync time a first sync runs at once, but pending logs are not reset.
            boolean syncTimeoutSucceed = true;
            boolean pendingTransactionsTimeoutSucceed = false;

            if(mPreferences.contains(PreferenceKeys.PREFERENCE_KEY_SYNC_TIME)){
                long lastSyncTime = mPreferences.getLong(PreferenceKeys.PREFERENCE_KEY_SYNC_TIME, 0);
                long now = System.currentTimeMillis();
                long interval = now - lastSyncTime;
                // For example, 30 hours after the last sync: 30 h exceeds the one-day
                // SYNC_INTERVAL, so the sync runs, but not the two-day
                // PENDING_TRANSACTIONS_INTERVAL, so pending logs stay as they are; after 50 hours
                // both hold.
                syncTimeoutSucceed = interval > SYNC_INTERVAL;
                pendingTransactionsTimeoutSucceed = interval > PENDING_TRANSACTIONS_INTERVAL;
            }

            // force skips only the interval check; whether pending logs are reset still depends on
            // the interval.
            if(syncTimeoutSucceed || force) {
                result.connectionResult = googleApiClient.blockingConnect();
                if (result.connectionResult.isSuccess()) {
                    Status driveSyncStatus = googleApiClient.getDriveApi().requestSync().await();
                    if (driveSyncStatus.isSuccess()) {
                        String accountName = googleApiClient.getAccountApi().getAccountName();
                        // Done before syncInternal: pending logs older than two intervals become
                        // UNCOMMITTED_REVISION, so they no longer stop the sync with
                        // PENDING_LOGS_NOT_COMMITTED.
                        if(pendingTransactionsTimeoutSucceed) {
                            uncommitPendingLogs(accountName);
                        }

                        try {
                            syncInternal(googleApiClient, utilsManager, deviceId, result, accountName);
                        } catch (SyncFileException e) {
                            // The sync file could not be read or written: nothing was merged or
                            // uploaded, and the sync time is not stored.
                            result.code = SyncOperationResult.DRIVE_SYNC_ERROR;
                        }
                    } else {
                        // Drive's requestSync failed, so no file is read or written.
                        result.code = SyncOperationResult.DRIVE_SYNC_ERROR;
                    }
                } else {
                    result.code = SyncOperationResult.CONNECTION_ERROR;
                }
            }else{
                result.code = SyncOperationResult.TIMEOUT_NOT_EXCEEDED;
            }
            // connectionResult stays null when no connection was attempted.
            return result;
        }
    }

    @Override
    public void commitPendingLogs(String accountName) {
        setRevisionToPendingLogs(accountName, true);
    }

    @Override
    public void uncommitPendingLogs(String accountName) {
        setRevisionToPendingLogs(accountName, false);
    }

    private void syncInternal(IGoogleApiClientWrapper googleApiClient,
                              IUtilsManager utilsManager, String deviceId,
                              SyncOperationResult result,
                              String accountName) {

        // Matches the title and MIME type that createMetadataChangeSet sets on each upload.
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.TITLE, SYNC_FILE_NAME))
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, JSON_MIME_TYPE))
                .build();

        // A null id means no file was found: getServerDbContent then yields an empty DbContent,
        // and the upload below creates the file instead of updating it.
        String driveIdStr = googleApiClient.getDriveApi().getDriveIdInAppFolder(query);

        DbContent serverDbContent = getServerDbContent(googleApiClient, driveIdStr);

        boolean hasPendingTransactions = false, serverVersionIsGreater = false;
        DbContent clientDbContent;
        boolean hasFreshClientLogs = false;
        try {
            synchronized (IGoalsManager.DB_LOCK) {
                DateTime clientInstallDate = utilsManager.getInstallDate();
                DateTime serverInstallDate = serverDbContent.installDateTime;

                // Only moves the install date earlier; a later or missing server date leaves the
                // client's date in place.
                if (serverInstallDate != null && serverInstallDate.lt(clientInstallDate)) {
                    utilsManager.setInstallDate(serverInstallDate);
                }

                clientDbContent = DbContentUtils.from(mGoalDao, accountName);

                // Server content with a higher dbVersion is never merged; an equal or lower
                // version goes ahead.
                if (serverDbContent.dbVersion <= clientDbContent.dbVersion) {
                    List<JournalLog> pendingLogs = clientDbContent.extractJournalLogs(JournalLog.PENDING_SYNC_REVISION, JournalLog.PENDING_SYNC_REVISION);
                    // Pending logs are still waiting for commitPendingLogs; the sync stops without
                    // storing the sync time, so it can be retried.
                    if (!pendingLogs.isEmpty()) {
                        result.code = SyncOperationResult.PENDING_LOGS_NOT_COMMITTED;
                        hasPendingTransactions = true;
                    } else {
                        // Claims unowned entities for this device and account before merging, so
                        // the merge and the re-read below see them.
                        mGoalDao.grabUnownedEntities(deviceId, accountName);
                        hasFreshClientLogs = mDatabaseMerger.mergeIfNeeded(mGoalDao, serverDbContent, accountName);

                        // Re-read after merging so the upload carries the merged state; the
                        // install date comes from utilsManager, which the step above may have
                        // moved earlier.
                        clientDbContent = DbContentUtils.from(mGoalDao, accountName);
                        clientDbContent.installDateTime = utilsManager.getInstallDate();
                    }
                } else {
                    result.code = SyncOperationResult.SERVER_DB_VERSION_IS_GREATER;
                    serverVersionIsGreater = true;
                }
            }

            if (!hasPendingTransactions && !serverVersionIsGreater) {
                // When the merge reports no fresh client logs nothing is uploaded, but the sync
                // still ends as OK.
                if (hasFreshClientLogs) {
                    changePendingLogsRevisionBeforeSerialization(clientDbContent);
                    SyncOutputStreamReceiver receiver = new SyncOutputStreamReceiver(clientDbContent);
                    MetadataChangeSet changeSet = createMetadataChangeSet(deviceId);
                    // An existing file is updated with the given conflict strategy; otherwise a
                    // new file is created.
                    if (driveIdStr != null) {
                        ExecutionOptions options = new ExecutionOptions.Builder()
                                .setConflictStrategy(1)
                                .setNotifyOnCompletion(true).build();
                        googleApiClient.getDriveApi().updateFileInAppFolder(receiver, driveIdStr, changeSet, options);
                    } else {
                        ExecutionOptions options = new ExecutionOptions.Builder()
                                .setNotifyOnCompletion(true).build();
                        googleApiClient.getDriveApi().createFileInAppFolder(receiver, changeSet, options);
                    }
                }

                result.code = SyncOperationResult.OK;
                // Stored only on this OK path, which starts the next SYNC_INTERVAL wait; commit()
                // writes synchronously.
                mPreferences.edit().putLong(PreferenceKeys.PREFERENCE_KEY_SYNC_TIME, System.currentTimeMillis()).commit();
            }
        }catch (RuntimeException ex){
            uncommitPendingLogs(accountName);
            throw ex;
        }
    }

    /**
     * Never returns null. A missing file gives an empty DbContent; unreadable content throws
     * SyncFileException, so it is never taken for an empty server.
     */
    private DbContent getServerDbContent(IGoogleApiClientWrapper googleApiClient,
                                         String driveIdStr) {
        DbContent serverDbContent = null;
        if (driveIdStr != null) {
            SyncInputStreamReceiver receiver = new SyncInputStreamReceiver();
            googleApiClient.getDriveApi().openForRead(receiver, driveIdStr);
            // Read right after openForRead, which returns once the receiver has run.
            serverDbContent = receiver.serverDbContent;
        }

        if (serverDbContent == null) {
            serverDbContent = new DbContent();
        }
        return serverDbContent;
    }

    /**
     * For example, with committed revisions 3 and 5 and two pending logs, commit gives both
     * pending logs revision 6; uncommit gives them UNCOMMITTED_REVISION.
     */
    private void setRevisionToPendingLogs(String accountName, boolean commit) {
        synchronized (IGoalsManager.DB_LOCK) {
            List<JournalLog> logs = mGoalDao.getJournalLogs(accountName);
            long revision = JournalLog.UNCOMMITTED_REVISION;
            if(commit){
                revision = JournalLog.getMaxRevision(logs) + 1;
            }
            EntitiesBatch batch = new EntitiesBatch();
            for (JournalLog log : logs) {
                if(log.revision == JournalLog.PENDING_SYNC_REVISION) {
                    log.revision = revision;
                    batch.logsToUpdate.add(log);
                 }
            }
            // Applied even when no log was pending and the batch is empty.
            mGoalDao.applyEntitiesBatch(batch);
        }
    }

    /**
     * Thrown by the stream receivers when the sync file cannot be read or written.
     */
    private static final class SyncFileException extends RuntimeException {
        /**
         * Unchecked, so the receivers can throw it from onReceive; on its way to sync() it passes
         * syncInternal's catch, which uncommits pending logs.
         */
        SyncFileException(Exception cause) {
            super(cause);
        }
    }

    /**
     * A failed read or parse throws SyncFileException.
     */
    private class SyncInputStreamReceiver implements InputStreamReceiver {

        /**
         * Stays null until a parse succeeds; getServerDbContent reads it after openForRead.
         */
        public DbContent serverDbContent;

        @Override
        public void onReceive(InputStream source) {
            try {
                serverDbContent = mDbContentParser.parseDbContent(source);
            } catch (IOException e) {
                throw new SyncFileException(e);
            } catch (ParserException e) {
                throw new SyncFileException(e);
            }
        }
    }

    /**
     * Serializes the given content into the Drive stream. A failure throws SyncFileException
     * before the Drive wrapper commits, so no partial file is uploaded.
     */
    private class SyncOutputStreamReceiver implements OutputStreamReceiver {

        /**
         * Holds content already passed through changePendingLogsRevisionBeforeSerialization, so
         * pending logs are written as max + 1.
         */
        private final DbContent clientDbContent;

        public SyncOutputStreamReceiver(DbContent clientDbContent) {

            this.clientDbContent = clientDbContent;
        }

        @Override
        public void onReceive(OutputStream target) {
            try {
                mDbContentParser.serializeDbContent(target, clientDbContent);
            } catch (IOException e) {
                throw new SyncFileException(e);
            } catch (ParserException e) {
                throw new SyncFileException(e);
            }
        }
    }
}
