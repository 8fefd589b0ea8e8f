// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/** A file or folder on Drive. */
public class DriveResource {
    /** The answer to a metadata request: its status and, on success, the metadata. */
    public interface MetadataResult extends Result {
        Metadata getMetadata();
    }

    private final DriveId driveId;

    DriveResource(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    /** Asks the service for the metadata; a client that is not connected gets a failure. */
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        final Status status = new Status(Status.API_NOT_CONNECTED, "Google Play services are missing");
        return new PendingResult<MetadataResult>(new MetadataResult() {
            @Override
            public Metadata getMetadata() {
                return null;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }
}
