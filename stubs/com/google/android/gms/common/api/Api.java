// Stand-in for Google Play services' com.google.android.gms.common.api.Api: the stand-in client
// serves every API it is given, so an Api only names which one the app asked for.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
