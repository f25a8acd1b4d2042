/*
 * Wraps one GoogleApiClient and forwards the connection calls to it. The account and Drive
 * wrappers are built on that same client, so all three share one connection. After a connection is
 * established, onConnected reads the account name through the client and passes it to both the
 * goals manager and the events manager. It should therefore be called only once connecting has
 * succeeded.
 */
package ru.garvara.calendar.google;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import ru.garvara.calendar.events.IEventsManager;
import ru.garvara.calendar.goals.IGoalsManager;

public class GoogleApiClientWrapperImpl implements IGoogleApiClientWrapper {

    private final GoogleApiClient mGoogleApiClient;
    private final IDriveApiWrapper mDriveApiWrapper;
    private final IAccountApiWrapper mAccountApiWrapper;

    private final IEventsManager mEventsManager;
    private final IGoalsManager mGoalsManager;

    public GoogleApiClientWrapperImpl(IGoalsManager goalsManager, IEventsManager eventsManager, GoogleApiClient googleApiClient) {
        mGoalsManager = goalsManager;
        mEventsManager = eventsManager;
        mGoogleApiClient = googleApiClient;
        // Both wrappers receive this exact client instance, so connecting through this wrapper
        // also readies them.
        mAccountApiWrapper = new AccountApiWrapperImpl(mGoogleApiClient);
        mDriveApiWrapper = new DriveApiWrapperImpl(mGoogleApiClient);
    }

    /**
     * This is not part of IGoogleApiClientWrapper; it exposes the raw client only to code that
     * holds the concrete type.
     */
    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    @Override
    public ConnectionResult blockingConnect() {
        return mGoogleApiClient.blockingConnect();
    }

    @Override
    public void connect() {
        mGoogleApiClient.connect();
    }

    @Override
    public void disconnect() {
        mGoogleApiClient.disconnect();
    }

    @Override
    public boolean isConnected() {
        return mGoogleApiClient.isConnected();
    }

    @Override
    public boolean isConnecting() {
        return mGoogleApiClient.isConnecting();
    }

    @Override
    public IAccountApiWrapper getAccountApi() {
        return mAccountApiWrapper;
    }

    @Override
    public IDriveApiWrapper getDriveApi() {
        return mDriveApiWrapper;
    }

    @Override
    public void onConnected() {
        // One name goes to both managers, so goals and events are kept under the same account.
        String accountName = mAccountApiWrapper.getAccountName();
        mGoalsManager.setAccountName(accountName);
        mEventsManager.setAccountName(accountName);
    }
}
