/*
 * Callback that is handed the NoteListFragment instance.
 */
package com.evernote.ui

interface NoteListListener {
    fun onNoteListFragment(noteListFragment: NoteListFragment)
}
