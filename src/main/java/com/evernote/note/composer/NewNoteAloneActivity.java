package com.evernote.note.composer;

/**
 * The note composer opened on its own, from outside the app's screens (the web clipper, the new
 * note shortcut of AppNavigator): the same composer as {@link NewNoteActivity}.
 */
public class NewNoteAloneActivity extends NewNoteActivity {

    @Override
    public String getGAName() {
        return "NewNoteAlone";
    }
}
