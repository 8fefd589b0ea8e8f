package com.evernote.ui.phone;

import com.evernote.ui.DrawerAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;

/**
 * The note list screen with the drawer: it shows the notes of the notebook, tag or filter that its
 * intent names (KEY, NAME, FILTER_BY, LINKED_NB extras) in a NoteListFragment.
 */
public class DrawerNoteListActivity extends DrawerAbstractActivity {
    @Override
    public EvernoteFragment createFragment() {
        return new NoteListFragment();
    }
}
