// Stand-in for Google Play services' com.google.android.gms.drive.DriveFolder: a local directory
// holding each file's contents under its id and its metadata beside it in "<id>.properties".
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public final class DriveFolder {

    static final String METADATA_SUFFIX = ".properties";

    final File mDirectory;

    DriveFolder(File directory) {
        mDirectory = directory;
    }

    /**
     * The metadata stored beside a file; empty for a file not yet written.
     */
    static Properties readMetadata(File metadataFile) throws IOException {
        final Properties metadata = new Properties();
        if (metadataFile.exists()) {
            try (InputStream in = new FileInputStream(metadataFile)) {
                metadata.load(in);
            }
        }
        return metadata;
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        final List<Metadata> children = new ArrayList<>();
        Status status = Status.RESULT_SUCCESS;
        try {
            for (File file : mDirectory.listFiles()) {
                final String name = file.getName();
                if (name.endsWith(METADATA_SUFFIX) && query.matches(readMetadata(file))) {
                    final String resourceId = name.substring(0, name.length() - METADATA_SUFFIX.length());
                    children.add(new Metadata(new DriveId(resourceId)));
                }
            }
        } catch (IOException e) {
            status = Status.RESULT_INTERNAL_ERROR;
        }
        return new PendingResult<>(new DriveApi.MetadataBufferResult(new MetadataBuffer(children), status));
    }

    public PendingResult<Status> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                            DriveContents contents, ExecutionOptions options) {
        // The stub names the new file by a random UUID and its result is only a Status, unlike
        // Play services, whose createFile result carries the new DriveFile.
        final File file = new File(mDirectory, UUID.randomUUID().toString());
        return new PendingResult<>(contents.save(client, file, changeSet, options));
    }
}
