// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.drive;

/** What Drive knows about a file: its id and the links that open it. */
public abstract class Metadata {
    public abstract DriveId getDriveId();

    /** A link that opens the file in its Google editor or viewer. */
    public abstract String getAlternateLink();

    /** A link that opens the file in a web browser. */
    public abstract String getWebViewLink();
}
