// Stand-in for Google Play services' com.google.android.gms.drive.query.SearchableField: the
// metadata names a query can filter on, as the local app folder stores them.
package com.google.android.gms.drive.query;

public final class SearchableField {

    public static final String TITLE = "title";
    public static final String MIME_TYPE = "mimeType";

    private SearchableField() {
    }
}
