/*
 * Receives Drive completion events and settles the sync manager's pending logs for the sync file
 * only. They are committed when the status is success and uncommitted for any other status. Every
 * event is dismissed afterwards, whether it matched or not.
 */
package ru.garvara.calendar.google;

import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.DriveEventService;

import ru.garvara.calendar.db.sync.ISyncManager;
import ru.garvara.calendar.factory.IManagerFactory;

public final class SyncDriveEventService extends DriveEventService {

  @Override
  public void onCompletion(CompletionEvent event) {
    super.onCompletion(event);
    MetadataChangeSet changeSet = event.getModifiedMetadataChangeSet();
    // Both the title and the MIME type must match, so other files created or committed in the same
    // app are left alone.
    if (changeSet.getTitle().equals(ISyncManager.SYNC_FILE_NAME) &&
            changeSet.getMimeType().equals(ISyncManager.JSON_MIME_TYPE)) {
      String accountName = event.getAccountName();
      // The cast requires the application's Application class to implement IManagerFactory;
      // otherwise it throws ClassCastException.
      IManagerFactory managerFactory = (IManagerFactory) getApplication();
      ISyncManager syncManager = managerFactory.getSyncManager();
      int status = event.getStatus();
      if (status == CompletionEvent.STATUS_SUCCESS) {
        syncManager.commitPendingLogs(accountName);
      } else {
        syncManager.uncommitPendingLogs(accountName);
      }
    }
    event.dismiss();
  }

  @Override
  public void onChange(ChangeEvent event) {
    super.onChange(event);
  }

}
