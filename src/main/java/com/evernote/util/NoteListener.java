/*
 * Callback interface for note lifecycle events: additions and updates come with a resource,
 * deletions and expunges with the note only.
 */
package com.evernote.util;

import com.evernote.account.Note;
import com.evernote.account.NoteResource;

public interface NoteListener {
    void onNoteAdded(Note note, NoteResource resource);
    void onNoteUpdated(Note note, NoteResource resource);
    void onNoteDeleted(Note note);
    void onNoteExpunged(Note note);
}
