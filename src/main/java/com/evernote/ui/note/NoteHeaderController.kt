package com.evernote.ui.note

import android.content.Intent
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.helper.NoteListHelper

/**
 * The note editor's header (title, notebook, tags, collaborators) as the editor drives it;
 * NoteHeaderView is the header that the editor shows.
 */
interface NoteHeaderController {

    /** Shows who edits the note with the user now (the analytics id tags the report of it). */
    fun showCollaborators(portraits: List<UserInfo>, analyticsId: String?)

    /** Shows the note of the helper's first row; the intent carries its permissions and space name. */
    fun bindNote(noteListHelper: NoteListHelper, intent: Intent?, intentRet: Intent?)
}
