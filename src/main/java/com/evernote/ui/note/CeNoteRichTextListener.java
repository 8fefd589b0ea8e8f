package com.evernote.ui.note;

/**
 * Asked by the composer when the user taps a note to edit it.
 */
public interface CeNoteRichTextListener {

    /** True when the tap was handled (the note opened in an edit screen); false lets the composer edit in place. */
    boolean handleEditClick();
}
