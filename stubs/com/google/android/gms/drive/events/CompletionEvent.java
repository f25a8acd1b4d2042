// Stand-in for Google Play services' com.google.android.gms.drive.events.CompletionEvent: what a
// commit asked to notify reports to the app's DriveEventService. Serializable, to travel in the
// service's start intent.
package com.google.android.gms.drive.events;

import com.google.android.gms.drive.MetadataChangeSet;

import java.io.Serializable;

public final class CompletionEvent implements Serializable {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;

    private final MetadataChangeSet mModifiedMetadataChangeSet;
    private final String mAccountName;
    private final int mStatus;

    public CompletionEvent(MetadataChangeSet modifiedMetadataChangeSet, String accountName, int status) {
        mModifiedMetadataChangeSet = modifiedMetadataChangeSet;
        mAccountName = accountName;
        mStatus = status;
    }

    public MetadataChangeSet getModifiedMetadataChangeSet() {
        return mModifiedMetadataChangeSet;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * The event is delivered once and kept nowhere, so there is nothing to dismiss.
     */
    public void dismiss() {
    }
}
