// Stand-in for Google Play services' com.google.android.gms.drive.query.Filters: only eq, the one
// the app uses.
package com.google.android.gms.drive.query;

public final class Filters {

    private Filters() {
    }

    public static Filter eq(String field, String value) {
        return new Filter(field, value);
    }
}
