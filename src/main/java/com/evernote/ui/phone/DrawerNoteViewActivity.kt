package com.evernote.ui.phone

import com.evernote.ui.DrawerAbstractActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NoteViewFragment

/**
 * The note screen with the drawer, for users who have not unlocked the editor
 * (ActivityRouter.getNoteActivity): it shows the note of its view intent in a NoteViewFragment.
 */
open class DrawerNoteViewActivity : DrawerAbstractActivity() {
    /** The note shown was opened from another app (its fragment tells so on tablets). */
    var openedInOtherApp = false

    override fun createFragment(): EvernoteFragment = NoteViewFragment()
}

/** The same screen opened on its own, from outside the app's task (ActivityRouter.getNewNoteAloneActivity). */
class DrawerNoteViewAloneActivity : DrawerNoteViewActivity()
