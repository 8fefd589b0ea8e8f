package com.evernote.ui;

import android.widget.Toast;

import com.google.android.gms.internal.drive.b;
import com.google.android.gms.internal.drive.c1;
import com.obnevio.voicenote.R;

/**
 * Handles the result of picking a Drive file and inserts its id into the note composer.
 */
class DriveFileCallback implements Runnable {
    final NewNoteFragment.DriveResultCallback fragmentHolder;
    final b driveFile;

    DriveFileCallback(NewNoteFragment.DriveResultCallback fragmentHolder, b driveFile) {
        this.fragmentHolder = fragmentHolder;
        this.driveFile = driveFile;
    }
    @Override
    public void run() {
        // Called first so the fragment leaves its waiting state whether or not a file came back.
        this.fragmentHolder.fragment.onDriveResultReceived();
        if(this.driveFile == null) {
            NewNoteFragment.logger.warn("Didn't get a file back", null);
            Toast.makeText(this.fragmentHolder.fragment.mActivity, R.string.failed_to_link_drive_file, 1).show();
            return;
        } else {
            NewNoteFragment.logger.warn("Got a file back", null);
            // Uses the c1.b value when present, otherwise falls back to c1.I.
            String fileId = (String) driveFile.a(c1.b) != null?driveFile.a(c1.b):driveFile.a(c1.I);
            this.fragmentHolder.fragment.composer.insertDriveFile(fileId);
        }
    }
}
