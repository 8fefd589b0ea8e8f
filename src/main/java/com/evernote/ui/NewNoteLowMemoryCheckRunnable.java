/*
 * Checks off the UI thread whether the server copy of the open note is newer than the local one,
 * and shows or hides the not-synced banner to match. It downloads the note and compares its update
 * sequence number with the locally stored one. Only when the banner state disagrees does it post a
 * change to the UI thread.
 */
package com.evernote.ui;

import com.evernote.account.Note;
import com.evernote.notelock.NoteSyncManager;

class NewNoteLowMemoryCheckRunnable implements Runnable {

    NewNoteLowMemoryCheckRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    final NewNoteFragment fragment;

    @Override
    public void run() {
        try {
            Note edamNote = NoteSyncManager.getInstance().downloadNote(this.fragment.getAccount(), this.fragment.getGuid());
            int currentUsn = this.fragment.getAccount().getHelperStore().getUsn(this.fragment.getGuid(), this.fragment.mIsLinkedNote);
            // For example, a server number of 42 against a local 40 makes isNewer true.
            boolean isNewer = edamNote.getUpdateSequenceNum() > currentUsn;
            NewNoteFragment.logger.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + isNewer, null);
            boolean bannerVisible = this.fragment.isBannerVisible();
            // Only a mismatch triggers a UI update; for example, a visible banner with isNewer
            // false posts showNotSyncedBanner(false).
            if (bannerVisible != (edamNote.getUpdateSequenceNum() > currentUsn)) {
                ((EvernoteFragmentActivity)this.fragment.mActivity).runOnUiThread(new Runnable(){

                    @Override
                    public void run() {
                        NewNoteLowMemoryCheckRunnable.this.fragment.showNotSyncedBanner(!bannerVisible);
                    }
                });
            }
        }
        catch (Throwable throwable) {
            // Any failure, including a download error, is only logged and leaves the banner as it
            // was.
            NewNoteFragment.logger.error("checkLowMemoryState: fail", throwable);
        }
    }

}
