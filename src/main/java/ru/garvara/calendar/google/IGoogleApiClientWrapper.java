/*
 * Abstracts the connection lifecycle of a Google API client and exposes its account and Drive
 * wrappers, plus a hook to run once connected.
 */
package ru.garvara.calendar.google;

import com.google.android.gms.common.ConnectionResult;

public interface IGoogleApiClientWrapper {
    public ConnectionResult blockingConnect();

    public void connect();

    public void disconnect();

    public boolean isConnected();

    public boolean isConnecting();

    public IAccountApiWrapper getAccountApi();

    public IDriveApiWrapper getDriveApi();

    public void onConnected();

}
