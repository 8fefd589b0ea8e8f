/*
 * Receives a Google Drive file result for the new-note fragment. It always notifies the fragment
 * first. A null file then gets a failure toast; otherwise the file's link is inserted into the
 * composer.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.google.android.gms.drive.Metadata;
import com.obnevio.voicenote.R;

class DriveFileCallback implements Runnable {
    final NewNoteFragment.DriveResultCallback fragmentHolder;
    final Metadata driveFile;

    DriveFileCallback(NewNoteFragment.DriveResultCallback fragmentHolder, Metadata driveFile) {
        this.fragmentHolder = fragmentHolder;
        this.driveFile = driveFile;
    }
    @Override
    public void run() {
        this.fragmentHolder.fragment.onDriveResultReceived();
        // A null Metadata means no file came back. The fragment has already been notified above,
        // so it hears of the result in both cases.
        if(this.driveFile == null) {
            NewNoteFragment.logger.warn("Didn't get a file back", null);
            Toast.makeText(this.fragmentHolder.fragment.mActivity, R.string.failed_to_link_drive_file, Toast.LENGTH_LONG).show();
            return;
        } else {
            NewNoteFragment.logger.warn("Got a file back", null);
            // Uses the alternate link when present, otherwise falls back to the web view link.
            String fileId = driveFile.getAlternateLink() != null ? driveFile.getAlternateLink() : driveFile.getWebViewLink();
            this.fragmentHolder.fragment.composer.insertDriveFile(fileId);
        }
    }
}
