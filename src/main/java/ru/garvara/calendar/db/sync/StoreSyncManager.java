/*
 * Performs no syncing: sync always returns a result with code UNDEFINED and no connection result,
 * and both pending-log methods do nothing, so SyncLoader never gets OK from it.
 */
package ru.garvara.calendar.db.sync;

import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.utils.IUtilsManager;

public final class StoreSyncManager implements ISyncManager {


    @Override
    public SyncOperationResult sync(IGoogleApiClientWrapper googleApiClient,
                                    IUtilsManager utilsManager, String deviceId, boolean force) {
        return new SyncOperationResult();
    }

    @Override
    public void commitPendingLogs(String accountName) {

    }

    @Override
    public void uncommitPendingLogs(String accountName) {

    }
}
