// Stand-in for Google Play services' com.google.android.gms.drive.DriveApi: the app folder is a
// local directory, one per account, under the directory named by the system property
// "drive.appfolder" (so two app installs in one test can share it), else under the app's files
// dir.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.File;

public final class DriveApi {

    public static final String APP_FOLDER_PROPERTY = "drive.appfolder";

    DriveApi() {
    }

    /**
     * The folder is the local copy itself, so there is nothing to fetch.
     */
    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        final String root = System.getProperty(APP_FOLDER_PROPERTY);
        final File base = root != null ? new File(root) : new File(client.getContext().getFilesDir(), "drive-appfolder");
        final File directory = new File(base, client.getAccountName());
        // Drive always has the app folder; here it comes to be on first use.
        directory.mkdirs();
        return new DriveFolder(directory);
    }

    public DriveFile getFile(GoogleApiClient client, DriveId driveId) {
        return new DriveFile(new File(getAppFolder(client).mDirectory, driveId.mResourceId));
    }

    /**
     * Contents not yet in any file: DriveFolder.createFile stores them.
     */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new DriveContentsResult(new DriveContents(null)));
    }

    public static final class DriveContentsResult implements Result {

        private final DriveContents mDriveContents;

        DriveContentsResult(DriveContents driveContents) {
            mDriveContents = driveContents;
        }

        public DriveContents getDriveContents() {
            return mDriveContents;
        }

        @Override
        public Status getStatus() {
            return Status.RESULT_SUCCESS;
        }
    }

    public static final class MetadataBufferResult implements Result {

        private final MetadataBuffer mMetadataBuffer;
        private final Status mStatus;

        MetadataBufferResult(MetadataBuffer metadataBuffer, Status status) {
            mMetadataBuffer = metadataBuffer;
            mStatus = status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return mMetadataBuffer;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }
    }
}
