package com.evernote.note.composer;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.note.CeNoteFragment;

/**
 * The note composer screen: hosts the rich text composer ({@link CeNoteFragment}, a
 * NewNoteFragment), which reads the launching intent's action and extras (new note, snapshot,
 * attachment, voice note...) as its arguments.
 */
public class NewNoteActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new CeNoteFragment();
    }

    @Override
    public String getGAName() {
        return "NewNote";
    }
}
