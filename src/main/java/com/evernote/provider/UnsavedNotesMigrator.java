/*
 * Background thread that copies the unsaved_notes folder under the default account's user files
 * directory into the shared unsaved-notes directory, only when that account is open. The source
 * folder is copied, not deleted, and the whole run sits inside one catch so the thread never
 * rethrows.
 */
package com.evernote.provider;

import com.evernote.client.AbstractAccount;
import com.evernote.util.FileUtils2;
import com.evernote.util.AppLocator;

import java.io.File;

class UnsavedNotesMigrator
extends Thread {
    final EvernoteDatabaseHelper owner;

    UnsavedNotesMigrator(EvernoteDatabaseHelper helper) {
        this.owner = helper;
    }

    @Override
    public void run() {
        try {
            EvernoteDatabaseHelper.LOG.info("moving files/user-xxxx/unsaved_notes directory to files/unsaved_notes ...", null);
            AbstractAccount abstractAccount = AppLocator.accountManager().getDefaultAccount();
            // A closed default account is skipped silently, with no "done" log line.
            if (abstractAccount.isOpen()) {
                String userFilesDir = AppLocator.file().getUserFilesDir(abstractAccount.getSessionInfo().getUserId(), false);
                File userUnsavedNotesDir = new File(userFilesDir + "/unsaved_notes");
                File unsavedNotesDir = new File(AppLocator.file().getUnsavedNotesDir());
                // When the per-user folder is absent nothing is copied, yet "done" is still logged
                // below.
                if (userUnsavedNotesDir.exists()) {
                    FileUtils2.copyDirContents(userUnsavedNotesDir, unsavedNotesDir);
                }
                EvernoteDatabaseHelper.LOG.info("... done", null);
            }
        }
        catch (Throwable throwable) {
            // Any throwable from the steps above is only logged here, so the thread always ends
            // quietly.
            EvernoteDatabaseHelper.LOG.error("... failed to delete temporary files in unsaved notes path", null);
        }
    }
}
