// Stand-in for Google Play services' com.google.android.gms.plus.Plus (the Google+ API, no longer
// served): only the account name of the signed-in client.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {

        private Account() {
        }

        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }
    }
}
