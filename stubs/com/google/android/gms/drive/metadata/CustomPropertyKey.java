// Stand-in for Google Play services' com.google.android.gms.drive.metadata.CustomPropertyKey: the
// key of an app's own metadata property. Only this app reads its app folder, so the visibility
// changes nothing here.
package com.google.android.gms.drive.metadata;

public final class CustomPropertyKey {

    private final String mKey;

    public CustomPropertyKey(String key, int visibility) {
        mKey = key;
    }

    public String getKey() {
        return mKey;
    }
}
