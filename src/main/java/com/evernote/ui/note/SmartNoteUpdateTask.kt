/*
 * Checks whether the open note changed on the server and hands the outcome back to the fragment.
 * It skips notes with no guid, PESO_RTE content, local changes or dialog 25 showing. It then
 * downloads the note and compares update sequence numbers and content hashes, posting results and
 * failures to the fragment's handler.
 */
package com.evernote.ui.note

import android.text.TextUtils
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.notelock.NoteSyncManager
import java.util.Arrays

class SmartNoteUpdateTask(val fragment: SingleNoteFragment, val notifyOnFail: Boolean) : Runnable {
    override fun run() {
        try {
            if (fragment.noteGuid == null) {
                return
            }
            if (TextUtils.equals(fragment.account.helperStore.getContentClass(fragment.noteGuid, fragment.mIsLinkedNote), ContentClass.PESO_RTE.value)) {
                return
            }
            if (fragment.account.helperStore.hasLocalChanges(fragment.noteGuid, fragment.mIsLinkedNote) || fragment.isDialogShowing(25)) {
                return
            }
            val note = NoteSyncManager.getInstance().downloadNote(fragment.account, fragment.noteGuid)
            val currentUsn = fragment.account.helperStore.getUsn(fragment.noteGuid, fragment.mIsLinkedNote)
            // Equal USNs mean nothing changed; onNoteUpToDate is then called directly on this
            // runnable's thread instead of being posted.
            if (note.updateSequenceNum == currentUsn) {
                fragment.onNoteUpToDate()
                return
            }
            // With a new USN, an equal hash lets the result runnable avoid a reload; Arrays.equals
            // is also true when both hashes are null.
            val bSameContent = Arrays.equals(note.contentHash, fragment.contentHash)
            SingleNoteFragment.LOG.info("smartNoteUpdate: refresh, server usn =" + note.updateSequenceNum + " currentUsn = " + currentUsn + " bSameContent=" + bSameContent, null)

            fragment.handler.post(SmartNoteUpdateResultRunnable(this, bSameContent))
        } catch (e: Throwable) {
            SingleNoteFragment.LOG.error("smartNoteUpdate: fail", e)
            if (notifyOnFail) {
                fragment.handler.post(SmartNoteUpdateFailRunnable(this))
            }
        }

    }
}
