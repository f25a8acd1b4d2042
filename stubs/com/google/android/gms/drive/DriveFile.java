// Stand-in for Google Play services' com.google.android.gms.drive.DriveFile: a file of the local
// app folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.io.File;

public final class DriveFile {

    public static final int MODE_READ_ONLY = 268435456;

    private final File mFile;

    DriveFile(File file) {
        mFile = file;
    }

    /**
     * The file is local, so there is no download to report on.
     */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        return new PendingResult<>(new DriveApi.DriveContentsResult(new DriveContents(mFile)));
    }

    public interface DownloadProgressListener {
    }
}
