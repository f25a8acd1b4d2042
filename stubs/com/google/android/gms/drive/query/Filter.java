// Stand-in for Google Play services' com.google.android.gms.drive.query.Filter: one condition on a
// file's stored metadata.
package com.google.android.gms.drive.query;

import java.util.Properties;

public final class Filter {

    private final String mField;
    private final String mValue;

    Filter(String field, String value) {
        mField = field;
        mValue = value;
    }

    boolean matches(Properties metadata) {
        return mValue.equals(metadata.getProperty(mField));
    }
}
