/*
 * Contract for syncing the goal database with Drive: the sync file's name and MIME type, the
 * intervals that gate syncing and pending-log resets, and the result codes a sync reports.
 */
package ru.garvara.calendar.db.sync;

import com.google.android.gms.common.ConnectionResult;

import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.utils.DateFormats;
import ru.garvara.calendar.utils.IUtilsManager;

public interface ISyncManager {
    String SYNC_FILE_NAME = "sync.json";
    String JSON_MIME_TYPE = "application/json";

    /**
     * DateFormats.DAY_IN_MILLIS = 86,400,000 ms, one day.
     */
    long SYNC_INTERVAL = DateFormats.DAY_IN_MILLIS;
    /**
     * Two days; once more time than this has passed since the last stored sync, DefaultSyncManager
     * resets pending logs before syncing.
     */
    long PENDING_TRANSACTIONS_INTERVAL = SYNC_INTERVAL * 2;

    SyncOperationResult sync(IGoogleApiClientWrapper googleApiClient,
                             IUtilsManager utilsManager, String deviceId, boolean force);

    void commitPendingLogs(String accountName);

    void uncommitPendingLogs(String accountName);

    class SyncOperationResult {
        public static final int UNDEFINED = -1;
        public static final int OK = 0;
        public static final int TIMEOUT_NOT_EXCEEDED = 1;
        public static final int CONNECTION_ERROR = 2;
        public static final int DRIVE_SYNC_ERROR = 3;
        public static final int PENDING_LOGS_NOT_COMMITTED = 4;
        public static final int SERVER_DB_VERSION_IS_GREATER = 5;


        /**
         * Stays UNDEFINED unless a manager sets it; only OK makes SyncLoader notify the goals
         * manager.
         */
        public int code;
        public ConnectionResult connectionResult;

        public SyncOperationResult() {
            this(UNDEFINED);
        }

        public SyncOperationResult(int code) {
            this.code = code;
        }
    }

}
