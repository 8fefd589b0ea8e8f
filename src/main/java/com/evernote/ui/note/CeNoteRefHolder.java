/*
 * Holds a CeNoteFragment reference for the reminder and note-history-restore callback interfaces
 * it implements.
 */
package com.evernote.ui.note;

import com.evernote.ui.note.SingleNoteFragment.ReminderCallback;

class CeNoteRefHolder implements ReminderCallback, NoteHistoryRestoreListener {
    CeNoteRefHolder(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    final CeNoteFragment fragment;
}
