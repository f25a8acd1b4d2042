/*
 * Abstracts the Drive work the app does in its app folder. It can request a sync, find a file's
 * encoded DriveId by query, and read, create or update file content through stream receiver
 * callbacks. IDs pass between the methods as strings, so the result of getDriveIdInAppFolder feeds
 * openForRead and updateFileInAppFolder.
 */
package ru.garvara.calendar.google;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.ExecutionOptions;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;

import ru.garvara.calendar.utils.InputStreamReceiver;
import ru.garvara.calendar.utils.OutputStreamReceiver;

public interface IDriveApiWrapper {
  PendingResult<Status> requestSync();
  String getDriveIdInAppFolder(Query query);
  void openForRead(InputStreamReceiver inputStreamReceiver, String driveId);
  void createFileInAppFolder(OutputStreamReceiver outputStreamReceiver, MetadataChangeSet modifiedMetadataChangeSet, ExecutionOptions executionOptions);
  void updateFileInAppFolder(OutputStreamReceiver outputStreamReceiver, String driveIdString, MetadataChangeSet changeSet, ExecutionOptions executionOptions);
}
