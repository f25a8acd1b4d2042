// Stand-in for Google Play services' com.google.android.gms.drive.MetadataBuffer: a plain list of
// the query's matches.
package com.google.android.gms.drive;

import java.util.List;

public final class MetadataBuffer {

    private final List<Metadata> mMetadata;

    MetadataBuffer(List<Metadata> metadata) {
        mMetadata = metadata;
    }

    public int getCount() {
        return mMetadata.size();
    }

    public Metadata get(int index) {
        return mMetadata.get(index);
    }

    /**
     * Nothing is held open, so there is nothing to free.
     */
    public void release() {
    }
}
