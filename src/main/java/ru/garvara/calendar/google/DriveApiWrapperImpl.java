/*
 * Carries out Drive operations on the app folder through the GoogleApiClient given at
 * construction. Every method except requestSync blocks on await(), so these methods need a
 * connected client and must run off the main thread. A file's identity travels as the string form
 * of its DriveId. getDriveIdInAppFolder encodes it, and openForRead and updateFileInAppFolder
 * decode it. Callers never hold the contents: they get the open stream through InputStreamReceiver
 * or OutputStreamReceiver, and this class closes that stream and then discards, creates or commits
 * the contents.
 */
package ru.garvara.calendar.google;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.ExecutionOptions;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.garvara.calendar.utils.InputStreamReceiver;
import ru.garvara.calendar.utils.OutputStreamReceiver;

public final class DriveApiWrapperImpl implements IDriveApiWrapper {

  private final GoogleApiClient mGoogleApiClient;

  public DriveApiWrapperImpl(GoogleApiClient googleApiClient) {
    mGoogleApiClient = googleApiClient;
  }

  @Override
  public PendingResult<Status> requestSync() {
    return Drive.DriveApi.requestSync(mGoogleApiClient);
  }

  @Override
  public String getDriveIdInAppFolder(Query query) {
    //Find root app folder
    DriveFolder appFolder = Drive.DriveApi.getAppFolder(mGoogleApiClient);
    //Using this folder, find target file
    DriveApi.MetadataBufferResult metadataBufferResult = appFolder.queryChildren(mGoogleApiClient, query).await();
    // Only the first entry of the buffer is used, so if several children match the query the
    // buffer's first one wins; with no match the method falls through and returns null.
    MetadataBuffer metadataBuffer = metadataBufferResult.getMetadataBuffer();
    // The buffer is released in finally on the found path, the not-found path and any exception.
    // The encoded string is built before the release, so it stays usable afterwards.
    try {
      if (metadataBuffer.getCount() > 0) {
        Metadata fileMetadata = metadataBuffer.get(0);
        //If target file is found, return its drive ID
        return fileMetadata.getDriveId().encodeToString();
      }
    } finally {
      metadataBuffer.release();
    }
    return null;
  }

  @Override
  public void openForRead(InputStreamReceiver inputStreamReceiver, String driveId) {
    // The receiver has to finish reading inside onReceive, because the stream is closed as soon as
    // that call returns.
    DriveId targetDriveId = DriveId.decodeFromString(driveId);
    DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, targetDriveId);
    DriveApi.DriveContentsResult driveContentsResult = file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
    //Get openned drive content
    DriveContents driveContents = driveContentsResult.getDriveContents();
    InputStream inputStream = null;
    //Process input stream
    try {
      inputStream = driveContents.getInputStream();
      inputStreamReceiver.onReceive(inputStream);
    } finally {
      if (inputStream != null) {
        try {
          // A close failure is swallowed so that the discard below still runs.
          inputStream.close();
        } catch (IOException ignored) {

        }
      }
      // Read-only contents hold no changes, so they are discarded rather than committed, also
      // when the receiver throws.
      driveContents.discard(mGoogleApiClient);
    }
  }

  @Override
  public void createFileInAppFolder(OutputStreamReceiver outputStreamReceiver, MetadataChangeSet changeSet, ExecutionOptions executionOptions) {
    // The new contents are filled through the receiver before createFile takes them, and only then
    // is the file created in the app folder with the given metadata.
    DriveApi.DriveContentsResult driveContentsResult = Drive.DriveApi.newDriveContents(mGoogleApiClient).await();
    DriveContents driveContents = driveContentsResult.getDriveContents();
    writeToDriveContents(outputStreamReceiver, driveContents);

    //Find root app folder
    DriveFolder appFolder = Drive.DriveApi.getAppFolder(mGoogleApiClient);
    appFolder.createFile(mGoogleApiClient, changeSet, driveContents, executionOptions).await();
  }

  @Override
  public void updateFileInAppFolder(OutputStreamReceiver outputStreamReceiver, String driveId, MetadataChangeSet changeSet, ExecutionOptions executionOptions) {
    DriveId targetDriveId = DriveId.decodeFromString(driveId);
    DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, targetDriveId);
    DriveApi.DriveContentsResult readResult = file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).await();
    DriveContents driveContents = readResult.getDriveContents();
    // A read-only open is reopened for write. driveContents is reassigned so that the writer and
    // commit use the write-mode contents, not the read-only ones.
    DriveApi.DriveContentsResult writeResult = driveContents.reopenForWrite(mGoogleApiClient).await();
    driveContents = writeResult.getDriveContents();
    writeToDriveContents(outputStreamReceiver, driveContents);
    // The commit's PendingResult is not awaited, so this returns before the commit completes;
    // executionOptions decides whether a completion event is raised later.
    driveContents.commit(mGoogleApiClient, changeSet, executionOptions);
  }
  /**
   * Helper method for writing to {@link DriveContents}
   *
   * @param outputStreamReceiver
   * @param driveContents        {@link DriveContents} to write to
   */
  private void writeToDriveContents(OutputStreamReceiver outputStreamReceiver, DriveContents driveContents) {
    // The stream is closed even if the receiver throws. A close failure is ignored, so the create
    // or commit that follows still runs.
    OutputStream outputStream = null;
    try {
      outputStream = driveContents.getOutputStream();
      outputStreamReceiver.onReceive(outputStream);
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException ignored) {

        }
      }
    }
  }

}
