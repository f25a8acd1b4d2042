// Stand-in for Google Play services' com.google.android.gms.drive.DriveId: names a file of the
// local app folder.
package com.google.android.gms.drive;

public final class DriveId {

    private static final String PREFIX = "DriveId:";

    /**
     * The file's name in its app folder directory.
     */
    final String mResourceId;

    DriveId(String resourceId) {
        mResourceId = resourceId;
    }

    public static DriveId decodeFromString(String encoded) {
        return new DriveId(encoded.substring(PREFIX.length()));
    }

    public String encodeToString() {
        return PREFIX + mResourceId;
    }
}
