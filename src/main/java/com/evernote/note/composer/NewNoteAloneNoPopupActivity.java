package com.evernote.note.composer;

/**
 * The note composer opened on its own, from outside the app's task, for users who have unlocked
 * the editor (ActivityRouter.getNewNoteAloneActivity); the others get DrawerNoteViewAloneActivity.
 */
public class NewNoteAloneNoPopupActivity extends NoteActivity {
}
