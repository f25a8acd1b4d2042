// Stand-in for Google Play services' com.google.android.gms.drive.DriveContents: reads the local
// file; writes are kept until commit (or DriveFolder.createFile) stores them with their metadata
// and, when asked, sends a CompletionEvent to the app's DriveEventService.
package com.google.android.gms.drive;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.events.CompletionEvent;
import com.google.android.gms.drive.events.DriveEventService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public final class DriveContents {

    /**
     * Null for new contents, which have no file until created.
     */
    private final File mFile;
    private final ByteArrayOutputStream mWritten = new ByteArrayOutputStream();

    DriveContents(File file) {
        mFile = file;
    }

    public InputStream getInputStream() {
        try {
            return new FileInputStream(mFile);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        return mWritten;
    }

    /**
     * Nothing reaches the file before a commit, so discarding has nothing to undo.
     */
    public void discard(GoogleApiClient client) {
    }

    public PendingResult<DriveApi.DriveContentsResult> reopenForWrite(GoogleApiClient client) {
        return new PendingResult<>(new DriveApi.DriveContentsResult(new DriveContents(mFile)));
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet, ExecutionOptions options) {
        return new PendingResult<>(save(client, mFile, changeSet, options));
    }

    /**
     * Writes the contents to file and the change set over the metadata beside it.
     */
    Status save(GoogleApiClient client, File file, MetadataChangeSet changeSet, ExecutionOptions options) {
        final File metadataFile = new File(file.getPath() + DriveFolder.METADATA_SUFFIX);
        Status status = Status.RESULT_SUCCESS;
        try {
            final Properties metadata = DriveFolder.readMetadata(metadataFile);
            metadata.putAll(changeSet.mValues);
            try (OutputStream out = new FileOutputStream(file)) {
                mWritten.writeTo(out);
            }
            try (OutputStream out = new FileOutputStream(metadataFile)) {
                metadata.store(out, null);
            }
        } catch (IOException e) {
            status = Status.RESULT_INTERNAL_ERROR;
        }
        if (options.mNotifyOnCompletion) {
            final int eventStatus = status.isSuccess() ? CompletionEvent.STATUS_SUCCESS : CompletionEvent.STATUS_FAILURE;
            final Context context = client.getContext();
            // Delivered to the app's own service, as Play services does.
            context.startService(new Intent(DriveEventService.ACTION_HANDLE_EVENT)
                    .setPackage(context.getPackageName())
                    .putExtra(DriveEventService.EXTRA_EVENT,
                            new CompletionEvent(changeSet, client.getAccountName(), eventStatus)));
        }
        return status;
    }
}
