// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient: signs in
// with the device's Google account from AccountManager instead of the Play services app, which no
// machine here has. Only the members the app calls, plus the account and context the stand-in
// Drive and Plus APIs read.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public final class GoogleApiClient {

    private static final String ACCOUNT_TYPE_GOOGLE = "com.google";

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<OnConnectionFailedListener> mConnectionFailedListeners;
    // Callbacks of connect() come on the main thread, as from the real client.
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // blockingConnect runs on background threads while the main thread asks isConnected.
    private volatile boolean mConnecting;
    /**
     * The signed-in account; null while not connected.
     */
    private volatile String mAccountName;

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mConnectionFailedListeners = builder.mConnectionFailedListeners;
    }

    public void connect() {
        if (mConnecting || mAccountName != null) return;
        mConnecting = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this ran cancels the attempt.
                if (!mConnecting) return;
                mConnecting = false;
                final ConnectionResult result = signIn();
                if (result.isSuccess()) {
                    for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                        callbacks.onConnected(null);
                    }
                } else {
                    for (OnConnectionFailedListener listener : mConnectionFailedListeners) {
                        listener.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    /**
     * Answers on the calling thread; the registered callbacks are not called.
     */
    public ConnectionResult blockingConnect() {
        return signIn();
    }

    public void disconnect() {
        mConnecting = false;
        mAccountName = null;
    }

    public boolean isConnected() {
        return mAccountName != null;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The stand-in's own: the account the client signed in with, or null while not connected.
     */
    public String getAccountName() {
        return mAccountName;
    }

    /**
     * The first Google account of the device signs in. Without one, sign-in is required and the
     * resolution lets the user choose or add an account.
     */
    private ConnectionResult signIn() {
        final Account[] accounts = AccountManager.get(mContext).getAccountsByType(ACCOUNT_TYPE_GOOGLE);
        if (accounts.length == 0) {
            final Intent chooser = AccountManager.newChooseAccountIntent(null, null,
                    new String[]{ACCOUNT_TYPE_GOOGLE}, null, null, null, null);
            final PendingIntent resolution = PendingIntent.getActivity(mContext, 0, chooser, PendingIntent.FLAG_IMMUTABLE);
            return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution);
        }
        mAccountName = accounts[0].name;
        return new ConnectionResult(ConnectionResult.SUCCESS, null);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> mConnectionFailedListeners = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        // Every API and scope is served for the signed-in account, so none needs keeping.
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mConnectionFailedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
