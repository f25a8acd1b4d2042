// Stand-in for Google Play services' com.google.android.gms.drive.Metadata: only the id, the one
// member the app reads.
package com.google.android.gms.drive;

public final class Metadata {

    private final DriveId mDriveId;

    Metadata(DriveId driveId) {
        mDriveId = driveId;
    }

    public DriveId getDriveId() {
        return mDriveId;
    }
}
