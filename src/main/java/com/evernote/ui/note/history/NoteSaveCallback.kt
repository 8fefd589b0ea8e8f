/*
 * Tells the user that a version-history draft was saved as a note. It logs at debug level, then
 * shows a success toast and records an analytics event on the fragment's activity UI thread; the
 * event carries the note id and user id.
 */
package com.evernote.ui.note.history

import com.evernote.client.analytics.EventTracker2
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import logging.core.Logger

class NoteSaveCallback internal constructor(private val outer: NoteSaveConsumer) : HistoryDraftSaver.SaveCallback {

    override fun onSaved() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### VersionDetailFragment saveNote onCreateFinished!! ----" + Thread.currentThread().name)
        }
        // The toast and event are posted with runOnUiThread because the thread that calls onSaved
        // is not fixed. requireActivity throws if the fragment is no longer attached.
        outer.fragment.requireActivity().runOnUiThread {
            ToastUtils.makeText(R.string.note_history_save_to_note_success, 1).show()
            EventTracker2.record(
                "RTE",
                "save_as_note_success",
                "",
                "note_id=${VersionDetailFragment.getNoteId(outer.fragment)},user_id=${outer.fragment.account.userId}"
            )
        }

    }

}
