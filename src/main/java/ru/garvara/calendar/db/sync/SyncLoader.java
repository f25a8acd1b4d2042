/*
 * Runs one non-forced sync on a loader background thread and caches its result. onStartLoading
 * redelivers the cached result unless the content changed, and otherwise forces a new load.
 * loadInBackground syncs, stores the account name while the client is still connected,
 * disconnects, and notifies the goals manager only when the code is OK.
 */
package ru.garvara.calendar.db.sync;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import ru.garvara.calendar.goals.IGoalsManager;
import ru.garvara.calendar.google.IGoogleApiClientWrapper;
import ru.garvara.calendar.utils.IUtilsManager;

public final class SyncLoader extends AsyncTaskLoader<ISyncManager.SyncOperationResult> {

    private final IGoalsManager mGoalsManager;
    private final ISyncManager mSyncManager;
    private final IUtilsManager mUtilsManager;
    private final IGoogleApiClientWrapper mGoogleApiClient;
    private ISyncManager.SyncOperationResult mCachedSyncOperationResult;

    public SyncLoader(Context context, IGoalsManager goalsManager, ISyncManager syncManager,
                      IUtilsManager utilsManager, IGoogleApiClientWrapper googleApiClient) {
        super(context);
        mGoalsManager = goalsManager;
        mSyncManager = syncManager;
        mUtilsManager = utilsManager;
        mGoogleApiClient = googleApiClient;
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        // takeContentChanged also clears the changed flag, so one change triggers a single new
        // sync.
        if(!takeContentChanged() && mCachedSyncOperationResult != null){
            deliverResult(mCachedSyncOperationResult);
        }
        else{
            forceLoad();
        }
    }

    @Override
    public ISyncManager.SyncOperationResult loadInBackground() {
        String deviceId = mGoalsManager.getDeviceId();

        ISyncManager.SyncOperationResult operationResult =
                mSyncManager.sync(mGoogleApiClient, mUtilsManager, deviceId, false);

        // Read before the disconnect below, since the account name comes from the connected
        // client; skipped when the client is not connected.
        if(mGoogleApiClient.isConnected()) {
            String accountName = mGoogleApiClient.getAccountApi().getAccountName();
            mGoalsManager.setAccountName(accountName);
        }
        // Disconnects after each sync that returns, whatever its code.
        mGoogleApiClient.disconnect();

        if(operationResult.code == ISyncManager.SyncOperationResult.OK) {
            mGoalsManager.notifyOnDbContentSync();
        }

        return operationResult;
    }

    @Override
    public void deliverResult(ISyncManager.SyncOperationResult data) {
        // Cached so a restart with no content change redelivers this result instead of syncing
        // again.
        mCachedSyncOperationResult = data;
        super.deliverResult(data);
    }
}
