package com.evernote.note.composer;

/**
 * The screen of an existing note (ActivityRouter's note screen): the same composer as
 * {@link NewNoteActivity}, opened on the note that the intent names.
 */
public class NoteActivity extends NewNoteActivity {

    @Override
    public String getGAName() {
        return "Note";
    }
}
