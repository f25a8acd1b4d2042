// Stand-in for Google Play services' com.google.android.gms.drive.MetadataChangeSet: the metadata
// a commit writes beside the file. Serializable, as it travels in the CompletionEvent.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.SearchableField;

import java.io.Serializable;
import java.util.HashMap;

public final class MetadataChangeSet implements Serializable {

    private static final String CUSTOM_PREFIX = "custom.";

    /**
     * Keyed as the metadata file stores them: SearchableField names, custom keys prefixed.
     */
    final HashMap<String, String> mValues;

    private MetadataChangeSet(HashMap<String, String> values) {
        mValues = values;
    }

    public String getTitle() {
        return mValues.get(SearchableField.TITLE);
    }

    public String getMimeType() {
        return mValues.get(SearchableField.MIME_TYPE);
    }

    public static final class Builder {

        private final HashMap<String, String> mValues = new HashMap<>();

        public Builder setTitle(String title) {
            mValues.put(SearchableField.TITLE, title);
            return this;
        }

        public Builder setMimeType(String mimeType) {
            mValues.put(SearchableField.MIME_TYPE, mimeType);
            return this;
        }

        public Builder setCustomProperty(CustomPropertyKey key, String value) {
            mValues.put(CUSTOM_PREFIX + key.getKey(), value);
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(new HashMap<>(mValues));
        }
    }
}
