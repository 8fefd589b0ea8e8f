package com.evernote.ui;

/**
 * The note's details (author, dates, place, source, sharing) in a right-side panel, opened from the
 * note view's menu; the data is the note's uri, the extras its notebook and permissions.
 */
public class RightDrawerNoteInfoActivity extends RightDrawerPopupActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new NoteInfoFragment();
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public String getGAName() {
        return "RightDrawerNoteInfoActivity";
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
