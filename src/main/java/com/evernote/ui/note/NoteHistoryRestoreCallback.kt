/*
 * Handles the response to a note history restore request. On success it logs and records a
 * "restore_success" analytics event with the note guid and user id; on failure it logs and shows a
 * long toast. Both paths cast the stored listener to CeNoteRefHolder to reach its fragment.
 */
package com.evernote.ui.note

import android.widget.Toast
import com.evernote.client.analytics.EventTracker2
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import net.melsatia.TextResponseCallback

class NoteHistoryRestoreCallback internal constructor(private val callback: NoteHistoryRestoreListener) : TextResponseCallback() {

    override fun onSuccess(code: Int, message: String?) {
        val refholder = callback as CeNoteRefHolder
        CeNoteFragment.LOG.info("###### saveHistoryNoteWithSnapShot onSuccess", null)
        EventTracker2.trackEvent("RTE", "restore_success", "", "note_id=" + refholder.fragment.noteGuid + ",user_id=" + refholder.fragment.account.userId)
    }

    override fun onFailure(code: Int, message: String?) {
        val refholder = callback as CeNoteRefHolder
        CeNoteFragment.LOG.info("###### saveHistoryNoteWithSnapShot onFailure", null)
        ToastUtils.makeToast(R.string.note_history_recover_failed, Toast.LENGTH_LONG).show()
    }
}
